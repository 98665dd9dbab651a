package com.solvavo.middleware.connectors;

import com.wellato.adapter.event.DataAdapterEventObserver;

/**
 * Stands in for the middleware engine's connector observer (not in this repository): an event
 * observer a connector registers with the connectors of the child services it calls.
 */
public interface ConnectorObserver extends DataAdapterEventObserver {
}
