/*
 * Ties one object, by the id in its "objectid" attribute, to the list of its operations and the
 * services that run them.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The operations of one object and the services that implement them ("object-mapping").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ObjectMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String objectid;

    /**
     * Starts as an empty holder, so an absent "operation-mappings" element gives no mappings
     * instead of null.
     */
    @XmlElement(name = "operation-mappings")
    private OperationMappings operationMappings = new OperationMappings();

    public String getObjectid() {
        return objectid;
    }

    public OperationMappings getOperationMappings() {
        return operationMappings;
    }
}
