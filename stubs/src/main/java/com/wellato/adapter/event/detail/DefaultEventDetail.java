package com.wellato.adapter.event.detail;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.wellato.adapter.event.EventDetail;

/**
 * Stands in for the middleware engine's plain event detail (not in this repository): a value, as
 * JSON (a JSON element as it is, anything else through Gson).
 */
public class DefaultEventDetail implements EventDetail {

    private static final long serialVersionUID = 1L;

    private final transient Object value;

    public DefaultEventDetail(final Object value) {
        this.value = value;
    }

    @Override
    public JsonElement toJson() {
        return value instanceof JsonElement ? (JsonElement) value : new Gson().toJsonTree(value);
    }
}
