package com.solvavo.middleware.metrics;

import javax.sql.DataSource;

/**
 * The environment's message queues.
 */
public interface QueueService {

    /**
     * @param dataSource the reports database
     */
    void start(DataSource dataSource);

    void shutdown();

    boolean isJobsNotificationQueueConfigured();

    void pushJobNotificationMessage(String message);
}
