package com.wellato.console.utilities;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SQSMessageUtils {

    private static final Logger LOGGER = Logger.getLogger(SQSMessageUtils.class);

    private SQSMessageUtils() {}

    /**
     * Receives a json having key value pairs and Check if the byte length of json is exceeded Max allowed Size
     * or not
     * if so, replaces the given toBeCheckedProps with the provided short String in descending order of size
     * until it reaches
     * the Max Size
     * maxSize--maximum Size for serialized message in bytes
     * shortStrToReplaceLongProps--the short String that replace the given long Properties
     * toBeCheckedProps--prop that need to be checked and replace if json exceeds Maximum Size
     * if not-- returns the message itself
     */
    public static JsonObject trimPropertiesOfMessageIfMaxSizeExceeded(JsonObject message, int maxSize,
            String shortStrToReplaceLongProps, String[] toBeCheckedProps) {
        // A null message, no property names or a non-positive limit returns the message unchanged.
        if (message == null || toBeCheckedProps == null || toBeCheckedProps.length == 0 || maxSize <= 0) {
            return message;
        }
        // Size is the byte length of the serialized JSON, so a message exactly at maxSize is still
        // trimmed.
        if (message.toString().getBytes().length < maxSize) {
            return message;
        }
        int currMessageSize = message.toString().getBytes().length;
        LOGGER.D().debugLog(LOGGER.T, "Max Size of Message in bytes: {}", maxSize);
        LOGGER.D().debugLog(LOGGER.T, "Provided Message Size: {}", currMessageSize);
        int providedShortStrSize = new JsonPrimitive(shortStrToReplaceLongProps).toString().getBytes().length;
        List<PropSize> propSizes = new ArrayList<>();
        LOGGER.D().debugLog(LOGGER.T, "Properties to be verified in the message...");
        for (String prop : toBeCheckedProps) {
            if (message.get(prop) != null) {
                int size = message.get(prop).toString().getBytes().length;
                // Only properties larger than the replacement are candidates, so every replacement
                // shrinks the message.
                if (size > providedShortStrSize) {
                    propSizes.add(new PropSize(prop, size));
                    LOGGER.D().debugLog(LOGGER.T, "Property ={} , size={}", prop, size);
                }
            }
        }
        // Largest first, so the fewest properties are replaced.
        Collections.sort(propSizes,Collections.reverseOrder());
        Iterator<PropSize> iter = propSizes.iterator();
        while (iter.hasNext()) {
            PropSize currProp = iter.next();
            if (currMessageSize < maxSize) {
                break;
            }
            // The running size is estimated rather than re-measured. Replacing a 900-byte value
            // with a string that serializes to 10 bytes lowers it by 890.
            currMessageSize -= (currProp.size - providedShortStrSize);
            // Changes and returns the same object that was passed in.
            message.addProperty(currProp.property, shortStrToReplaceLongProps);
            LOGGER.D().debugLog(LOGGER.T, "Replaced {} property in provided json with {}", currProp.property,
                    shortStrToReplaceLongProps);
        }
        return message;
    }

    private static class PropSize implements Comparable<PropSize> {

        private final String property;
        private final int size;

        PropSize(String property, int size) {
            this.property = property;
            this.size = size;
        }

        @Override
        public int compareTo(PropSize other) {
            // Ordered by size alone. Equal sizes keep their order from toBeCheckedProps, because
            // the sort is stable.
            return Integer.compare(this.size, other.size);
        }

    }
}
