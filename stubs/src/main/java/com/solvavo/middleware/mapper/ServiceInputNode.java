package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stands in for the mapper node of a service's mapped input (not in this repository); a new one
 * holds no input yet.
 */
public class ServiceInputNode implements Node {

    @Override
    public JsonElement toJson() {
        return new JsonObject();
    }
}
