package com.solvavo.middleware.dataobject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.math.BigDecimal;

/**
 * Provides logic to transform a {@link Result} into JSON content, the inverse of
 * {@link JSONToResult}: a param becomes a property, a collection param an array of its values, a
 * record an object under its id and a dataset an array of record objects.
 */
public final class ResultToJSON {

    private ResultToJSON() {
    }

    /**
     * Transforms the result into JSON text.
     *
     * @param result
     *            the result
     * @return the JSON object text
     */
    public static String convert(final Result result) {
        return makeJson(result).toString();
    }

    private static JsonObject makeJson(final AbstractRecord record) {
        final var json = new JsonObject();
        record.getAllParams().forEach(param -> json.add(param.getName(), makeValue(param)));
        record.getAllRecords().forEach(child -> json.add(child.getId(), makeJson(child)));
        record.getAllDatasets().forEach(dataset -> {
            final var rows = new JsonArray();
            dataset.getAllRecords().forEach(row -> rows.add(makeJson(row)));
            json.add(dataset.getId(), rows);
        });
        return json;
    }

    private static JsonElement makeValue(final Param param) {
        if ("collection".equals(param.getType())) {
            final var values = new JsonArray();
            final Object array = param.getObjectValue();
            for (var i = 0; array != null && i < Array.getLength(array); i++) {
                values.add(makePrimitive(Array.get(array, i)));
            }
            return values;
        }
        final String value = param.getValue();
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if ("boolean".equals(param.getType())) {
            return new JsonPrimitive(Boolean.valueOf(value));
        }
        if ("int".equals(param.getType()) || "double".equals(param.getType())) {
            try {
                // BigDecimal keeps the text as written, so "1.50" is written as 1.50.
                return new JsonPrimitive(new BigDecimal(value.trim()));
            } catch (final NumberFormatException e) {
                return new JsonPrimitive(value);
            }
        }
        return new JsonPrimitive(value);
    }

    private static JsonElement makePrimitive(final Object value) {
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        return value == null ? JsonNull.INSTANCE : new JsonPrimitive(value.toString());
    }
}
