package com.fendenor.logger.logging.facade;

/**
 * A named marker attached to a log call. The backend finds its own marker by this name.
 */
public interface Marker {
    public String getName();
}
