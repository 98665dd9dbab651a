package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.metrics.QueueService;

import org.apache.commons.lang3.StringUtils;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * A server on premise registered with a Mobile Fabric environment: console users sign in through
 * the environment's Accounts server, and API calls are authorized by its identity gateway.
 */
public class OnPremMobileFabricEnvironment implements Environment {

    @Override
    public AuthTypeEnum getAuthType() {
        return AuthTypeEnum.OAUTH;
    }

    @Override
    public boolean isGatewayEnabled() {
        return true;
    }

    @Override
    public QueueService getQueueService() {
        return OnPremQueueService.getInstance();
    }

    /**
     * Sends the logout URL a GET signed with the user's access token, which ends that token's
     * session on the Accounts server. Without a service, token or URL nothing is sent.
     */
    @Override
    public String doLogoutProcess(final OAuthService service, final Token accessToken, final String logoutUrl) {
        if (service == null || accessToken == null || StringUtils.isBlank(logoutUrl)) {
            return null;
        }
        final OAuthRequest request = new OAuthRequest(Verb.GET, logoutUrl);
        service.signRequest(accessToken, request);
        return request.send().getBody();
    }
}
