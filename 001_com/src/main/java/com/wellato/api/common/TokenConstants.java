package com.wellato.api.common;

public final class TokenConstants {

    /**
     * Key pair algorithm used when a key's metadata cannot be read.
     */
    public static final AlgorithmType DEFAULT_KEY_PAIR_ALG = AlgorithmType.RSA;

    private TokenConstants() {
    }
}
