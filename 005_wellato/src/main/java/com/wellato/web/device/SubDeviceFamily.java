/*
 * JAXB binds a subDeviceFamily XML element into this class through its fields: the name attribute,
 * and each repeated individualDeviceFamily child element into one list entry.
 */
package com.wellato.web.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The individual devices of one device family, in the order they are tried.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SubDeviceFamily {

	@XmlAttribute
	private String name;

	/**
	 * Starts empty, so a family with no individualDeviceFamily elements yields an empty list, not
	 * null.
	 */
	@XmlElement(name = "individualDeviceFamily")
	private List<IndividualDeviceFamily> individualDeviceFamilies = new ArrayList<>();

	public String getName() {
		return name;
	}

	/**
	 * Returns the list itself, so a caller's changes alter this family.
	 */
	public List<IndividualDeviceFamily> getIndividualDeviceFamilies() {
		return individualDeviceFamilies;
	}
}
