/*
 * Carries every attribute of a "param" element as plain text, apart from a Boolean for passnull,
 * plus one child element. JAXB reads and writes the fields directly, so a field that only has a
 * setter still appears in marshalled XML once set.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A named input or output value of a service ("param"): where it comes from (source and source
 * value), where it goes (target), its type, format and default and test values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    /**
     * Several XML names differ from the field names: "datatype", "sms-name", "src", "sourcevalue",
     * "targetdatatype", "defaultvalue", "testvalue" and "passnull". Renaming one of these fields
     * leaves the XML unchanged as long as its annotation keeps the name.
     */
    @XmlAttribute(name = "datatype")
    private String dataType;

    @XmlAttribute(name = "sms-name")
    private String smsName;

    @XmlAttribute(name = "src")
    private String source;

    @XmlAttribute(name = "sourcevalue")
    private String sourcevalue;

    @XmlAttribute
    private String target;

    @XmlAttribute(name = "targetdatatype")
    private String targetDataType;

    /**
     * Order is kept as text; nothing here parses it as a number.
     */
    @XmlAttribute
    private String order;

    @XmlAttribute
    private String format;

    @XmlAttribute
    private String formatvalue;

    @XmlAttribute
    private String encode;

    @XmlAttribute(name = "defaultvalue")
    private String defaultValue;

    @XmlAttribute
    private String value;

    @XmlAttribute(name = "testvalue")
    private String testValue;

    @XmlAttribute
    private String description;

    /**
     * A Boolean object, so an absent attribute stays null, which differs from an explicit false.
     */
    @XmlAttribute(name = "passnull")
    private Boolean passNull;

    /**
     * Unlike the other fields, this maps to an "accessType" child element, not an attribute.
     */
    @XmlElement(name = "accessType")
    private String accessType;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setDataType(final String dataType) {
        this.dataType = dataType;
    }

    public void setSmsName(final String smsName) {
        this.smsName = smsName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getSourcevalue() {
        return sourcevalue;
    }

    public void setSourcevalue(final String sourcevalue) {
        this.sourcevalue = sourcevalue;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public void setTargetDataType(final String targetDataType) {
        this.targetDataType = targetDataType;
    }

    public void setOrder(final String order) {
        this.order = order;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public void setFormatvalue(final String formatvalue) {
        this.formatvalue = formatvalue;
    }

    public void setEncode(final String encode) {
        this.encode = encode;
    }

    /**
     * defaultValue, value and testValue are three separate slots; none of them falls back to
     * another here.
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(final String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getTestValue() {
        return testValue;
    }

    public void setTestValue(final String testValue) {
        this.testValue = testValue;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Null here leaves the passnull attribute out of marshalled XML, since JAXB omits null
     * attributes.
     */
    public void setPassNull(final Boolean passNull) {
        this.passNull = passNull;
    }

    public void setAccessType(final String accessType) {
        this.accessType = accessType;
    }
}
