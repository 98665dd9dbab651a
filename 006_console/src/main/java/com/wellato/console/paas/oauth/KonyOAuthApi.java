/*
 * Scribe OAuth 1.0a provider definition whose request token, access token and authorization URLs
 * are all built by appending fixed path fragments to the accounts OAuth URL of the tenant bean it
 * holds.
 */
package com.wellato.console.paas.oauth;

import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * The Class KonyOAuthApi.
 */
public class KonyOAuthApi extends DefaultApi10a {
    public static final String REQUEST_TOKEN_METHOD_NAME = "request_token?verifier=true";

    public static final String ACCESS_TOKEN_METHOD_NAME = "access_token";

    public static final String AUTHORIZE_METHOD_NAME = "authorize?oauth_token=";

    /**
     * Must be set through setTenantBean before any endpoint method runs, since getBaseOAuthUrl
     * dereferences it.
     */
    private TenantBean<AppCache> tenantBean;

    @Override
    public String getRequestTokenEndpoint() {
        return getBaseOAuthUrl() + REQUEST_TOKEN_METHOD_NAME;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return getBaseOAuthUrl() + ACCESS_TOKEN_METHOD_NAME;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        return getBaseOAuthUrl() + AUTHORIZE_METHOD_NAME + requestToken.getToken();
    }

    private String getBaseOAuthUrl() {
        return tenantBean.getAccountsOauthUrl();
    }

    public void setTenantBean(TenantBean<AppCache> tenantBean) {
        this.tenantBean = tenantBean;
    }
}
