/*
 * Describes an endpoint that ties a name, id, type and URL to a data adapter id, holds a list of
 * service strings, and carries string maps of configuration and API throttling settings. It binds
 * to XML by field, with scalars as attributes and the maps converted by StringToStringMapAdapter,
 * and to JSON through the annotated fields.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.sd.entity.adapter.StringToStringMapAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Endpoint {

	@XmlAttribute
	@JsonProperty
	private String name;

	@XmlAttribute
	@JsonProperty
	private String id;

	@XmlAttribute
	@JsonProperty
	private String dataAdapterId;

	/**
	 * Written as the EndpointType constant name, for example type="RDBMS".
	 */
	@XmlAttribute
	@JsonProperty
	private EndpointType type;

	@XmlAttribute
	@JsonProperty
	private String url;

	@XmlAttribute
	@JsonProperty
	private boolean encryptSecureInfo;

	/**
	 * Starts as an empty list, so getService returns non-null unless setService is given null;
	 * config and apiThrottling start as null.
	 */
	@XmlElement
	@JsonProperty
	private List<String> services = new ArrayList<String>();

	/**
	 * The adapter converts the map for XML, while JSON writes it as a plain object; it stays null
	 * until set.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(StringToStringMapAdapter.class)
	@JsonProperty
	private Map<String, String> config;

	@XmlElement
	@XmlJavaTypeAdapter(StringToStringMapAdapter.class)
	@JsonProperty
	private Map<String, String> apiThrottling;

	/**
	 * Has no annotation, but with field access JAXB still binds it as an element, while Jackson
	 * sees it through isJsonpath.
	 */
	private boolean jsonpath;

	@XmlAttribute
	@JsonProperty
	private String format;

	/* Getters And Setters */
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getDataAdapterId() {
		return dataAdapterId;
	}

	public void setDataAdapterId(String dataAdapterId) {
		this.dataAdapterId = dataAdapterId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EndpointType getType() {
		return type;
	}

	public void setType(EndpointType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isEncryptSecureInfo() {
		return encryptSecureInfo;
	}

	public void setEncryptSecureInfo(boolean encryptSecureInfo) {
		this.encryptSecureInfo = encryptSecureInfo;
	}

	/**
	 * The accessor pair is named service, while the field and its XML element are named services.
	 */
	public List<String> getService() {
		return services;
	}

	public void setService(List<String> services) {
		this.services = services;
	}

	public Map<String, String> getConfig() {
		return config;
	}

	public void setConfig(Map<String, String> config) {
		this.config = config;
	}

	public Map<String, String> getApiThrottling() {
		return apiThrottling;
	}

	public void setApiThrottling(Map<String, String> apiThrottling) {
		this.apiThrottling = apiThrottling;
	}

	public boolean isJsonpath() {
		return jsonpath;
	}

	public void setJsonpath(boolean jsonpath) {
		this.jsonpath = jsonpath;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	
}
