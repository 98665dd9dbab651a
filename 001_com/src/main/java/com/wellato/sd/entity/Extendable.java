/*
 * Carries a flag marking something as extended, named isExtended in both XML and JSON, plus the
 * inOutPathInBase string.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAttribute;

public class Extendable {

	/**
	 * Jackson takes the name isExtended from this field, and JAXB takes it from the getter's
	 * attribute, so both formats share that name.
	 */
	@JsonProperty("isExtended")
	private boolean extended = false;
	
	private String inOutPathInBase;

	@XmlAttribute(name = "isExtended")
	public boolean isExtended() {
		return extended;
	}

	public void setExtended(boolean extended) {
		this.extended = extended;
	}

	public String getInOutPathInBase() {
		return inOutPathInBase;
	}

	public void setInOutPathInBase(String inOutPathInBase) {
		this.inOutPathInBase = inOutPathInBase;
	}
}
