package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The output of a service ("service-output"); passthrough means the response body is handed on as it is.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceOutput extends GenericInOut {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private boolean passthrough;

    public boolean isPassthrough() {
        return passthrough;
    }
}
