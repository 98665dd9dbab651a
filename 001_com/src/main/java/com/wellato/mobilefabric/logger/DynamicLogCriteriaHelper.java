package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.util.JSONReader;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class DynamicLogCriteriaHelper {

    private DynamicLogCriteriaHelper() {
    }

    /**
     * Builds a criteria from a JSON object that maps each value to match to the log level to use
     * for it, e.g. {"device-7": "DEBUG", "device-9": "TRACE"}.
     *
     * @throws IllegalArgumentException
     *             if the name or the JSON is blank, or the JSON is not an object of strings.
     */
    public static DynamicLogCriteria parseAndBuild(String criteriaName, String criteriaJson) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        if (StringUtils.isBlank(criteriaJson)) {
            throw new IllegalArgumentException("criteriaJson cannot be null, empty or blank.");
        }
        Object parsed = JSONReader.parse(criteriaJson);
        if (!(parsed instanceof Map)) {
            throw new IllegalArgumentException("criteriaJson must be a JSON object: " + criteriaJson);
        }
        Map<String, String> levelByValue = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) parsed).entrySet()) {
            if (!(entry.getValue() instanceof String)) {
                throw new IllegalArgumentException("The level of " + entry.getKey() + " must be a string: " + criteriaJson);
            }
            levelByValue.put((String) entry.getKey(), (String) entry.getValue());
        }
        return new DynamicLogCriteria(criteriaName, levelByValue);
    }
}
