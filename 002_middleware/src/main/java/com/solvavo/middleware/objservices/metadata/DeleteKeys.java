package com.solvavo.middleware.objservices.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields dropped from an object's primary key.
 */
public class DeleteKeys implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> primaryKeys = new ArrayList<>();

    /**
     * @return the live list of the dropped key fields
     */
    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }
}
