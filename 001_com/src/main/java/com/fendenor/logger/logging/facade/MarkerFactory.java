package com.fendenor.logger.logging.facade;

import com.fendenor.logger.logging.helpers.Util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class MarkerFactory {            

    // Cache of Markers to reduce instantiation overhead
    private static ConcurrentMap<String, Marker> markerMap = 
            new ConcurrentHashMap<String, Marker>();
    
    /**
     * Markers are cached for the life of the class. LoggerFactory.reset() does not clear them.
     */
    public static Marker getMarker (final String name) {

        //Check for cached marker
        Marker marker = markerMap.get (name);
        if (marker != null) {
            return marker;
        }

        // Get the Marker from the selected facade
        Marker newInstance = LoggerFactory.markerFactory.getMarker (name);
        Util.debugInternal("LoggerFactory.markerFactory.getMarker(name)", newInstance);
                
        // Add or get the Marker from the map
        Marker oldInstance = markerMap.putIfAbsent (name, newInstance);
        return oldInstance == null ? newInstance : oldInstance;
    }
}
