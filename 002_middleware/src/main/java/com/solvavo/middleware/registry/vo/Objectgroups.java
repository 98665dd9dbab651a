/*
 * Wraps the named object groups held under an "object-groups" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The object groups of an object service ("object-groups").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Objectgroups implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "object-group" child adds one entry in document order; the list starts empty.
     */
    @XmlElement(name = "object-group")
    private List<Objectgroup> objectGroup = new ArrayList<>();

    public List<Objectgroup> getObjectGroup() {
        return objectGroup;
    }
}
