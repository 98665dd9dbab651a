package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.metrics.QueueService;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

/**
 * A server not registered with any Mobile Fabric environment: console users sign in with the
 * console's own users and no identity gateway is asked.
 */
public class DefaultEnvironment implements Environment {

    @Override
    public AuthTypeEnum getAuthType() {
        return AuthTypeEnum.FORM;
    }

    @Override
    public boolean isGatewayEnabled() {
        return false;
    }

    @Override
    public QueueService getQueueService() {
        return OnPremQueueService.getInstance();
    }

    /**
     * Console users signed in with the console's own users: there is no Accounts session.
     */
    @Override
    public String doLogoutProcess(final OAuthService service, final Token accessToken, final String logoutUrl) {
        return null;
    }
}
