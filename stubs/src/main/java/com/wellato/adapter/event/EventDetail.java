package com.wellato.adapter.event;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Stands in for the event detail of the middleware engine's data adapter events (not in this
 * repository): one named part of an event, as JSON.
 */
public interface EventDetail extends Serializable {

    JsonElement toJson();
}
