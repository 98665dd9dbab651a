package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A list of filter parameters, each held as the text of its element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterParameterList {

	@XmlElement(name = "FilterParameter")
	private List<String> filterParameter;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<String> getFilterParameter() {
		if (filterParameter == null) {
			filterParameter = new ArrayList<String>();
		}
		return filterParameter;
	}
}
