/*
 * Carries one name/value pair bound from the attributes of a "config-param" element; JAXB reads
 * and writes the fields directly, so the setters only matter to code that builds or edits params
 * in memory.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named config value of a service or of the application ("config-param").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ConfigParam implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String value;

    /**
     * Bound from the "appid" attribute and left null when the element lacks it.
     */
    @XmlAttribute
    private String appid;

    /**
     * The XML attribute is "api-version", not the field name; there is no default, so an absent
     * attribute stays null.
     */
    @XmlAttribute(name = "api-version")
    private String apiVersion;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(final String appid) {
        this.appid = appid;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(final String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
