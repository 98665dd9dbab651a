package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.environment.AuthTypeEnum;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.metrics.QueueService;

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
}
