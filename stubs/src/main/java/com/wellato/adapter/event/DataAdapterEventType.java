package com.wellato.adapter.event;

/**
 * Stands in for the data adapter event types of the middleware engine (not in this repository):
 * the kinds of events a service run reports, each with the id events carry as "eventType" and the
 * name shown as "eventName".
 */
public enum DataAdapterEventType {
    Request("Request", "Request"),
    Response("Response", "Response"),
    BackendRequest("BackendRequest", "Backend Request"),
    BackendResponse("BackendResponse", "Backend Response"),
    IntegrationServiceInput("IntegrationServiceInput", "Integration Service Input"),
    IntegrationServiceOutput("IntegrationServiceOutput", "Integration Service Output"),
    ChildEvents("ChildEvents", "Child Events"),
    Miscellaneous("Miscellaneous", "Miscellaneous");

    private final String id;
    private final String name;

    DataAdapterEventType(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
