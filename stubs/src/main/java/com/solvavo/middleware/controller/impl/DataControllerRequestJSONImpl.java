package com.solvavo.middleware.controller.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Stands in for the middleware engine's request of a JSON body (not in this repository): each
 * member of the JSON object is a request parameter (a string as it is, anything else as its JSON
 * text, JSON null left out), and the HTTP request's headers are its headers.
 */
public class DataControllerRequestJSONImpl extends AbstractDataControllerRequest {

    public DataControllerRequestJSONImpl(final JsonObject body, final HttpServletRequest request) {
        for (Map.Entry<String, JsonElement> member : body.entrySet()) {
            final JsonElement value = member.getValue();
            if (!value.isJsonNull()) {
                addRequestParam_(member.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        for (String name : Collections.list(request.getHeaderNames())) {
            getHeaderMap().put(name, request.getHeader(name));
        }
    }
}
