/*
 * Turns text into its stored form and back: UTF-8 bytes are compressed, Base64-encoded into a
 * string for the encrypter, then encrypted. The reverse method undoes these steps in the opposite
 * order.
 */
package com.wellato.workflow.util;

import com.wellato.mobilefabric.util.CompressDecompressUtil;
import com.solvavo.middleware.common.EncryptDecryptText;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * How workflow contexts are stored: gzip-compressed, then encrypted with the server's key.
 */
public final class EncryptDecryptUtil {

    private EncryptDecryptUtil() {
    }

    public static String compressAndEncrypt(final String text) {
        final byte[] compressed = CompressDecompressUtil.compress(text.getBytes(StandardCharsets.UTF_8));
        return EncryptDecryptText.encryptText(Base64.getEncoder().encodeToString(compressed));
    }

    public static String uncompressAndDecrypt(final String encryptedText) {
        // Base64 decoding throws IllegalArgumentException if the decrypted text is not valid
        // Base64.
        final byte[] compressed = Base64.getDecoder().decode(EncryptDecryptText.decryptText(encryptedText));
        return new String(CompressDecompressUtil.decompress(compressed), StandardCharsets.UTF_8);
    }
}
