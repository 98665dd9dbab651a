package com.solvavo.middleware.api.events;

/**
 * The runtime's event notifier, as ServicesManager hands it to custom code.
 */
public interface EventNotifier {
}
