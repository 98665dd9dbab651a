/*
 * Converts byte arrays to lowercase hex text and back through commons-codec, and checks whether
 * text has hex form.
 */
package com.wellato.console.tools.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Hex encoding of the wrapped passwords of {@link CryptoHelper}.
 */
final class HexHelper {

    private HexHelper() {
    }

    static String toHex(byte[] data) {
        return Hex.encodeHexString(data);
    }

    static boolean isHex(String text) {
        // Empty text passes, since zero is even and the pattern allows no characters.
        return text.length() % 2 == 0 && text.matches("[0-9a-fA-F]*");
    }

    static byte[] fromHex(String text) {
        try {
            return Hex.decodeHex(text);
        } catch (DecoderException e) {
            throw new IllegalArgumentException("Not a hex string: " + text, e);
        }
    }
}
