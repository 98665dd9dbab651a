/*
 * Checks that text encrypted under a key set as a server console property differs from the input
 * and from a second encryption of the same text, yet decrypts back to it.
 */
package com.solvavo.middleware.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.solvavo.middleware.utilities.ConfigUtility;

import org.junit.jupiter.api.Test;

class EncryptDecryptTextTest {

    @Test
    void encryptedSecretDecryptsWithTheConfiguredKey() {
        // The key is set first so that both the encryption and the decryption below run under it.
        ConfigUtility.setServerConsoleProperty(EncryptDecryptText.ENCRYPTION_KEY_PROPERTY, "test-key");
        // The non-ASCII character checks that the round trip keeps characters outside ASCII.
        String encrypted = EncryptDecryptText.encryptText("pässword");

        assertNotEquals("pässword", encrypted);
        // Two encryptions of the same text are expected to differ, so ciphertexts cannot be
        // compared directly and only decryption recovers the text.
        assertNotEquals(encrypted, EncryptDecryptText.encryptText("pässword"));
        assertEquals("pässword", EncryptDecryptText.decryptText(encrypted));
    }
}
