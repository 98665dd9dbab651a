package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;

/**
 * Stands in for a node of the middleware engine's request/response mapper (not in this
 * repository): a piece of a service run's data, as JSON.
 */
public interface Node {

    JsonElement toJson();
}
