/*
 * Names a jar and the request and response processor names to use from it, bound to XML attributes
 * and JSON properties through the fields directly.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Field access lets JAXB bind the annotated fields and skip the getters; unknown JSON properties
 * are ignored instead of failing the read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomCode {

	@XmlAttribute
	@JsonProperty
	private String jarId;

	@XmlAttribute
	@JsonProperty
	private String requestProcessorName;

	@XmlAttribute
	@JsonProperty
	private String responseProcessorName;

	/* Getters And Setters */
	public String getJarId() {
		return jarId;
	}

	public void setJarId(String jarId) {
		this.jarId = jarId;
	}

	public String getRequestProcessorName() {
		return requestProcessorName;
	}

	public void setRequestProcessorName(String requestProcessorName) {
		this.requestProcessorName = requestProcessorName;
	}

	public String getResponseProcessorName() {
		return responseProcessorName;
	}

	public void setResponseProcessorName(String responseProcessorName) {
		this.responseProcessorName = responseProcessorName;
	}

}
