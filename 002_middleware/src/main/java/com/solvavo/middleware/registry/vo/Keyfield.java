/*
 * Names one field of an object's primary key, read from the "name" attribute of a "key-field"
 * element; with no setter, only unmarshalling fills it.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A field of an object's primary key ("key-field").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Keyfield implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }
}
