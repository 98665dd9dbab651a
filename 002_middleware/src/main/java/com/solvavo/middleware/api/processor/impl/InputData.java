package com.solvavo.middleware.api.processor.impl;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solvavo.middleware.api.TypeParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;

/**
 * The parsed request payload as payload units by key, in the order they were added.
 */
public class InputData {

    private static final String JSON_DATA = "jsondata";

    private final Map<String, PayloadUnit> payloadUnits = new LinkedHashMap<>();

    public void addPayloadUnit(String key, PayloadUnit payloadUnit) {
        payloadUnits.put(key, payloadUnit);
    }

    /**
     * A payload that is only the "jsondata" unit (a JSON body) gives that body as JSON. Otherwise
     * each unit becomes a member of a JSON object: JSON as is, an uploaded file as its file name,
     * any other value as Gson writes it.
     */
    public JsonElement getPayloadAsJson() {
        if (payloadUnits.size() == 1 && payloadUnits.containsKey(JSON_DATA)) {
            return TypeParser.anyToJsonParser().apply(payloadUnits.get(JSON_DATA).getValue(), StandardCharsets.UTF_8.name());
        }
        JsonObject payload = new JsonObject();
        for (Map.Entry<String, PayloadUnit> entry : payloadUnits.entrySet()) {
            Object value = entry.getValue().getValue();
            if (value instanceof JsonElement) {
                payload.add(entry.getKey(), (JsonElement) value);
            } else if (value instanceof FileItem) {
                payload.add(entry.getKey(), new JsonPrimitive(((FileItem) value).getName()));
            } else {
                payload.add(entry.getKey(), new Gson().toJsonTree(value));
            }
        }
        return payload;
    }
}
