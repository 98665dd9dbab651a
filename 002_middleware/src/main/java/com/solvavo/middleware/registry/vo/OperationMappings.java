/*
 * Lists the operation-to-service pairs of one object, read from the children of an
 * "operation-mappings" element.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The operations of one object and the services behind them ("operation-mappings").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OperationMappings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "operation-mapping" child adds one entry; the list starts empty, and repeats of an
     * operation stay as separate entries.
     */
    @XmlElement(name = "operation-mapping")
    private List<Operationmapping> operationMapping = new ArrayList<>();

    public List<Operationmapping> getOperationMapping() {
        return operationMapping;
    }
}
