package com.wellato.adapter.event;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the data adapter event of the middleware engine (not in this repository): what
 * happened in a service run, for which service, with its named details and, for a child service
 * group, the events of the child service. As JSON: eventType, eventName, serviceID, details (by
 * name), exception (its message) and events (the child events).
 */
public class DataAdapterEvent {

    private final DataAdapterEventType type;
    private String serviceID;
    private final Map<String, EventDetail> eventDetails = new LinkedHashMap<>();
    private List<DataAdapterEvent> childEvents;
    private Exception exception;

    public DataAdapterEvent(final DataAdapterEventType type) {
        this.type = type;
    }

    public DataAdapterEvent(final DataAdapterEventType type, final String serviceID) {
        this.type = type;
        this.serviceID = serviceID;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(final String serviceID) {
        this.serviceID = serviceID;
    }

    public void addEventDetails(final String name, final EventDetail detail) {
        eventDetails.put(name, detail);
    }

    public void setChildEvents(final List<DataAdapterEvent> childEvents) {
        this.childEvents = childEvents;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }

    public JsonObject toJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("eventType", type.getId());
        json.addProperty("eventName", type.getName());
        json.addProperty("serviceID", serviceID);
        final JsonObject details = new JsonObject();
        eventDetails.forEach((name, detail) -> details.add(name, detail.toJson()));
        json.add("details", details);
        if (exception != null) {
            json.addProperty("exception", String.valueOf(exception.getMessage()));
        }
        if (childEvents != null) {
            final JsonArray events = new JsonArray();
            childEvents.forEach(child -> events.add(child.toJson()));
            json.add("events", events);
        }
        return json;
    }
}
