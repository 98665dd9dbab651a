package com.solvavo.middleware.utilities;

import com.solvavo.middleware.mapper.Node;
import com.wellato.adapter.event.EventDetail;

/**
 * Turns mapper nodes into event details.
 */
public final class MapperUtility {

    private MapperUtility() {
    }

    /**
     * @return a detail showing the node's data as it is when the event is written
     */
    public static EventDetail createNodeEventDetail(final Node node) {
        return node::toJson;
    }
}
