package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The input of a service ("service-input"); passthrough means the request body is handed on as it is.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceInput extends GenericInOut {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private boolean passthrough;

    public boolean isPassthrough() {
        return passthrough;
    }
}
