/*
 * Describes one object field by name and data type, with any extra settings as field params bound
 * from its child elements.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A field of an object ("field") with its data type and further settings as field params.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    /**
     * Kept as the raw attribute text; nothing here checks it against a set of types.
     */
    @XmlAttribute
    private String datatype;

    /**
     * Starts empty, so a field without "field-param" children yields an empty list, not null.
     */
    @XmlElement(name = "field-param")
    private List<Fieldparam> fieldParam = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getDatatype() {
        return datatype;
    }

    public List<Fieldparam> getFieldParam() {
        return fieldParam;
    }
}
