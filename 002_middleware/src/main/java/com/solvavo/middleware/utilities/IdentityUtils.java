package com.solvavo.middleware.utilities;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.registry.vo.Service;

import java.util.Map;

/**
 * Identity provider settings of services.
 */
public final class IdentityUtils {

    private IdentityUtils() {
    }

    /**
     * The service to run once changes to its identity provider are taken into account. Identity
     * providers are configured in the identity service, which this build reaches only for sign-in,
     * so no change is known here and the service is run as published.
     */
    public static Service validateIdentityProviderChanges(final Service service, final Map<String, Object> headers,
            final DataControllerRequest request) {
        return service;
    }
}
