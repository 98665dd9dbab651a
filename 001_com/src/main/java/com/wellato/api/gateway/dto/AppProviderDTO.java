/*
 * Holds a provider's name and type as IdentityGateway fills them from the service's answer; the
 * type is null when the answer has none.
 */
package com.wellato.api.gateway.dto;

/**
 * An identity provider an app uses.
 */
public class AppProviderDTO {

    private final String providerName;
    private final String providerType;

    public AppProviderDTO(String providerName, String providerType) {
        this.providerName = providerName;
        this.providerType = providerType;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderType() {
        return providerType;
    }
}
