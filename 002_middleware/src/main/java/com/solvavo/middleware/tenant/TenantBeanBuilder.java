package com.solvavo.middleware.tenant;

import com.solvavo.middleware.classloader.resources.ConfigurationProperties;

import java.util.Map;

/**
 * Builds a copy of a tenant bean that has another app cache and configuration properties of its
 * own, so that what is loaded into the copy does not reach the tenant that is serving requests.
 *
 * @param <T> the type of the tenant's app cache
 */
public abstract class TenantBeanBuilder<T> {

    private T appCache;
    private TenantBean<T> tenantBean;

    /**
     * @param copyAppCache the app cache of the copy
     */
    public TenantBeanBuilder<T> with(final T copyAppCache) {
        this.appCache = copyAppCache;
        return this;
    }

    /**
     * @param original the tenant bean to copy
     */
    public TenantBeanBuilder<T> with(final TenantBean<T> original) {
        this.tenantBean = original;
        return this;
    }

    /**
     * @throws TenantException when no tenant bean or app cache was given
     */
    public TenantBean<T> build() throws TenantException {
        if (tenantBean == null || appCache == null) {
            throw new TenantException("A tenant bean copy needs the tenant bean and an app cache");
        }
        return new CopiedTenantBean<>(tenantBean, appCache);
    }

    private static final class CopiedTenantBean<T> implements TenantBean<T> {

        private final TenantBean<T> original;
        private final T appCache;
        private final ConfigurationProperties configurationProperties = new ConfigurationProperties();

        CopiedTenantBean(final TenantBean<T> original, final T appCache) {
            this.original = original;
            this.appCache = appCache;
        }

        @Override
        public String getTenantId() {
            return original.getTenantId();
        }

        @Override
        public String getTenantIdentifier() {
            return original.getTenantIdentifier();
        }

        @Override
        public String getSchemaName() {
            return original.getSchemaName();
        }

        @Override
        public String getEnvProperty(final String name) {
            return original.getEnvProperty(name);
        }

        @Override
        public Map<String, String> getGatewayConfigParams() {
            return original.getGatewayConfigParams();
        }

        @Override
        public String getAccountsBaseUrl() {
            return original.getAccountsBaseUrl();
        }

        @Override
        public String getAccountsOauthUrl() {
            return original.getAccountsOauthUrl();
        }

        @Override
        public String getLogoutUrl() {
            return original.getLogoutUrl();
        }

        @Override
        public T getAppCache() {
            return appCache;
        }

        @Override
        public ConfigurationProperties getConfigurationProperties() {
            return configurationProperties;
        }
    }
}
