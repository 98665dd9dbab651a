package com.solvavo.middleware.utilities;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * URL encoding in UTF-8.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    /**
     * Percent-encodes the text as RFC 3986 asks (a space becomes %20, '*' is encoded and '~'
     * is kept), so the result serves both query strings and OAuth headers.
     */
    public static String encode(final String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }

    /**
     * Decodes percent-encoded text; '+' is read as a space.
     */
    public static String decode(final String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
