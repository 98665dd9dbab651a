/*
 * Adds an id and a source to the shared input/output content, so a dataset can hold further
 * params, records and datasets to any depth.
 */
package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A list-valued input or output ("dataset"); it nests params, records and datasets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Dataset extends GenericInOut {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String id;

    /**
     * Read from the "src" attribute rather than one named "source".
     */
    @XmlAttribute(name = "src")
    private String source;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }
}
