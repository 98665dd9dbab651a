package com.solvavo.middleware.datasourcelogs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * A response to a device as the trace log keeps it (JSON): its headers and body.
 */
public class DeviceResponseData {

    private Map<String, String> headers;
    private String body;

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * @return the body when it is a JSON object, else null
     */
    public JsonObject getBodyAsJson() {
        if (body == null) {
            return null;
        }
        try {
            final JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
