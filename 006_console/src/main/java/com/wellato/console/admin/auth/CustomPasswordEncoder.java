package com.wellato.console.admin.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Console password encoder: the unsalted lowercase hex MessageDigest of the password, the format
 * stored in the users table.
 */
public class CustomPasswordEncoder implements PasswordEncoder {

        private final String algorithm;

        // The salt argument is ignored; passwords are always digested unsalted.
        public String encodePassword(String plaintext, Object salt) {

                return encode(plaintext);
        }

        public CustomPasswordEncoder(String algorithm) {

                this.algorithm = algorithm;
        }

        @Override
        public String encode(CharSequence rawPassword) {
                try {
                        MessageDigest digest = MessageDigest.getInstance(algorithm);
                        return Hex.encodeHexString(digest.digest(rawPassword.toString().getBytes(StandardCharsets.UTF_8)));
                } catch (NoSuchAlgorithmException e) {
                        throw new IllegalArgumentException("No such algorithm [" + algorithm + "]", e);
                }
        }

        // Accepts an unsalted digest match of the stored value.
        @Override
        public boolean matches(CharSequence rawPassword, String encodedPassword) {

                return encodedPassword != null && MessageDigest.isEqual(
                        encode(rawPassword).getBytes(StandardCharsets.UTF_8), encodedPassword.getBytes(StandardCharsets.UTF_8));
        }
}
