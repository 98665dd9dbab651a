package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Reversible encryption of stored secrets with AES-GCM. The key is derived from the
 * server-console property {@value #ENCRYPTION_KEY_PROPERTY}. The encrypted text is the Base64 of
 * a random nonce followed by the cipher text.
 */
public final class EncryptDecryptText {

    /** The server-console property holding the secret the key is derived from. */
    public static final String ENCRYPTION_KEY_PROPERTY = "encryption.key";

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private EncryptDecryptText() {
    }

    /**
     * @return the encrypted text, or null for null
     */
    public static String encryptText(final String text) {
        if (text == null) {
            return null;
        }
        final byte[] nonce = new byte[NONCE_LENGTH];
        RANDOM.nextBytes(nonce);
        try {
            final byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ArrayUtils.addAll(nonce, encrypted));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt the text", e);
        }
    }

    /**
     * @return the text encrypted by encryptText, or null for null
     */
    public static String decryptText(final String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        final byte[] data = Base64.getDecoder().decode(encryptedText);
        try {
            final byte[] text = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, NONCE_LENGTH))
                    .doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
            return new String(text, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to decrypt the text", e);
        }
    }

    private static Cipher cipher(final int mode, final byte[] nonce) throws GeneralSecurityException {
        final String secret = ConfigUtility.getServerConsoleProperty(ENCRYPTION_KEY_PROPERTY);
        if (StringUtils.isBlank(secret)) {
            throw new IllegalStateException("The server console property " + ENCRYPTION_KEY_PROPERTY + " is not set");
        }
        final byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, nonce));
        return cipher;
    }
}
