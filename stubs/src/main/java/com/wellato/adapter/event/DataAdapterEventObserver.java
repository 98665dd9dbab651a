package com.wellato.adapter.event;

/**
 * Stands in for the observer of the middleware engine's data adapter events (not in this
 * repository).
 */
public interface DataAdapterEventObserver {

    void onEvent(DataAdapterEvent event);
}
