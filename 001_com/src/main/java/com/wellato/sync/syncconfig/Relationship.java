package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Parameters taken from a related object: the object, its attribute parameters, and the
 * relationships that go on from it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Relationship {

	@XmlAttribute(name = "TargetObject")
	private String targetObject;

	@XmlElement(name = "Param")
	private List<Param> param;

	@XmlElement(name = "Relationship")
	private List<Relationship> relationship;

	public String getTargetObject() {
		return targetObject;
	}

	public void setTargetObject(String targetObject) {
		this.targetObject = targetObject;
	}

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

	public List<Relationship> getRelationship() {
		if (relationship == null) {
			relationship = new ArrayList<Relationship>();
		}
		return relationship;
	}
}
