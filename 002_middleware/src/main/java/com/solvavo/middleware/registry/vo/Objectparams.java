/*
 * Wraps an object's settings under an "object-params" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The settings of an object ("object-params").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Objectparams implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "object-param" child adds one entry; the list starts empty, and a name may repeat since
     * nothing here checks for duplicates.
     */
    @XmlElement(name = "object-param")
    private List<Objectparam> objectParam = new ArrayList<>();

    public List<Objectparam> getObjectParam() {
        return objectParam;
    }
}
