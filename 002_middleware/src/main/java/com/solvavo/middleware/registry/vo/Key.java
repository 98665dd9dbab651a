package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The primary key of an object: the names of its key fields ("key").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Key implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "key-field")
    private List<Keyfield> keyField = new ArrayList<>();

    public List<Keyfield> getKeyField() {
        return keyField;
    }
}
