package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;

import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Utility class to read a JSON string into maps and lists.
 *
 */
public final class JSONReader {

    /**
     * Parses the given JSON string into an object.
     *
     * @param jsonString
     *            JSON String to parse.
     * @return Parsed object.
     * @throws MobileFabricRuntimeException
     *             If the JSON content is invalid.
     */
    public static Object parse(final String jsonString) throws MobileFabricRuntimeException {

        try {
            JSONParser parser = new JSONParser();
            // Objects and arrays are built through the factory below rather than json-simple's
            // default containers.
            return parser.parse(jsonString, new CustomContainerFactory());
        } catch (ParseException ex) {
            // The parser's checked exception is wrapped in a runtime exception, keeping its
            // message and cause.
            throw new MobileFabricRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Converts the given JSON object to a boolean.
     *
     * @param jsonObj
     *            JSON object to convert. Should be instance of Boolean.
     * @return Primitive boolean value.
     * @throws ClassCastException
     *             If the given object is not a JSON boolean.
     */
    public static boolean toBoolean(final Object jsonObj) {

        // Null fails the instanceof check, so it throws ClassCastException rather than
        // NullPointerException.
        if (jsonObj instanceof Boolean) {
            return (boolean) jsonObj;
        } else {
            throw new ClassCastException();
        }
    }

    /**
     * Converts the given JSON object to an integer.
     *
     * @param jsonObj
     *            JSON object to convert. Should be instance of Number.
     * @return Primitive int value.
     * @throws ClassCastException
     *             If the given object is not a JSON number.
     */
    public static int toInt(final Object jsonObj) {

        if (jsonObj instanceof Number) {
            // intValue truncates and wraps: 3.9 gives 3, and 4294967297 gives 1.
            return ((Number) jsonObj).intValue();
        } else {
            throw new ClassCastException();
        }
    }

    private static class CustomContainerFactory implements ContainerFactory {

        @Override
        public Map createObjectContainer() {

            return new JSONReaderObject();
        }

        @Override
        public List creatArrayContainer() {

            return new JSONReaderArray();
        }

    }

    private JSONReader() {

    }
}
