/*
 * Describes a property moved from a source to a target, each with its own data type, bound from a
 * "property" element; it has only setters, and JAXB reads the fields directly when writing XML.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A property of a service input or output, mapped from a source to a target ("property").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Property implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    /**
     * The source comes from the "src" attribute.
     */
    @XmlAttribute(name = "src")
    private String source;

    @XmlAttribute
    private String target;

    @XmlAttribute
    private String datatype;

    /**
     * The target type is a separate attribute from datatype; neither defaults to the other.
     */
    @XmlAttribute
    private String targetdatatype;

    public void setName(final String name) {
        this.name = name;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public void setDatatype(final String datatype) {
        this.datatype = datatype;
    }

    public void setTargetdatatype(final String targetdatatype) {
        this.targetdatatype = targetdatatype;
    }
}
