/*
 * Binds the "app-config" element to a list of config params; JAXB fills the field directly, so the
 * getter hands out that same list.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The application-wide config params ("app-config").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each "config-param" child adds one entry in document order, with no wrapper element.
     */
    @XmlElement(name = "config-param")
    private List<ConfigParam> configparam = new ArrayList<>();

    public List<ConfigParam> getConfigparam() {
        return configparam;
    }
}
