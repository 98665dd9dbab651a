/*
 * Names a header with its data type, a passthrough flag and the params it is built from, bound
 * from a "header" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A header of a service input or output with the params it is made of ("header").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Header implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String datatype;

    /**
     * A primitive, so a missing attribute reads as false.
     */
    @XmlAttribute
    private boolean passthrough;

    /**
     * Each "param" child directly under the header becomes one entry; the list starts empty.
     */
    @XmlElement(name = "param")
    private ArrayList<Param> param = new ArrayList<>();

    public void setName(final String name) {
        this.name = name;
    }

    public void setDatatype(final String datatype) {
        this.datatype = datatype;
    }

    public void setPassthrough(final boolean passthrough) {
        this.passthrough = passthrough;
    }

    public ArrayList<Param> getParam() {
        return param;
    }

    /**
     * Replaces the list outright; null here makes getParam return null.
     */
    public void setParam(final ArrayList<Param> param) {
        this.param = param;
    }
}
