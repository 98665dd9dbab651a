/*
 * Holds the push-messaging certificate info for an app, with one CertInfo slot per client
 * platform, an Apple production-mode value and four flags that mark whether an Apple certificate
 * name was modified. isEmpty checks whether any certificate slot is filled. getPrefixedCertName
 * turns a raw certificate name into a platform-specific one by adding one of the four Apple
 * prefixes when it gets the matching artifact key. The class inherits JSONObject, but its data
 * lives in the private fields behind the accessors.
 */
package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.sd.common.ArtifactKeys;
import com.wellato.sd.response.messaging.CertInfo;

import javax.json.bind.annotation.JsonbProperty;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessagingMeta extends JSONObject{

	private String appleprodmode;
	private CertInfo iphonecertdev;
	private CertInfo iphonecertprod;
	private CertInfo ipadcertdev;
	private CertInfo ipadcertprod;
	private CertInfo bb;
	private CertInfo android;
	private CertInfo windows;
    private CertInfo jpush;
    private CertInfo web;	

    public static String PREFIX_IPHONE_PROD = "Iphone_Prod_";
	public static String PREFIX_IPHONE_DEV = "Iphone_Dev_";
	public static String PREFIX_IPAD_PROD = "Ipad_Prod_";
	public static String PREFIX_IPAD_DEV = "Ipad_Dev_"; 
	
	/**
	 * The Jackson and JSON-B annotations both fix the property name, so either library writes and
	 * reads it as "iphoneDevCertNameModified". Each of these four flags starts false until a
	 * setter or a deserializer changes it.
	 */
	@JsonProperty("iphoneDevCertNameModified")
	@JsonbProperty("iphoneDevCertNameModified")
	private boolean isIphoneDevCertNameModified = false;
	@JsonProperty("iphoneProdCertNameModified")
	@JsonbProperty("iphoneProdCertNameModified")
	private boolean isIphoneProdCertNameModified = false;
	@JsonProperty("ipadDevCertNameModified")
	@JsonbProperty("ipadDevCertNameModified")
	private boolean isIpadDevCertNameModified = false;
	@JsonProperty("ipadProdCertNameModified")
	@JsonbProperty("ipadProdCertNameModified")
	private boolean isIpadProdCertNameModified = false;
	
	
	public String getAppleprodmode() {
		return appleprodmode;
	}
	public void setAppleprodmode(String appleprodmode) {
		this.appleprodmode = appleprodmode;
	}
	public CertInfo getIphonecertdev() {
		return iphonecertdev;
	}
	public void setIphonecertdev(CertInfo iphonecertdev) {
		this.iphonecertdev = iphonecertdev;
	}
	public CertInfo getIphonecertprod() {
		return iphonecertprod;
	}
	public void setIphonecertprod(CertInfo iphonecertprod) {
		this.iphonecertprod = iphonecertprod;
	}
	public CertInfo getIpadcertdev() {
		return ipadcertdev;
	}
	public void setIpadcertdev(CertInfo ipadcertdev) {
		this.ipadcertdev = ipadcertdev;
	}
	public CertInfo getIpadcertprod() {
		return ipadcertprod;
	}
	public void setIpadcertprod(CertInfo ipadcertprod) {
		this.ipadcertprod = ipadcertprod;
	}
	public CertInfo getBb() {
		return bb;
	}
	public void setBb(CertInfo bb) {
		this.bb = bb;
	}
	public CertInfo getAndroid() {
		return android;
	}
	public void setAndroid(CertInfo android) {
		this.android = android;
	}
	public CertInfo getWindows() {
		return windows;
	}
	public void setWindows(CertInfo windows) {
		this.windows = windows;
	}
    public CertInfo getJPush() {
        return jpush;
    }
    public void setJPush(CertInfo jpush) {
        this.jpush = jpush;
    }
    public CertInfo getWeb() {
        return web;
    }
    public void setWeb(CertInfo web) {
        this.web = web;
    }
    public boolean isIphoneDevCertNameModified() {
		return isIphoneDevCertNameModified;
	}
	public void setIphoneDevCertNameModified(boolean isIphoneDevCertNameModified) {
		this.isIphoneDevCertNameModified = isIphoneDevCertNameModified;
	}
    public boolean isIphoneProdCertNameModified() {
		return isIphoneProdCertNameModified;
	}
	public void setIphoneProdCertNameModified(boolean isIphoneProdCertNameModified) {
		this.isIphoneProdCertNameModified = isIphoneProdCertNameModified;
	}
	public boolean isIpadDevCertNameModified() {
		return isIpadDevCertNameModified;
	}
	public void setIpadDevCertNameModified(boolean isIpadDevCertNameModified) {
		this.isIpadDevCertNameModified = isIpadDevCertNameModified;
	}
	public boolean isIpadProdCertNameModified() {
		return isIpadProdCertNameModified;
	}
	public void setIpadProdCertNameModified(boolean isIpadProdCertNameModified) {
		this.isIpadProdCertNameModified = isIpadProdCertNameModified;
	}
	/**
	 * True only when all nine certificate slots are null. appleprodmode and the four name-modified
	 * flags are ignored, so a meta holding only those still counts as empty. Passing null throws
	 * NullPointerException on the first getter call.
	 */
	public static boolean isEmpty(MessagingMeta messagingMeta) {
		return (messagingMeta.getIpadcertdev() == null &&
				messagingMeta.getIpadcertprod() == null &&
				messagingMeta.getIphonecertdev() == null &&
				messagingMeta.getIphonecertprod() == null &&
				messagingMeta.getBb() == null &&
				messagingMeta.getWindows() == null &&
				messagingMeta.getAndroid() == null &&
				messagingMeta.getJPush() == null &&
				messagingMeta.getWeb() == null);
	}
	/**
	 * Only the four Apple artifact keys get a prefix, and they are compared by reference with ==.
	 * Any other key, including null, returns certName unchanged. For example,
	 * MESSAGING_IPAD_DEV_KEY with "push.p12" gives "Ipad_Dev_push.p12", and a null certName under
	 * a matched key gives the prefix followed by "null".
	 */
	public static String getPrefixedCertName(ArtifactKeys artifactKey, String certName) {
		
		String preFixedCertName = certName;
		
		if (artifactKey == ArtifactKeys.MESSAGING_IPHONE_PROD_KEY) {
    		preFixedCertName = PREFIX_IPHONE_PROD + certName;
    	}
		else if (artifactKey == ArtifactKeys.MESSAGING_IPHONE_DEV_KEY) {
			preFixedCertName = PREFIX_IPHONE_DEV + certName;
    	}
		else if (artifactKey == ArtifactKeys.MESSAGING_IPAD_PROD_KEY) {
			preFixedCertName = PREFIX_IPAD_PROD + certName;
    	}
		else if (artifactKey == ArtifactKeys.MESSAGING_IPAD_DEV_KEY) {
			preFixedCertName = PREFIX_IPAD_DEV + certName;
    	}
		
		return preFixedCertName;
	}

}
