/*
 * Holds the settings of one identity provider as a bean: name, type, display name, version, login
 * text, image, configuration strings, SSO and integrity flags, and an attached IdentityMeta. Each
 * attribute is a private field behind a getter and setter pair. The public string constants give
 * key names for most of the same attributes, such as "display_name" for displayName. Values set
 * through the accessors live in these fields, apart from the key-value map the class inherits from
 * JSONObject.
 */
package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.wellato.api.auth.common.IdentityMeta;

import org.json.JSONObject;

/**
 * Jackson skips unknown properties when deserializing into this type instead of failing, so extra
 * keys in stored provider JSON do not stop it from being read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityProviderMeta extends JSONObject{

	/**
	 * Most keys use underscores, but LOGIN_TEXT and PROXY_CONFIG use joined lowercase forms
	 * ("logintext", "proxyconfig"), so lookups must use these constants rather than a name
	 * converted from the field.
	 */
	public static String NAME = "name";

	public static String TYPE = "type";

	public static String DISPLAY_NAME = "display_name";

	public static String VERSION = "version";

	public static String META_PREFERENCE = "meta_preference";

	public static String CONFIG = "config";

	public static String LOGIN_TEXT = "logintext";

	public static String IMAGE = "image";

	public static String POLICY_CONFIG = "policy_config";

	public static String ADMISSION_POLICY = "admission_policy";

	public static String PROXY_CONFIG = "proxyconfig";

	public static String IDP_METADATA = "idp_metadata";
	
	public static String IS_INTEGRITY_ENABLED = "is_integrity_enabled";

	private String name;

	private String displayName;

	private String type;

	private String version;

	private String loginText;

	/**
	 * A primitive long, so an unset preference reads as 0 rather than null, while the Boolean
	 * fields stay null until set.
	 */
	private long metaPreference;

	private String config;

	private String policyConfig;

	private String admissionPolicy;

	private String proxyConfig;

	/**
	 * Reached only through getSSOEnabled and setSSOEnabled, so accessor-based serializers name
	 * this property after those methods rather than after allow_sso.
	 */
	private Boolean allow_sso;

	private String idpMetadata;

	private String image;
	
	private IdentityMeta identityMeta;
	
	private Boolean isIntegrityEnabled;	

	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLoginText() {
		return loginText;
	}

	public void setLoginText(String loginText) {
		this.loginText = loginText;
	}

	public long getMetaPreference() {
		return metaPreference;
	}

	public void setMetaPreference(long metaPreference) {
		this.metaPreference = metaPreference;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getPolicyConfig() {
		return policyConfig;
	}

	public void setPolicyConfig(String policyConfig) {
		this.policyConfig = policyConfig;
	}

	public String getAdmissionPolicy() {
		return admissionPolicy;
	}

	public void setAdmissionPolicy(String admissionPolicy) {
		this.admissionPolicy = admissionPolicy;
	}

	public String getProxyConfig() {
		return proxyConfig;
	}

	public void setProxyConfig(String proxyConfig) {
		this.proxyConfig = proxyConfig;
	}

	public Boolean getSSOEnabled() {
		return allow_sso;
	}

	public void setSSOEnabled(Boolean allow_sso) {
		this.allow_sso = allow_sso;
	}

	public String getIdpMetadata() {
		return idpMetadata;
	}

	public void setIdpMetadata(String idpMetadata) {
		this.idpMetadata = idpMetadata;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @param image the image to set
	 */
	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * @return the identityMeta
	 */
	public IdentityMeta getIdentityMeta() {
		return identityMeta;
	}

	/**
	 * @param identityMeta the identityMeta to set
	 */
	public void setIdentityMeta(IdentityMeta identityMeta) {
		this.identityMeta = identityMeta;
	}
	
	/**
	 * Returns the wrapper, and auto-unboxing it in a condition throws NullPointerException when
	 * the flag was never set.
	 */
	public Boolean getIsIntegrityEnabled() {
		return isIntegrityEnabled;
	}

	/**
	 * @param isIntegrityEnabled the isIntegrityEnabled to set
	 */
	public void setIsIntegrityEnabled(Boolean isIntegrityEnabled) {
		this.isIntegrityEnabled = isIntegrityEnabled;
	}
	 
}
