package com.solvavo.middleware.connectors;

import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventObserver;

import java.util.List;

/**
 * Stands in for what the middleware engine reports of a child service run (not in this
 * repository): the calling and the child service, the child's opstatus, its events and the
 * observers to tell.
 */
public interface ServiceEventsMetadata {

    String getParentServiceID();

    String getServiceID();

    String getOpStatus();

    List<DataAdapterEvent> getEvents();

    List<DataAdapterEventObserver> getObservers();
}
