package com.solvavo.middleware.api.events;

/**
 * Subscriptions are keyed by topic string; TOPIC_SEPARATOR is the shared separator constant for
 * topic names.
 */
public interface EventManager {
    String TOPIC_SEPARATOR = "/";

    /**
     * Subscribes to event. Use {@link EventManager#unsubscribe(String, EventSubscriber)} to unsubscribe.
     * @param topic Name of the event.
     * @param subscriber Subscribing {@link EventSubscriber}.
     */
    void subscribe(String topic, EventSubscriber subscriber);

    void unsubscribe(String topic, EventSubscriber eventSubscriber);

    boolean hasSubscriber(String topic);
}
