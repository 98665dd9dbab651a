package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The {@code CryptoHelper} class provides operations to encrypt and decrypt text
 * by encapsulating them with mandatory prefix and suffix.
 * 
 */
public final class CryptoHelper {

    static final String PREFIX_PADDING = "en";
    static final String SUFFIX_PADDING = "pd";

    /**
     * Encrypt the specified text. The key to encrypt is the password encryption key
     * provided by {@link PropertiesHelper}.
     * The result of encrypt operation is a hex encoded block with PREFIX_PADDING prefix 
     * and SUFFIX_PADDING suffix.
     * @param textToEncrypt Text to be encrypted.
     * @return encrypted text in hex encoded.
     * @throws MobileFabricException If encryption fails.
     */
    public static String encrypt(String textToEncrypt) throws MobileFabricException {

        ValidateParam.notBlank(textToEncrypt, "textToEncrypt");
        byte[] encrypted = encryptOrDecrypt(Cipher.ENCRYPT_MODE, getBytes(textToEncrypt));
        return PREFIX_PADDING + HexHelper.toHex(encrypted) + SUFFIX_PADDING;
    }

    /**
     * Decrypt the specified text.
     * @param encryptedText Text to be decrypted.
     * @return decrypted text. If specified text is not encrypted 
     * then simply returns the given text.
     * @throws MobileFabricException If decryption fails.
     */
    public static String decrypt(String encryptedText) throws MobileFabricException {

        ValidateParam.notBlank(encryptedText, "encryptedText");
        byte[] decodedValue = getDecodedValueIfEncrypted(encryptedText);
        if (decodedValue == null) {
            return encryptedText;
        }

        byte[] decrypted = encryptOrDecrypt(Cipher.DECRYPT_MODE, decodedValue);
        return makeString(decrypted);
    }
    
    private static byte[] getDecodedValueIfEncrypted(String encryptedText) {

        if (encryptedText.startsWith(PREFIX_PADDING) &&
                encryptedText.endsWith(SUFFIX_PADDING)) {
            // text to be decrypted have prefix PREFIX_PADDING
            // and suffix SUFFIX_PADDING. Text that does not have these
            // is treated as plain text.
            encryptedText = encryptedText.substring(PREFIX_PADDING.length(), 
                    encryptedText.length() - SUFFIX_PADDING.length());
            if (HexHelper.isHex(encryptedText))
                return HexHelper.fromHex(encryptedText);
        }
        return null;
    }

    private static byte[] encryptOrDecrypt(int mode, byte[] data) throws MobileFabricException {
        try {

            Cipher cipher = getCipher(mode);                    
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new MobileFabricException("Error in encryption/decryption." +
                    " Verify you are using correct encryption key." +
                    " Details - " + e.getMessage(), e);
        }
    }

    private static Cipher getCipher(int mode) throws Exception {
        String encryptionAlgo = "AES";
        SecretKeySpec keySpec = new SecretKeySpec(getEncryptionKey(), "AES");
        Cipher cipher = Cipher.getInstance(encryptionAlgo);
        cipher.init(mode, keySpec);
        return cipher;
    }

    private static byte[] getEncryptionKey() throws Exception {
        int keySizeInBits = 128;
        int sizeOfByteInBits = 8;
        String hashingAlgo = "SHA-1"; // RFC 3174 aka SHA-1.
        byte[] key = getBytes(new PropertiesHelper().getPasswordEncryptionKey());

        // AES supports the key size of 128, 192 or 256 bits which uses a 128 bit block.
        // Use SHA-1 algo to produce digest and cut down to 128 bit.
        MessageDigest sha = MessageDigest.getInstance(hashingAlgo);
        return Arrays.copyOf(sha.digest(key), keySizeInBits/sizeOfByteInBits);
    }

    private static byte[] getBytes(String data) {
        return data.getBytes(StandardCharsets.UTF_8);
    }

    private static String makeString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    private CryptoHelper() {}
}
