package com.solvavo.middleware.api.events;

/**
 * Timings of one event as its status changes: when it was queued, how long it waited for
 * processing beyond its notification delay, how long processing took and how many subscriber
 * calls failed and were retried.
 */
public class EventMonitoringData {

    private long queuedTime;
    private long processingStartTime;
    private long waitTimeInMilliseconds;
    private long processingTimeInMilliseconds;
    private int subscriberErrorCount;

    public void eventQueued() {
        queuedTime = System.currentTimeMillis();
    }

    /**
     * The wait time counts from queueing and leaves out the delay the event asked for.
     */
    public void eventProcessing(int delayNotificationInMilliseconds) {
        processingStartTime = System.currentTimeMillis();
        waitTimeInMilliseconds = processingStartTime - queuedTime - Math.max(delayNotificationInMilliseconds, 0);
    }

    public void incrementSubscriberErrorCount() {
        subscriberErrorCount++;
    }

    public void eventProcessed() {
        processingTimeInMilliseconds = System.currentTimeMillis() - processingStartTime;
    }

    @Override
    public String toString() {
        return String.format("wait time: %d ms, processing time: %d ms, subscriber errors: %d",
                waitTimeInMilliseconds, processingTimeInMilliseconds, subscriberErrorCount);
    }
}
