/*
 * Declares the caller's identity lookups: ids, profile, a permission check on a resource path and
 * method, and user, app and security attribute maps. Attribute lookups come in a default form and
 * a per-provider form; the security lookups for a named provider or for all providers also take a
 * refresh flag.
 */
package com.solvavo.middleware.api.processor;

import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.exceptions.MiddlewareException;

import java.util.Map;

/**
 * The identity of the caller of a request: user, app, account and the attributes of the identity
 * providers.
 */
public interface IdentityHandler {

    /**
     * The four id and profile getters declare no checked exception; every other method here may
     * throw MiddlewareException.
     */
    String getUserId();

    boolean hasPermission(String resourcePath, String requestedMethod) throws MiddlewareException;

    UserProfile getUserProfile();

    Map<String, Object> getUserAttributes() throws MiddlewareException;

    Map<String, Object> getSecurityAttributes() throws MiddlewareException;

    Map<String, Object> getAppAttributes() throws MiddlewareException;

    Map<String, Object> getUserAttributes(String providerName) throws MiddlewareException;

    Map<String, Object> getSecurityAttributes(String providerName, boolean refresh) throws MiddlewareException;

    String getAppId();

    String getAccountId();

    String getAppName() throws MiddlewareException;

    Map<String, Map<String, Object>> getUserAttributesOfAllProviders() throws MiddlewareException;

    Map<String, Map<String, Object>> getSecurityAttributesOfAllProviders(boolean refresh) throws MiddlewareException;
}
