package com.solvavo.middleware.mapper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solvavo.middleware.controller.DataControllerRequest;

/**
 * Stands in for the middleware engine's mapper node of a service request (not in this
 * repository): its parameters and headers.
 */
public final class DCRNodeFactory {

    private DCRNodeFactory() {
    }

    public static Node getNode(final DataControllerRequest request) {
        return () -> {
            final JsonObject json = new JsonObject();
            json.add("params", new Gson().toJsonTree(request.getParameterMap()));
            json.add("headers", new Gson().toJsonTree(request.getHeaderMap()));
            return json;
        };
    }
}
