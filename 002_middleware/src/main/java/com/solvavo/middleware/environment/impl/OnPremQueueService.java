package com.solvavo.middleware.environment.impl;

import com.solvavo.middleware.metrics.QueueService;
import com.wellato.mobilefabric.fendenor.Logger;

import javax.sql.DataSource;

/**
 * The queue service on premise. Job and storage notifications go to a cloud queue, which an
 * on-premise server does not have: no notification queue is configured here.
 */
public final class OnPremQueueService implements QueueService {

    private static final Logger LOGGER = Logger.getLogger(OnPremQueueService.class);

    private static final OnPremQueueService INSTANCE = new OnPremQueueService();

    private OnPremQueueService() {
    }

    static OnPremQueueService getInstance() {
        return INSTANCE;
    }

    @Override
    public void start(final DataSource dataSource) {
        LOGGER.I().infoLog(Logger.T, "Queue service started without a job notification queue");
    }

    @Override
    public void shutdown() {
        LOGGER.I().infoLog(Logger.T, "Queue service stopped");
    }

    @Override
    public boolean isJobsNotificationQueueConfigured() {
        return false;
    }

    @Override
    public void pushJobNotificationMessage(final String message) {
        LOGGER.W().warnLog(Logger.T, "No job notification queue on premise; message not sent: {}", message);
    }
}
