package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A named relation of an object to another object, of a kind such as OneToMany ("relation").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Relation implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String type;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
