package com.solvavo.middleware.dataobject;

import java.io.Serializable;

/**
 * A named value of a result or record. The type is one of string, int, double, boolean or
 * collection; a collection keeps its elements as an array in the object value.
 */
public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;
    private final String type;
    private Object objectValue;

    public Param(final String name, final String value, final String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public Object getObjectValue() {
        return objectValue;
    }

    public void setObjectValue(final Object objectValue) {
        this.objectValue = objectValue;
    }
}
