/*
 * Callback that receives one EventData; IntegrationServiceEvent implements it by invoking a
 * service.
 */
package com.solvavo.middleware.api.events;

public interface EventSubscriber {
    void onEvent(EventData eventData);
}
