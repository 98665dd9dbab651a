package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * The input side of an operation: its parameters, and the parameters that come from related
 * objects as Relationship trees.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Input {

	/**
	 * Each entry is written to JSON as an object keyed by its element name, {"Param": {...}}.
	 */
	@XmlElements({ @XmlElement(name = "Param", type = Param.class) })
	private List<Object> paramOrDataset;

	@XmlElement(name = "Relationship")
	private List<Relationship> relationship;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<Object> getParamOrDataset() {
		if (paramOrDataset == null) {
			paramOrDataset = new ArrayList<Object>();
		}
		return paramOrDataset;
	}

	public List<Relationship> getRelationship() {
		if (relationship == null) {
			relationship = new ArrayList<Relationship>();
		}
		return relationship;
	}
}
