package com.wellato.console.admin.auth;

import org.springframework.security.authentication.encoding.MessageDigestPasswordEncoder;

public class PasswordEncoder extends MessageDigestPasswordEncoder {

        // The salt argument is ignored; passwords are always digested unsalted.
        @Override
        public String encodePassword(String plaintext, Object salt) {

                return super.encodePassword(plaintext, null);
        }

        public PasswordEncoder(String algorithm) {

                super(algorithm);
        }

                
        // Accepts an unsalted digest match of the stored value.
        @Override
        public boolean isPasswordValid(String encodedPassword, String rawPassword, Object salt) {

                return  super.isPasswordValid(encodedPassword, rawPassword, null);
        }
}
