/*
 * Thin wrappers over java.util.Base64 that fix the alphabet and padding for each method and
 * convert strings as UTF-8.
 */
package com.wellato.api.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 helpers. The URL forms are the unpadded base64url of JWT parts; the others are standard
 * Base64.
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static byte[] decodeBase64Url(String value) {
        // Accepts input with or without '=' padding but throws IllegalArgumentException on '+' or
        // '/'.
        return Base64.getUrlDecoder().decode(value);
    }

    public static String decodeBase64UrlToString(String value) {
        return new String(decodeBase64Url(value), StandardCharsets.UTF_8);
    }

    public static String encodeURLToBase64String(String value) {
        return encodeURLToBase64String(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeURLToBase64String(byte[] value) {
        // The bytes of "hi" give "aGk" here, while the standard encoders below give "aGk=".
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }

    public static byte[] encodeToBase64(byte[] value) {
        return Base64.getEncoder().encode(value);
    }

    public static String encodeToBase64String(byte[] value) {
        return Base64.getEncoder().encodeToString(value);
    }

    public static byte[] decodeBase64(byte[] value) {
        // The standard decoder throws IllegalArgumentException on '-', '_' or line breaks.
        return Base64.getDecoder().decode(value);
    }
}
