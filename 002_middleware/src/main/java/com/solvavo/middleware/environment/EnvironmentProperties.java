package com.solvavo.middleware.environment;

/**
 * Names of a tenant's environment properties ({@code TenantBean.getEnvProperty}).
 */
public enum EnvironmentProperties {
    /** The guid of the environment. */
    ENVIRONMENT_ID,
    /** The URL of the environment's services. */
    ENVIRONMENT_URL,
    /** The name of the environment. */
    TENANT_ID,
    /** The guid of the account the environment belongs to. */
    KONY_ACCOUNT_GUID,
    /** The id of the account the environment belongs to. */
    KONY_ACCOUNT_ID,
    /** The URL of the environment's identity (auth) service. */
    TRUST_AUTH_URL,
    /** The OAuth consumer key the server signs in to Accounts with. */
    CONSUMER_API_KEY,
    /** The OAuth consumer secret the server signs in to Accounts with. */
    CONSUMER_API_SECRET,
    /** How long a health-check result may be reused, in seconds. */
    HEALTH_CHECK_CACHE_DURATION
}
