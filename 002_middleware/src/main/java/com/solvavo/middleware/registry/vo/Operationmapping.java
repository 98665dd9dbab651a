package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An object operation (get, create, ...) and the id of the service that implements it
 * ("operation-mapping").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Operationmapping implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String operation;

    @XmlAttribute
    private String serviceid;

    public String getOperation() {
        return operation;
    }

    public String getServiceid() {
        return serviceid;
    }
}
