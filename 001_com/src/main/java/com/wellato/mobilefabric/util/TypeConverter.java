package com.wellato.mobilefabric.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts configuration text into the Java type a setting is declared with.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    /**
     * Converts the value, giving the default for a blank value or a value that does not parse as
     * the requested number type.
     *
     * @param value the text to convert, may be null
     * @param type the target type: String, Boolean, Integer, Long or Double
     * @param defaultValue the value used when the text is blank or not a valid number
     * @return the converted value
     */
    public static Object toType(final String value, final Class<?> type, final Object defaultValue) {
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        try {
            return toType(value, type);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Converts the value into the given type.
     *
     * @param value the text to convert
     * @param type the target type: String, Boolean, Integer, Long or Double
     * @return the converted value
     * @throws NumberFormatException if a number type is asked for and the text is not that number
     */
    public static Object toType(final String value, final Class<?> type) {
        if (type == String.class) {
            return value;
        }
        final String trimmed = StringUtils.trim(value);
        if (type == Boolean.class) {
            return Boolean.valueOf(trimmed);
        }
        if (type == Integer.class) {
            return Integer.valueOf(trimmed);
        }
        if (type == Long.class) {
            return Long.valueOf(trimmed);
        }
        if (type == Double.class) {
            return Double.valueOf(trimmed);
        }
        throw new IllegalArgumentException("Unsupported configuration type " + type);
    }
}
