package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * One output of an object verb's operation config. No key is read by name; every JSON key is kept
 * as read, so a verb file written back loses nothing.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Output {

	@XmlTransient
	@JsonIgnore
	private Map<String, Object> fields = new LinkedHashMap<String, Object>();

	@JsonAnySetter
	private void setField(String key, Object value) {
		fields.put(key, value);
	}

	@JsonAnyGetter
	private Map<String, Object> getFields() {
		return fields;
	}
}
