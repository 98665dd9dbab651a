package com.solvavo.middleware.environment;

import com.solvavo.middleware.metrics.QueueService;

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
}
