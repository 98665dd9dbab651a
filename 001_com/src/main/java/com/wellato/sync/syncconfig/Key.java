package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The key of a sync object: the attributes it is made of, by name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Key {

	@XmlElement(name = "Attribute")
	private List<Attribute> attribute;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<Attribute> getAttribute() {
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return attribute;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Attribute {

		@XmlAttribute(name = "GlobalName")
		private String globalName;
	}
}
