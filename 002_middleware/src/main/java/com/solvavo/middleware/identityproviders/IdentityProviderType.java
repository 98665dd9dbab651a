package com.solvavo.middleware.identityproviders;

/**
 * Kinds of identity providers an app signs its users in with.
 */
public enum IdentityProviderType {
    SALESFORCE, OAUTH2;

    /**
     * @return whether the provider type is named so, ignoring case
     */
    public boolean nameEquals(final String providerType) {
        return name().equalsIgnoreCase(providerType);
    }
}
