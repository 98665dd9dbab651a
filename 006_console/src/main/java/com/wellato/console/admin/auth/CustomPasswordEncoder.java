package com.wellato.console.admin.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Console password encoder: passwords are stored in the users table as salted BCrypt hashes. A
 * value stored before, the unsalted lowercase hex MessageDigest of the password, still matches.
 */
public class CustomPasswordEncoder implements PasswordEncoder {

        private final String algorithm;

        private final BCryptPasswordEncoder bcrypt = new BCryptPasswordEncoder();

        // The salt argument is ignored; BCrypt makes a salt of its own for each password.
        public String encodePassword(String plaintext, Object salt) {

                return encode(plaintext);
        }

        public CustomPasswordEncoder(String algorithm) {

                this.algorithm = algorithm;
        }

        @Override
        public String encode(CharSequence rawPassword) {
                return bcrypt.encode(rawPassword);
        }

        private String digest(CharSequence rawPassword) {
                try {
                        MessageDigest digest = MessageDigest.getInstance(algorithm);
                        return Hex.encodeHexString(digest.digest(rawPassword.toString().getBytes(StandardCharsets.UTF_8)));
                } catch (NoSuchAlgorithmException e) {
                        throw new IllegalArgumentException("No such algorithm [" + algorithm + "]", e);
                }
        }

        // Accepts a BCrypt hash of the password, or an unsalted digest match of the stored value.
        @Override
        public boolean matches(CharSequence rawPassword, String encodedPassword) {

                if (encodedPassword != null && encodedPassword.startsWith("$2")) {
                        return bcrypt.matches(rawPassword, encodedPassword);
                }
                return encodedPassword != null && MessageDigest.isEqual(
                        digest(rawPassword).getBytes(StandardCharsets.UTF_8), encodedPassword.getBytes(StandardCharsets.UTF_8));
        }
}
