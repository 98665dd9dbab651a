/*
 * Holds what one test run yields: each added event is stored as JSON in one array, and the
 * helper's result string is kept beside it.
 */
package com.wellato.console.service.testtool;

import com.google.gson.JsonArray;
import com.wellato.adapter.event.DataAdapterEvent;

class ServiceTestStatus {

    private final JsonArray eventsAsJson = new JsonArray();
    private String resultJsonString;

    JsonArray getEvents() {
        return eventsAsJson;
    }

    String getResult() {
        return resultJsonString;
    }

    void setResult(String result) {
        resultJsonString = result;
    }

    void addEvent(DataAdapterEvent event) {
        eventsAsJson.add(event.toJson());
    }
}
