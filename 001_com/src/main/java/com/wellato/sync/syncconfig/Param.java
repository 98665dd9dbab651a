package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An operation parameter: its name, where its value comes from and the value there.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param {

	@XmlAttribute(name = "Name")
	private String name;

	@XmlAttribute(name = "Source")
	private ParamSourceType source;

	@XmlAttribute(name = "SourceValue")
	private String sourceValue;

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(ParamSourceType source) {
		this.source = source;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}
}
