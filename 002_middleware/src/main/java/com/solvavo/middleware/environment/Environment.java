package com.solvavo.middleware.environment;

import com.solvavo.middleware.healthcheck.AppHealthCheck;
import com.solvavo.middleware.metrics.QueueService;

import org.apache.commons.lang3.StringUtils;
import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * The environment the server runs in.
 */
public interface Environment {

    AuthTypeEnum getAuthType();

    /**
     * @return whether API calls are authorized by the identity gateway of the environment
     */
    boolean isGatewayEnabled();

    QueueService getQueueService();

    /**
     * Signs the console user out of the Accounts server the user signed in through.
     *
     * @param service the OAuth service the user signed in with, or null
     * @param accessToken the user's access token, or null
     * @param logoutUrl the Accounts URL that signs a user out
     * @return the answer of the Accounts server, or null when there was nothing to sign out of
     */
    String doLogoutProcess(OAuthService service, Token accessToken, String logoutUrl);

    /**
     * @param accountsBaseUrl the base URL of the Accounts server's REST API
     * @param envGuid the environment's guid
     * @return the Accounts API URL of the applications (web apps) of the environment
     */
    default String getWebAppsAPI(String accountsBaseUrl, String envGuid) {
        return StringUtils.removeEnd(accountsBaseUrl, "/") + "/environments/" + envGuid + "/applications";
    }

    /**
     * @return the health check of a server in this environment: its databases, tenant, apps and
     *         storage
     */
    default AppHealthCheck getAppHealthCheck() {
        return new AppHealthCheck();
    }
}
