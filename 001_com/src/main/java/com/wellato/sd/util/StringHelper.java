/*
 * Null-tolerant string helpers: strip a fixed prefix or suffix once, and compare two values while
 * treating a missing one as a match.
 */
package com.wellato.sd.util;

import org.apache.commons.lang3.StringUtils;

public final class StringHelper
{

    public static String stripStart(final String value, final String stripSubStr)
    {
        // Null or empty input is returned unchanged, and only one occurrence is removed, so
        // stripStart("aab","a") gives "ab".
        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(stripSubStr)) return value;
        if (value.startsWith(stripSubStr)) return value.substring(stripSubStr.length());
        return value;
    }

    public static String stripEnd(final String value, final String stripSubStr)
    {
        if (StringUtils.isEmpty(value) || StringUtils.isEmpty(stripSubStr)) return value;
        if (value.endsWith(stripSubStr))
        {
            return value.substring(0, value.length() - stripSubStr.length());
        }
        return value;
    }

    public static boolean isNullOrSame(final String val1, final String val2)
    {
        // This returns true whenever either value is null, so isNullOrSame(null,"x") is true; only
        // two non-null values are really compared.
        if (null != val1 && null != val2) return val1.equals(val2);
        return true;
    }

    private StringHelper()
    {
    };

}
