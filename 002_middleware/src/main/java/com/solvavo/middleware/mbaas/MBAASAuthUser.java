package com.solvavo.middleware.mbaas;

/**
 * A console user as the identity service knows it after the OAuth handshake: the claims token it
 * issued.
 */
public class MBAASAuthUser {

    private final String claimsTokenValue;

    public MBAASAuthUser(final String claimsTokenValue) {
        this.claimsTokenValue = claimsTokenValue;
    }

    public String getClaimsTokenValue() {
        return claimsTokenValue;
    }
}
