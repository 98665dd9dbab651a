package com.wellato.api.gateway;

import com.wellato.api.gateway.util.ServiceType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * What a gateway of one tenant is configured with: the kind of service asking, the tenant and the
 * tenant's settings, among them the URL of its identity service (TRUST_AUTH_URL) and whether a
 * user may hold one session only (DISABLE_CONCURRENT_SESSIONS).
 */
public class GatewayConfig {

    static final String AUTH_SERVICE_URL = "TRUST_AUTH_URL";
    static final String DISABLE_CONCURRENT_SESSIONS = "DISABLE_CONCURRENT_SESSIONS";

    private final ServiceType serviceType;
    private final String tenantId;
    private final Map<String, String> params;

    GatewayConfig(ServiceType serviceType, String tenantId, Map<String, String> params) {
        this.serviceType = serviceType;
        this.tenantId = tenantId;
        this.params = params != null ? new HashMap<>(params) : new HashMap<>();
    }

    /**
     * @return the identity service URL without a trailing slash
     * @throws GatewayException when the tenant has none
     */
    String getAuthServiceUrl() throws GatewayException {
        String url = params.get(AUTH_SERVICE_URL);
        if (StringUtils.isBlank(url)) {
            throw new GatewayException(new GatewayError(GatewayError.IDENTITY_SERVICE_FAILURE,
                    "No identity service URL is configured for tenant " + tenantId));
        }
        return StringUtils.removeEnd(url.trim(), "/");
    }

    boolean isSingleSession() {
        return Boolean.parseBoolean(params.get(DISABLE_CONCURRENT_SESSIONS));
    }
}
