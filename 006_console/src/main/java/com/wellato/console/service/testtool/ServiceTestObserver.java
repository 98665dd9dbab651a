package com.wellato.console.service.testtool;

import com.wellato.adapter.event.DataAdapterEvent;
import com.solvavo.middleware.connectors.ConnectorObserver;

/**
 * Collects the events of one test call into its status, in the order they arrive. An event that
 * names no service is taken to be of the service the test last reported running.
 */
class ServiceTestObserver implements ConnectorObserver {

    private final ServiceTestStatus status;
    private String serviceId;

    ServiceTestObserver(ServiceTestStatus status) {
        this.status = status;
    }

    void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    @Override
    public void onEvent(DataAdapterEvent event) {
        if (event.getServiceID() == null) {
            event.setServiceID(serviceId);
        }
        status.addEvent(event);
    }
}
