package com.solvavo.middleware.api.processor.impl;

/**
 * One part of a request payload: the JSON body, a form field or an uploaded file, with the type
 * of its value.
 */
public class PayloadUnit {

    private final String key;
    private final Object value;
    private final Class<?> type;

    public PayloadUnit(String key, Object value, Class<?> type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
