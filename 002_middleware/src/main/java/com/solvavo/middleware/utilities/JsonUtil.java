package com.solvavo.middleware.utilities;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson conversions between objects and JSON text.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJSON(final Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return the object read from the JSON, or null for null or empty text
     */
    public static <T> T fromJSON(final String json, final Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * @return the JSON object, or null for null or empty text
     */
    public static JsonObject jsonToObject(final String json) {
        return GSON.fromJson(json, JsonObject.class);
    }

    /**
     * @return the JSON object as a map of strings, or null for null or empty text
     */
    public static Map<String, String> jsonToMap(final String json) {
        return GSON.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
