/*
 * Holds one name/value setting of a field, read from the attributes of a "field-param" element;
 * with only getters, its values come from unmarshalling.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named setting of a field ("field-param").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Fieldparam implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
