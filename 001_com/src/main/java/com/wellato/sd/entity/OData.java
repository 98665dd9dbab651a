package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One OData option of an object verb's operation config (getMapping.json keeps its test values
 * here). Only the test value is read by name; every other JSON key is kept as read, so a verb file
 * written back loses nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OData {

	/**
	 * Left out of the JSON when absent, so a verb without a test value is written back without one.
	 */
	@XmlAttribute
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String testValue;

	@XmlTransient
	@JsonIgnore
	private Map<String, Object> otherFields = new LinkedHashMap<String, Object>();

	/**
	 * An absent test value reads as "".
	 */
	public String getTestValue() {
		return testValue == null ? "" : testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	@JsonAnySetter
	private void setOtherField(String key, Object value) {
		otherFields.put(key, value);
	}

	@JsonAnyGetter
	private Map<String, Object> getOtherFields() {
		return otherFields;
	}
}
