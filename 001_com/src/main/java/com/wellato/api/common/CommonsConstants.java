/*
 * Holds shared string keys, a header name and default ports as compile-time constants. The class
 * has a private constructor, so it is never instantiated and has no state or behaviour beyond
 * these values.
 */
package com.wellato.api.common;

public final class CommonsConstants {
    
    public static final String PROFILES = "profiles";
    public static final String CLAIMS_TOKEN = "claims_token";
    public static final String PROVIDER_TOKEN = "provider_token";
    public static final String PROVIDER_TOKENS = "provider_tokens";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String SSO_TOKEN = "sso_token";
    public static final String SERVICE_DOC_ETAG = "service_doc_etag";
    public static final String APP_VERSION = "app_version";
    public static final String APP_DEFAULT_VERSION="app_default_version";
    public static final String USER_ATTRIBUTES = "user_attributes";
    public static final String SECURITY_ATTRIBUTES = "security_attributes";
    public static final String APP_ATTRIBUTES = "app_attributes";
    public static final String APP_ID = "app_id";
    public static final String APP_NAME = "app_name";
    public static final String APP_BASE_ID = "baseid";
    public static final String PROFILE = "profile";
    /**
     * The TSG_ texts include generic words such as id, name and url, so the same text can appear
     * under other constants.
     */
    public static final String TSG_ACS_NAME = "acs_name";
    public static final String TSG_ID = "id";
    public static final String TSG_MEMBERS = "trust_group_members";
    public static final String TSG_TRUSTED_GROUPS = "trusted_groups";
    public static final String TSG_HOST_NAME = "host_name";
    public static final String TSG_NAME = "name";
    public static final String TSG_MEMBER_URL = "url";
    public static final String TSG_MEMBER_FEATURE = "feature";
    public static final String TSG_MEMBER_METADATA = "metadata";
    public static final String TSG_GROUPS_GROUPID = "groupid";
    
    /**
     * The Java name and the header text of this constant differ, so search by the constant rather
     * than by the text to find uses.
     */
    public static final String X_KONY_HOSTNAME = "X-Voltmx-HostName";
    /**
     * The well-known default ports 443 and 80 pair with SCHEME_HTTPS and SCHEME_HTTP below.
     */
    public static final int DEFAULT_HTTPS_PORT = 443;
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_HTTP = "http";
    
    /**
     * This plural key differs from the singular backend_refresh_token in ServiceConstants, so the
     * two texts are not interchangeable.
     */
    public static final String BACKEND_REFRESH_TOKENS = "backend_refresh_tokens";
    
    /**
     * The private constructor keeps this final class from being instantiated.
     */
    private CommonsConstants() {
    }
}
