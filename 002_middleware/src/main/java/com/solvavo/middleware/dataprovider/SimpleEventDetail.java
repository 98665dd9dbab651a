package com.solvavo.middleware.dataprovider;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.wellato.adapter.event.EventDetail;

/**
 * An event detail holding one named text, such as a log.
 */
public class SimpleEventDetail implements EventDetail {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String value;

    public SimpleEventDetail(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * @return the text; the name is the key the event holds the detail under
     */
    @Override
    public JsonElement toJson() {
        return new JsonPrimitive(value == null ? "" : value);
    }
}
