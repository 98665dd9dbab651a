/*
 * Carries certificate data for both JAXB XML binding and Jackson JSON: a name, content, password,
 * id, push URL, key and two further strings. Because of the NON_NULL setting, fields that were
 * never set are left out of JSON output. The encryption flag behaves differently from the other
 * fields: it is never written out, but Jackson can still read it from incoming JSON.
 */
package com.wellato.sd.response.messaging;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * FIELD access makes JAXB bind the fields directly, so it ignores the getters and setters for XML.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CertInfo {
	public CertInfo(){}
	
	/**
	 * Every field besides passwd and name stays null, so those fields are dropped from JSON
	 * output.
	 */
	public CertInfo(String passwd, String name){
		this.setPasswd(passwd);
		this.setName(name);
	}
	
	public CertInfo(String passwd, String name, String key){
		this.setPasswd(passwd);
		this.setName(name);
		this.setKey(key);
	}
	@XmlElement
	@JsonProperty
	private String name;
	
	@XmlElement
	@JsonProperty
	private String content;
	
	@XmlElement
	@JsonProperty
	private String passwd;
	
	@XmlElement
	@JsonProperty
	private String id;
		
	@XmlElement
	@JsonProperty
	private String pushurl;

	@XmlElement
	@JsonProperty
	private String key;

	@XmlElement
	@JsonProperty
	private String windows7;

	@XmlElement
	@JsonProperty
	private String windows8;

	/**
	 * Kept out of XML and out of JSON output, so it only lives in memory unless it is set from
	 * JSON input.
	 */
	@JsonIgnore
	@XmlTransient
	private String pwdEncryptedFlag;

	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getPushurl() {
		return pushurl;
	}

	public void setPushurl(String pushurl) {
		this.pushurl = pushurl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getWindows7() {
		return windows7;
	}

	public void setWindows7(String windows7) {
		this.windows7 = windows7;
	}

	public String getWindows8() {
		return windows8;
	}

	public void setWindows8(String windows8) {
		this.windows8 = windows8;
	}

	@JsonIgnore
	public String getPwdEncryptedFlag() {
		return pwdEncryptedFlag;
	}

	@JsonProperty
	public void setPwdEncryptedFlag(String pwdEncryptedFlag) {
		this.pwdEncryptedFlag = pwdEncryptedFlag;
	}
}
