/*
 * Describes one object by id and name, bound from an "object" element, with four nested sections.
 * Within this package the name Object means this class, shadowing java.lang.Object.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * An object of an object service ("object"): its fields, primary key, relations and settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Object implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Id and name are separate attributes; either stays null when absent.
     */
    @XmlAttribute
    private String id;

    @XmlAttribute
    private String name;

    /**
     * The four sections start as empty holders, so a missing "fields", "key", "relations" or
     * "object-params" element still gives a non-null holder with empty lists.
     */
    @XmlElement(name = "fields")
    private Fields fields = new Fields();

    @XmlElement(name = "key")
    private Key key = new Key();

    @XmlElement(name = "relations")
    private Relations relations = new Relations();

    @XmlElement(name = "object-params")
    private Objectparams objectParams = new Objectparams();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Fields getFields() {
        return fields;
    }

    public Key getKey() {
        return key;
    }

    public Relations getRelations() {
        return relations;
    }

    public Objectparams getObjectParams() {
        return objectParams;
    }
}
