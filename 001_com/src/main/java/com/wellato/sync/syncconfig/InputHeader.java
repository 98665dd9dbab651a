package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The header parameters of an operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InputHeader {

	@XmlElement(name = "Param")
	private List<Param> param;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<Param> getParam() {
		if (param == null) {
			param = new ArrayList<Param>();
		}
		return param;
	}
}
