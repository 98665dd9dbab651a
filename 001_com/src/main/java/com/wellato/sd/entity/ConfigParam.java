/*
 * Describes one named configuration value with a type, an application id and an API version, bound
 * to XML through its attributes. Equality covers those five strings. The link to a parent
 * ServiceConfig is set by JAXB after unmarshalling and is left out of both equality and XML.
 */
package com.wellato.sd.entity;

import java.io.Serializable;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ConfigParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name = "", value = "", type = "";
	private String appid = "";

	private String apiVersion = "";

	@Override
	public boolean equals(final Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof ConfigParam)) {
			return false;
		} else {
			final ConfigParam configParam = (ConfigParam) o;
			final EqualsBuilder equalsBuilder = new EqualsBuilder();

			// Compares the raw fields, not the getters, so a null name and an empty name differ
			// even though both read back as empty.
			return equalsBuilder.append(this.name, configParam.name)
					.append(this.value, configParam.value)
					.append(this.type, configParam.type)
					.append(this.appid, configParam.appid)
					.append(this.apiVersion, configParam.apiVersion).isEquals();
		}
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal objects get equal hash codes.
		final HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
		return hashCodeBuilder.append(this.name).append(this.value)
				.append(this.type).append(this.appid).append(this.apiVersion)
				.toHashCode();
	}



	private ServiceConfig parent;

	@XmlAttribute
	public String getName() {
		return name == null ? "" : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public String getValue() {
		return value == null ? "" : value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@XmlAttribute
	public String getAppid() {

		return appid == null ? "" : appid;
	}

	public void setAppid(String value) {
		this.appid = value;
	}

	@XmlAttribute(name = "api-version")
	public String getApiVersion() {

		return apiVersion == null ? "" : apiVersion;
	}

	public void setApiVersion(String apiVersion) {
		this.apiVersion = apiVersion;
	}

	/**
	 * Copies only name, value and type, read through the getters so nulls become empty; appid and
	 * apiVersion stay empty and parent stays null.
	 */
	public ConfigParam getCopy() {
		ConfigParam cParam = new ConfigParam();
		cParam.setName(getName());
		cParam.setValue(getValue());
		cParam.setType(getType());
		return cParam;
	}

	/**
	 * Kept out of XML, so type is neither read from nor written to it.
	 */
	@XmlTransient
	public String getType() {
		return type == null ? "" : type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@XmlTransient
	public ServiceConfig getParent() {
		return parent;
	}

	public void setParent(ServiceConfig parent) {
		this.parent = parent;
	}

	public void afterUnmarshal(Unmarshaller u, Object parent) {
		// A parent of any other type leaves the current parent unchanged.
		if (parent instanceof ServiceConfig) {
			this.parent = (ServiceConfig) parent;
		}
	}

	@Override
	public String toString() {
		return "Name: " + name + ",Value : " + value + ",Type: " + type;
	}

}
