package com.wellato.api.gateway.dto;

/**
 * Kinds of identity provider, each with the type id the identity service lists it under.
 */
public enum ProviderType {
    OAUTH2("oauth2"),
    FACEBOOK("facebook");

    private final String type;

    ProviderType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
