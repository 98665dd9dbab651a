/*
 * Binds a service type element through JAXB field access: name and order come from XML attributes,
 * and each repeated param and dataset child element fills its list in document order. The setters
 * let code build a type without XML.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A named, ordered group of params and datasets of a service input or output ("service-type").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceType implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String order;

    /**
     * Starts empty, so a type with no param elements keeps an empty list rather than null.
     */
    @XmlElement(name = "param")
    private ArrayList<Param> params = new ArrayList<>();

    @XmlElement(name = "dataset")
    private ArrayList<Dataset> datasets = new ArrayList<>();

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrder(final String order) {
        this.order = order;
    }

    public void setParams(final ArrayList<Param> params) {
        this.params = params;
    }

    public void setDatasets(final ArrayList<Dataset> datasets) {
        this.datasets = datasets;
    }
}
