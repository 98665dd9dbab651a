package com.wellato.adapter.event;

/**
 * Stands in for the middleware engine's event source (not in this repository): a connector that
 * reports its events to the observers registered with it.
 */
public interface DataAdapterEventNotifier {

    void register(DataAdapterEventObserver observer);

    void unregister(DataAdapterEventObserver observer);
}
