/*
 * Provides the two static gateway-login helpers used by the console controller. One turns the
 * serviceAuthInfo JSON text into a string map. The other builds a gateway configuration for the
 * tenant and service type, then logs in with those parameters and the login type. The login result
 * is returned as the claims token, and callers treat null as a failed login.
 */
package com.wellato.console.controllers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public final class RuntimeTestServiceHandler {
    
    private static final Logger LOGGER = Logger.getLogger(RuntimeTestServiceHandler.class);
    
    public static Map<String, String> getLoginParamsFromJson(String paramsJson) throws IOException {
        return new ObjectMapper().readValue(paramsJson, new TypeReference<Map<String, String>>() {
        });
    }

    public static String getAuthClaimsToken(String requestId, LoginTypes loginType, ServiceType serviceType,
            String tenantId, Map<String, String> gatewayConfigParams, Map<String, String> loginParams)
            throws GatewayException {
        LOGGER.D().debugLog(Logger.T, "Fetching claims token from auth");
        GatewayConfig gatewayConfig = GatewayHelper.createGatewayConfig(serviceType, tenantId, gatewayConfigParams);
        return GatewayHelper.login(gatewayConfig, loginParams, requestId, loginType);
    }
    
    /**
     * All members are static, so no instance is needed; the private constructor blocks direct
     * construction.
     */
    private RuntimeTestServiceHandler() {

    }

}
