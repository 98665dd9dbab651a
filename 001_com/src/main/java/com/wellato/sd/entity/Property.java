/*
 * JAXB bean for a property of a service input or output, the element type of GenericInOut's
 * properties list: five String fields, each written as an XML attribute through its getter, plus a
 * field-by-field copy.
 */
package com.wellato.sd.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named property of a service input or output. The attribute names follow Param's: "src",
 * "datatype" and "targetdatatype".
 */
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String source;
	private String target;
	private String datatype;
	private String targetDatatype;

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(name = "src")
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@XmlAttribute(name = "target")
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	@XmlAttribute(name = "datatype")
	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	@XmlAttribute(name = "targetdatatype")
	public String getTargetDatatype() {
		return targetDatatype;
	}

	public void setTargetDatatype(String targetDatatype) {
		this.targetDatatype = targetDatatype;
	}

	/**
	 * The copy goes through the getters and setters; all five fields are immutable Strings, so
	 * changing a field of the copy never changes the original. A field added to this class must be
	 * added here too, or copies will lose it.
	 */
	public Property getCopy() {
		Property property = new Property();
		property.setName(getName());
		property.setSource(getSource());
		property.setTarget(getTarget());
		property.setDatatype(getDatatype());
		property.setTargetDatatype(getTargetDatatype());
		return property;
	}
}
