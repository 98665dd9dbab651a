/*
 * Null-safe string tests through commons-lang StringUtils: " " is not empty but is blank, and null
 * is both.
 */
package com.wellato.api.util;

import org.apache.commons.lang3.StringUtils;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNullOrBlank(String value) {
        return StringUtils.isBlank(value);
    }
}
