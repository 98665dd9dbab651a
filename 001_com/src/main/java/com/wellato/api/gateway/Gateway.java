package com.wellato.api.gateway;

import com.wellato.api.common.IToken;

import java.util.Map;

/**
 * The identity gateway of a request: the signed-in user, the claims token and the attributes the
 * identity providers and the app hold.
 */
public interface Gateway {

    String getUserId();

    String getFirstName();

    String getLastName();

    String getEmailId();

    boolean hasPermission(String resourcePath, String requestedMethod);

    IToken getClaimsToken();

    Map<String, Object> getAppAttributes();

    Map<String, Object> getUserAttributes(String providerName);

    Map<String, Object> getSecurityAttributes(String providerName, boolean refresh);

    /**
     * @return the apps and identity providers of the tenant, asked as the signed-in user
     */
    IdentityService getIdentityService();
}
