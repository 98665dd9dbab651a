/*
 * Answers identity questions for the current request from an API Gateway object: user profile,
 * permissions, tenant and app IDs, and user, security and app attributes per identity provider.
 * The profile is built once in the constructor, while every other call goes to the gateway or its
 * claims token when made. Failures in the permission and attribute calls are wrapped in
 * MiddlewareException with CUSTOM_IDENTITY_EXCEPTION, whereas getAppId and getAccountId let
 * exceptions through unchanged. The all-provider methods read the provider list from the claims
 * token and query each provider in turn.
 */
package com.solvavo.middleware.api.processor.impl;

import com.wellato.api.gateway.Gateway;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.UserProfile;
import com.solvavo.middleware.api.processor.IdentityHandler;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class IdentityHandlerImpl implements IdentityHandler {

    private static final Logger LOGGER = Logger.getLogger(IdentityHandlerImpl.class);

    /**
     * Value the gateway reports as the app name when there is no app; getAppName replaces it with
     * DEFAULT_APP_NAME.
     */
    private static final String NO_APP = "no-app";
    private static final String DEFAULT_APP_NAME = "Fabric-Admin";
    
    private Gateway gateway;
    private UserProfile userProfile;

    public IdentityHandlerImpl(Gateway gateway) {
        super();
        this.gateway = gateway;
        // Only first name, last name and email go through getPropertySafe, so their failures yield
        // null fields; an exception from getUserId escapes the constructor.
        this.userProfile =
                new UserProfile(gateway.getUserId(), getPropertySafe(gateway::getFirstName),
                        getPropertySafe(gateway::getLastName), getPropertySafe(gateway::getEmailId));
    }

    @Override
    public String getUserId() {
        return getUserProfile().getUserId();
    }

    @Override
    public boolean hasPermission(String resourcePath, String requestedMethod) throws MiddlewareException {
        try {
            return gateway.hasPermission(resourcePath, requestedMethod);
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    @Override
    public Map<String, Object> getUserAttributes() throws MiddlewareException {
        try {
            // Uses the provider named by the token's _idp claim. A null claims token or a
            // non-string claim is caught and wrapped like a gateway error.
            return getUserAttributes(
                    (String) gateway.getClaimsToken().getClaim("_idp"));
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public Map<String, Object> getSecurityAttributes() throws MiddlewareException {
        try {
            // This form always passes refresh as false.
            return getSecurityAttributes(
                    (String) gateway.getClaimsToken().getClaim("_idp"), false);
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public Map<String, Object> getAppAttributes() throws MiddlewareException {
        try {
            return gateway.getAppAttributes();
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public Map<String, Object> getUserAttributes(String providerName) throws MiddlewareException {
        try {
            return gateway.getUserAttributes(providerName);
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public Map<String, Object> getSecurityAttributes(String providerName, boolean refresh)
            throws MiddlewareException {
        try {
            return gateway.getSecurityAttributes(providerName, refresh);
        } catch (Exception e) {
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public String getAppId() {
        // Not wrapped, unlike the attribute methods: errors from the claims token reach the caller
        // as they are.
        return (String) gateway.getClaimsToken().getClaim("_app");
    }

    @Override
    public String getAccountId() {
        return gateway.getClaimsToken().getTenantId();
    }

    @Override
    public String getAppName() throws MiddlewareException {
        try {
            // String.valueOf turns a missing app_name into the text "null", which is returned as
            // is; only the exact value no-app becomes Fabric-Admin.
            String appName = String.valueOf(getAppAttributes().get("app_name"));
            return NO_APP.equals(appName) ? DEFAULT_APP_NAME : appName;
        } catch (MiddlewareException e) {
            // Wraps an already wrapped MiddlewareException, so the original gateway error sits two
            // causes deep.
            throw new MiddlewareException(Opstatus.CUSTOM_IDENTITY_EXCEPTION, e);
        }
    }

    @Override
    public Map<String, Map<String, Object>> getUserAttributesOfAllProviders() throws MiddlewareException {
        // A null provider list gives null rather than an empty map; a single failing provider ends
        // the loop with its MiddlewareException.
        List<String> providers = getProviderNames();
        if (providers != null) {
            Map<String, Map<String, Object>> userAttrMap = new HashMap<>();
            for (String provider : providers) {
                userAttrMap.put(provider, getUserAttributes(provider));
            }
            return userAttrMap;
        }
        return null;
    }

    @Override
    public Map<String, Map<String, Object>> getSecurityAttributesOfAllProviders(boolean refresh)
            throws MiddlewareException {
        // Same pattern as the user-attribute version, with refresh passed on to each provider
        // lookup.
        List<String> providers = getProviderNames();
        if (providers != null) {
            Map<String, Map<String, Object>> securityAttrMap = new HashMap<>();
            for (String provider : providers) {
                securityAttrMap.put(provider, getSecurityAttributes(provider, refresh));
            }
            return securityAttrMap;
        }
        return null;
    }

    private List<String> getProviderNames() {
        // Unchecked cast of the _providers claim; a value that is not a List throws
        // ClassCastException here, outside any wrapping.
        @SuppressWarnings("unchecked")
        List<String> providers = ( List<String> ) gateway.getClaimsToken().getClaim(
                "_providers");
        return providers;
    }

    /**
     * Used only while building the profile, so a failing optional getter logs the error and yields
     * null instead of failing construction.
     */
    private static String getPropertySafe(Supplier<String> getter) {
        try {
            return getter.get();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred while creating user profile.", e);
            return null;
        }
    }

}
