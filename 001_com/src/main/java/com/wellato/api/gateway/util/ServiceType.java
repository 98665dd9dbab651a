package com.wellato.api.gateway.util;

/**
 * The kind of service a gateway is configured for.
 */
public enum ServiceType {
    INTEGRATION,
    SERVICE
}
