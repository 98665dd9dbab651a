/*
 * Groups objects under a name read from an "object-group" element.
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
 * A named group of objects of an object service ("object-group").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Objectgroup implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    /**
     * Holds this package's Object type, not java.lang.Object, since a same-package class takes
     * precedence over the implicit java.lang import; each "object" child adds one entry.
     */
    @XmlElement(name = "object")
    private List<Object> object = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Object> getObject() {
        return object;
    }
}
