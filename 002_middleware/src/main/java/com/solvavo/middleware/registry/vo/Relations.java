/*
 * Wraps the relations of one object under a "relations" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The relations of an object to other objects ("relations").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Relations implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "relation" child adds one entry; the list starts empty, so an object without relations
     * still yields a non-null list.
     */
    @XmlElement(name = "relation")
    private List<Relation> relation = new ArrayList<>();

    public List<Relation> getRelation() {
        return relation;
    }
}
