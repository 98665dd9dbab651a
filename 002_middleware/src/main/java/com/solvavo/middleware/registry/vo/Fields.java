/*
 * Wraps the list of an object's fields so they sit under one "fields" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The fields of an object ("fields").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Fields implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "field" child becomes one entry; a "fields" element with no children leaves the list
     * empty.
     */
    @XmlElement(name = "field")
    private List<Field> field = new ArrayList<>();

    public List<Field> getField() {
        return field;
    }
}
