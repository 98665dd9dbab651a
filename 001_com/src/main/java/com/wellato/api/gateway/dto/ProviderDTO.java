/*
 * Immutable name and type of one provider; filterProvidersByType builds these, leaving type null
 * when the service omits it.
 */
package com.wellato.api.gateway.dto;

/**
 * An identity provider of the environment.
 */
public class ProviderDTO {

    private final String name;
    private final String type;

    public ProviderDTO(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
