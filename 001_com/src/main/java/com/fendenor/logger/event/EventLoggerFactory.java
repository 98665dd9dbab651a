package com.fendenor.logger.event;

import com.fendenor.logger.DimensionalLoggerFactory;

/**
 * Makes the Event logger of a product module. It sits in the logger's package because the
 * Event constructor is protected.
 */
public class EventLoggerFactory implements DimensionalLoggerFactory {

    public Event forModule(String product, String module) {
        return new Event(product, module);
    }
}
