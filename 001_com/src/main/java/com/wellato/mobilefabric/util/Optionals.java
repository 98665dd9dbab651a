package com.wellato.mobilefabric.util;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Optional factories for values that count as absent beyond null.
 */
public final class Optionals {

    private Optionals() {
    }

    /**
     * @return the value, or empty if it is null, empty or whitespace only
     */
    public static Optional<String> ofStringBlank(final String value) {
        return StringUtils.isBlank(value) ? Optional.empty() : Optional.of(value);
    }
}
