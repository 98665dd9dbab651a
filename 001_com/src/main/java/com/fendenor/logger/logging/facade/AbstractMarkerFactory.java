package com.fendenor.logger.logging.facade;

/**
 * A logging backend's source of named markers.
 */
public abstract class AbstractMarkerFactory {

    public abstract Marker getMarker(final String name);
}
