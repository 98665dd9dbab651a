package com.wellato.console.tools.util;

/**
 * String helpers of the command line tool.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * Removes every trailing occurrence of the character, so "a//" and "a/" both give "a".
     */
    public static String trimTrailingCharacter(String text, char character) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == character) {
            end--;
        }
        return text.substring(0, end);
    }
}
