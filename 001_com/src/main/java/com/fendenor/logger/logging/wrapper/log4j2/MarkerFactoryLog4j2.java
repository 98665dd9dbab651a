package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractMarkerFactory;
import com.fendenor.logger.logging.facade.Marker;

import org.apache.logging.log4j.MarkerManager;

public class MarkerFactoryLog4j2 extends AbstractMarkerFactory {

    /**
     * log4j2 keeps one marker per name. The facade marker carries that name, by which
     * LoggerLog4j2 finds the log4j2 marker again.
     */
    @Override
    public Marker getMarker(final String name) {
        final org.apache.logging.log4j.Marker marker = MarkerManager.getMarker(name);
        return marker::getName;
    }
}
