/*
 * Adds an id, a source and an order to the shared input/output content, so a record can nest
 * params, records and datasets as a dataset can.
 */
package com.solvavo.middleware.registry.vo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A record-valued input or output ("record"); it nests params, records and datasets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Record extends GenericInOut {

    private static final long serialVersionUID = 1L;

    @XmlAttribute
    private String id;

    /**
     * Read from the "src" attribute.
     */
    @XmlAttribute(name = "src")
    private String source;

    /**
     * Bound from the "order" attribute and kept as text.
     */
    @XmlAttribute
    private String order;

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

    public void setOrder(final String order) {
        this.order = order;
    }
}
