/*
 * Describes an application as an XML root element and as a JSON object: string attributes, a
 * nested app-config, services and endpoints, plus a back-reference to its parent. JAXB fills in
 * the parent after unmarshalling. getCopy builds a detached copy of the configurable parts.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Application implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String Version20 = "2.0";

	/**
	 * String fields start as empty strings, and their getters also turn a later null into an empty
	 * string.
	 */
	private String id = "", name = "", desc = "", smsCode = "";
	private AppConfig appconfig = new AppConfig();
	private Services services = new Services();
	
	private String version;

	private Object parent;
	private Endpoints endpoints;
	
	private String apiVersion="1.0";

	public Endpoints getEndpoints() {
		return endpoints;
	}

	public void setEndpoints(Endpoints endpoints) {
		this.endpoints = endpoints;
	}

	public Services getServices() {
		// A null field yields a fresh Services that is not stored, so changes made to it are lost;
		// setServices is needed to keep them.
		return services == null ? new Services() : services;
	}

	public void setServices(Services services) {
		this.services = services;
	}

	/**
	 * Kept out of XML so that the back-reference does not make the marshalled tree loop.
	 */
	@XmlTransient
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * JAXB calls this after filling the object, passing the enclosing object it was read under.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		this.parent = parent;
	}

	@XmlAttribute
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@XmlElement(name = "app-config")
	public AppConfig getAppconfig() {
		return appconfig == null ? new AppConfig() : appconfig;
	}

	public void setAppconfig(AppConfig appconfig) {
		this.appconfig = appconfig;
	}

	@XmlAttribute
	public String getDesc() {
		return desc == null ? "" : desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@XmlAttribute
	public String getId() {
		return (id == null ? "" : id);
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute
	public String getName() {
		return (name == null ? "" : name);
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(name = "smscode")
	public String getSmsCode() {
		return smsCode == null ? "" : smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	@XmlAttribute(name = "api-version")
	public String getApiVersion() {
		return apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}
	
	
	/**
	 * Copies through the getters, so null strings come out empty. Parent, endpoints and apiVersion
	 * are not set, so the copy has no parent or endpoints and keeps apiVersion at 1.0.
	 */
	public Application getCopy() {
		Application app = new Application();
		app.setAppconfig(getAppconfig().getCopy());
		app.setDesc(getDesc());
		app.setId(getId());
		app.setName(getName());
		app.setVersion(getVersion());
		app.setServices(getServices().getCopy());
		app.setSmsCode(getSmsCode());
		return app;
	}

	@Override
	public String toString() {
		return getId();
	}

}
