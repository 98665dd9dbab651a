package com.wellato.api.common;

import org.forgerock.json.jose.jws.JwsAlgorithm;

/**
 * Algorithm of a token signing key pair. The names are JCA key algorithm names. RSA keys sign
 * tokens as RS256; DSA keys sign tokens whose header says "none" (see KonyToken.build).
 */
public enum AlgorithmType {
    RSA, DSA;

    public static JwsAlgorithm getMappedJwTAlgo(AlgorithmType algo) {
        return algo == RSA ? JwsAlgorithm.RS256 : JwsAlgorithm.NONE;
    }

    /**
     * The type with the given name, ignoring case; null for any other value.
     */
    public static AlgorithmType getMappedAlgo(String algo) {
        for (AlgorithmType type : values()) {
            if (type.name().equalsIgnoreCase(algo)) {
                return type;
            }
        }
        return null;
    }
}
