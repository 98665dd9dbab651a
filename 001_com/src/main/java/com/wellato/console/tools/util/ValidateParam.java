/*
 * Static argument guards: each check logs an error and then throws IllegalArgumentException naming
 * the parameter when the value breaks its rule, and returns quietly otherwise.
 */
package com.wellato.console.tools.util;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ValidateParam {

    private static final Log LOG = LogFactory.getLog(ValidateParam.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private ValidateParam() {
    }

    public static void notNull(Object param, String paramName) {
        if (param == null) {
            String error = "Parameter " + paramName + " should not be null.";
            LOG.error(error);
            throw new IllegalArgumentException(error);
        }
    }

    public static void notBlank(String param, String paramName) {
        if (StringUtils.isBlank(param)) {
            String error = "Parameter " + paramName + " should not be null, empty string or blank.";
            LOG.error(error);
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Whitespace-only strings also pass, since only a non-blank value fails.
     */
    public static void blank(String param, String paramName) {
        if (StringUtils.isNotBlank(param)) {
            String error = "Parameter " + paramName + " should be null or empty string.";
            LOG.error(error);
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Passes when param exactly equals one of validValues, case-sensitively. An empty list always
     * fails, and param must be non-null because the method reference calls equals on it.
     */
    public static void isAmong(String param, String paramName, String... validValues) {
        Arrays.stream(validValues)
            .filter(param::equals)
            .findFirst()
            .orElseThrow(() -> {
                String error = "Parameter " + paramName + " should be among values : " + Arrays.toString(validValues);
                LOG.error(error);
                throw new IllegalArgumentException(error);
            });
    }
}
