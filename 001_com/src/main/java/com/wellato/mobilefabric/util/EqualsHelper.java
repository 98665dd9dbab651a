package com.wellato.mobilefabric.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Helpers for writing equals and hashCode over a list of fields.
 */
public final class EqualsHelper {

    private EqualsHelper() {
    }

    /**
     * Settles the cases that do not need the fields: the same instance is equal, and null or an
     * object of another class is not.
     *
     * @return {@code TRUE} or {@code FALSE} when settled, {@code null} when the fields must be
     *         compared
     */
    public static Boolean preCheckEquals(final Object self, final Object other) {
        if (self == other) {
            return Boolean.TRUE;
        }
        if (other == null || self.getClass() != other.getClass()) {
            return Boolean.FALSE;
        }
        return null;
    }

    /**
     * Compares fields given in pairs: this object's value followed by the other object's value.
     * Arrays are compared by content.
     *
     * @param equalsSoFar the result of the comparison made before these pairs
     * @param pairs the values to compare, two by two
     * @return {@code true} if equalsSoFar holds and every pair is equal
     */
    public static boolean checkEquals(final boolean equalsSoFar, final Object... pairs) {
        boolean equal = equalsSoFar;
        for (int i = 0; equal && i + 1 < pairs.length; i += 2) {
            equal = Objects.deepEquals(pairs[i], pairs[i + 1]);
        }
        return equal;
    }

    /**
     * Builds a hash code from the given field values, arrays by content.
     */
    public static int buildHashCode(final Object... values) {
        return Arrays.deepHashCode(values);
    }
}
