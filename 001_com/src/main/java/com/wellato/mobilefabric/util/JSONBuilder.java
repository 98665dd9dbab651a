package com.wellato.mobilefabric.util;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * Utility to create JSON objects using a builder-like pattern. The generated strings will have the keys in the same
 * order as they were added.
 *
 */
public class JSONBuilder implements JSONAware {

    /**
     * Insertion order is kept; adding a key again replaces its value but keeps its original
     * position.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    protected JSONBuilder() {

    }

    /**
     * Returns a new instance of {@link JSONBuilder}.
     *
     * @return An instance of {@link JSONBuilder}.
     */
    public static JSONBuilder create() {

        return new JSONBuilder();
    }

    /**
     * Returns a new instance of {@link JSONBuilder} with the given key-value pair added.
     *
     * @param key
     *            Key of the JSON entry.
     * @param value
     *            Value of the JSON entry.
     * @return An instance of {@link JSONBuilder}.
     */
    public static JSONBuilder createWith(final String key, final Object value) {

        return create().add(key, value);
    }

    /**
     * Returns a new instance of {@link JSONBuilder} with the given key-value pairs added.
     *
     * @param key1
     *            First key of the JSON entry.
     * @param value1
     *            First value of the JSON entry.
     * @param key2
     *            Second key of the JSON entry.
     * @param value2
     *            Second value of the JSON entry.
     * @return An instance of {@link JSONBuilder}.
     */
    public static JSONBuilder createWith(final String key1, final Object value1, final String key2, final Object value2) {

        return createWith(key1, value1).add(key2, value2);
    }

    /**
     * Converts the given JSON-serializable object into a JSON string.
     *
     * @param element
     *            The element to serialize.
     * @return The JSON string.
     */
    public static String toJSONString(final Object element) {

        return JSONValue.toJSONString(element);
    }

    /**
     * Adds the given key and value to the current instance. Null values are ignored.
     *
     * @param key
     *            Key of the JSON entry
     * @param value
     *            Value of the JSON entry
     * @return Reference to the same instance for chaining.
     */
    public JSONBuilder add(final String key, final Object value) {

        // Null is skipped rather than stored, so add(key, null) neither adds the key nor removes
        // an existing value.
        if (value != null) {
            map.put(key, value);
        }

        return this;
    }

    /**
     * Adds the given key and value to the current instance. Here, the value is a List of objects.
     *
     * @param key
     *            Key of the JSON entry
     * @param values
     *            Values of the JSON entry
     * @return Reference to the same instance for chaining.
     */
    public JSONBuilder addList(final String key, final Object... values) {

        // With no values an empty list is still added, since the list itself is not null.
        return add(key, Arrays.asList(values));
    }

    /**
     * Returns the underlying map object representation of the JSON data.
     *
     * @return The underlying map representation.
     */
    public Map<String, Object> asMap() {

        // Returns the live map, so changes to it appear in later JSON output.
        return map;
    }

    @Override
    public String toString() {

        return toJSONString();
    }

    @Override
    public String toJSONString() {

        return JSONValue.toJSONString(map);
    }
}
