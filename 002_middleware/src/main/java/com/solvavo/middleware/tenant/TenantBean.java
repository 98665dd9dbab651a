package com.solvavo.middleware.tenant;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.gateway.util.ServiceType;

import java.util.Map;

/**
 * One tenant: its environment properties and its app cache.
 *
 * @param <T> the type of the tenant's app cache
 */
public interface TenantBean<T> {

    /**
     * @return the tenant id: the guid of the tenant's environment
     */
    String getTenantId();

    /**
     * @return the name the tenant is known by in a request (the first label of the server name in
     *         multi-tenant mode), used to key its files and notifications
     */
    String getTenantIdentifier();

    /**
     * @return the tenant's admin schema, or null when the tenant has none of its own
     */
    String getSchemaName();

    /**
     * @param name the name of an environment property, for example an
     *        {@link com.solvavo.middleware.environment.EnvironmentProperties} name
     * @return its value, or null
     */
    String getEnvProperty(String name);

    /**
     * @return a new, changeable map of the settings a gateway for this tenant is configured with
     */
    Map<String, String> getGatewayConfigParams();

    /**
     * The token and request are checked by the gateway built on the configuration, not by it.
     *
     * @param authToken the claims token of the request the gateway is for
     * @param requestUrl the URL of that request
     * @return the configuration of a gateway of this server to the tenant's identity service
     */
    default GatewayConfig getGatewayConfig(String authToken, String requestUrl) {
        return GatewayHelper.createGatewayConfig(ServiceType.INTEGRATION, getTenantId(), getGatewayConfigParams());
    }

    /**
     * @return the base URL of the Accounts API of the tenant's account
     */
    String getAccountsBaseUrl();

    /**
     * @return the OAuth URL of the Accounts server of the tenant's account
     */
    String getAccountsOauthUrl();

    /**
     * @return the URL that signs a user out of the Accounts server
     */
    String getLogoutUrl();

    T getAppCache();

    /**
     * @return the configurable parameters custom code of the tenant's services reads; a tenant
     *         that keeps none of its own gives a new, empty set
     */
    default ConfigurationProperties getConfigurationProperties() {
        return new ConfigurationProperties();
    }
}
