package com.wellato.admin.deployment.util;

import java.util.UUID;

/**
 * Random identifiers.
 */
public final class RandomUtil {

    private RandomUtil() {
    }

    /**
     * @return a new random UUID as text
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }
}
