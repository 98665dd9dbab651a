/*
 * Static helpers for the OAuth 1.0a exchange against the accounts service. getOAuthService builds
 * a service whose endpoints come from the tenant's accounts OAuth URL. getRequestTokenWithAccounts
 * and getAccessTokenWithAccounts run the two token steps on that service. isAuthorized then uses
 * the access token to fetch the tenant's environment resource. The class keeps no state between
 * calls, so the caller must carry the service and tokens from one step to the next.
 */
package com.wellato.console.paas.oauth;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import org.apache.commons.lang3.StringUtils;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * The Class AccountsAPIHelper.
 */
public final class AccountsAPIHelper {

    private static final Logger LOGGER = Logger.getLogger(AccountsAPIHelper.class);

    /**
     * A null request token is returned as is, but a token with a blank token value or blank secret
     * raises AssertionError, which is an Error rather than an Exception and escapes ordinary catch
     * blocks.
     */
    public static Token getRequestTokenWithAccounts(OAuthService service) {
        Token requestToken = service.getRequestToken();
        if (requestToken != null) {
            if (StringUtils.isBlank(requestToken.getToken())) {
                throw new AssertionError("Request token is null");
            }
            if (StringUtils.isBlank(requestToken.getSecret())) {
                throw new AssertionError("Request token secret is null");
            }
        }
        return requestToken;
    }

    /**
     * @param konyService
     * @param requestToken
     * @param verifier
     * @return access token
     */
    public static Token getAccessTokenWithAccounts(OAuthService konyService, Token requestToken,
        String verifier) {
        // A null verifier is replaced by a fixed placeholder so that a Verifier is still passed to
        // the access token call.
        if (verifier == null) {
            verifier = "dummy verifier";
        }
        return konyService.getAccessToken(requestToken, new Verifier(verifier));
    }

    /**
     * Get the OAuth Serivce for the given provider, consumer key and consumer secret.
     *
     * @param consumerKey
     * @param consumerSecret
     * @return service
     */
    public static OAuthService getOAuthService(String consumerKey, String consumerSecret, String callbackURL,
        TenantBean<AppCache> tenantBean) {
        // The tenant bean must be set before the service is used, because every endpoint URL of
        // KonyOAuthApi is read from it.
        KonyOAuthApi konyOAuthApi = new KonyOAuthApi();
        konyOAuthApi.setTenantBean(tenantBean);

        OAuthService konyService = new ServiceBuilder().provider(konyOAuthApi)
                                                       .apiKey(consumerKey)
                                                       .apiSecret(consumerSecret)
                                                       .callback(callbackURL)
                                                       .build();
        return konyService;
    }

    /**
     * Signs a GET to the tenant's environment URL with the access token and treats the call as
     * authorized when the response body contains the text "environment_guid" anywhere. No JSON is
     * parsed and the HTTP status is not checked.
     */
    public static boolean isAuthorized(OAuthService service, Token accessToken, TenantBean<AppCache> tenantBean) {
        String envStatusUrl = OAuthUtil.getEnvironmentUrl(tenantBean);
        LOGGER.I().infoLog(Logger.T, "Checking authorization for {}", envStatusUrl);
        String response = OAuthUtil.getResource(service, accessToken, envStatusUrl);
        LOGGER.I().infoLog(Logger.T, response);
        return (response.indexOf("environment_guid") != -1);
    }

    private AccountsAPIHelper() {
    }
}
