package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * A named choice (a strategy or a policy type) held as the text of its element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ValueType {

	@XmlValue
	private String value;

	public String value() {
		return value;
	}
}
