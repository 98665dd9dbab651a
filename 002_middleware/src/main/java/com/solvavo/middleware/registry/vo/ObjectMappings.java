/*
 * Wraps the per-object operation mappings that sit under one "object-mappings" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Which service implements each operation of each object ("object-mappings").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectMappings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "object-mapping" child adds one entry; the list starts empty, and two entries with the
     * same object id stay separate.
     */
    @XmlElement(name = "object-mapping")
    private List<ObjectMapping> objectMapping = new ArrayList<>();

    public List<ObjectMapping> getObjectMapping() {
        return objectMapping;
    }
}
