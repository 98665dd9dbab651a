package com.wellato.mobilefabric.logger;

import java.util.Map;

/**
 * A named criteria of a {@link DynamicLogManager}: the log level to use for each value it matches.
 */
public class DynamicLogCriteria {

    private final String name;
    private final Map<String, String> levelByValue;

    DynamicLogCriteria(String name, Map<String, String> levelByValue) {
        this.name = name;
        this.levelByValue = levelByValue;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the log level for the value, or null when the value is not one of this criteria's.
     */
    public String match(String value) {
        return value == null ? null : levelByValue.get(value);
    }

    @Override
    public String toString() {
        return name + levelByValue;
    }
}
