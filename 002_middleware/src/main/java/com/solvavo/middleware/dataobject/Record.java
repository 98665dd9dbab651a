package com.solvavo.middleware.dataobject;

/**
 * A named group of params, records and datasets inside a result or dataset.
 */
public class Record extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
