package com.solvavo.middleware.dataobject;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.function.Function;

/**
 * Provides logic to transform JSON content to instance of {@link Result}.
 */
public final class JSONToResult {

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(JSONToResult.class);

    /**
     * Instantiates a new JSON to result.
     */
    private JSONToResult() {
    }

    /**
     * Transforms JSON data into instance of {@link Result}.
     * 
     * @param resultJson
     *            the result json object
     * @return the result
     */
    public static Result convert(final String resultJson) {
        final var result = new Result();
        // The input must be a JSON object at the top level. Gson throws JsonSyntaxException for
        // malformed text and IllegalStateException for a top-level array or primitive.
        makeAbstractRecord(JsonParser.parseString(resultJson).getAsJsonObject(), result);
        return result;
    }

    /**
     * Transforms JSON data into instance of {@link AbstractRecord}.
     * 
     * @param resultJson
     *            the result json object
     * @param result
     *            the abstract record to be populated json data.
     */
    private static void makeAbstractRecord(final JsonObject resultJson,
            final AbstractRecord result) {
        // The mapping is as follows: an object becomes a Record whose id is the key, and an array
        // starting with a primitive becomes a collection Param. Any other array, including an
        // empty one, becomes a Dataset, and a primitive becomes a Param. JSON nulls are dropped.
        for (final var entry : resultJson.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                result.addRecord(makeRecord(entry.getKey(), entry.getValue().getAsJsonObject()));
            } else if (entry.getValue().isJsonArray()) {
                final var jsonArray = entry.getValue().getAsJsonArray();
                // Only the first element decides the kind of array. [] becomes an empty Dataset,
                // and [1, {}] goes to makeCollectionParam.
                if (jsonArray.size() > 0 && jsonArray.get(0).isJsonPrimitive()) {
                    result.addParam(makeCollectionParam(entry.getKey(), jsonArray));
                } else {
                    result.addDataset(makeDataset(entry.getKey(), jsonArray));
                }
            } else if (!entry.getValue().isJsonNull()) {
                result.addParam(makeParam(entry.getKey(), entry.getValue().getAsJsonPrimitive()));
            }
        }
    }

    /**
     * Transform JSON object to record.
     * 
     * @param id
     *            the id
     * @param recordJson
     *            JSON data
     * @return record containing data
     */
    private static Record makeRecord(final String id, final JsonObject recordJson) {
        final var record = new Record();
        record.setId(id);
        makeAbstractRecord(recordJson, record);
        return record;
    }

    /**
     * Transform JSON array to dataset.
     * 
     * @param id
     *            the id
     * @param jsonArray
     *            JSON array data
     * @return dataset containing data
     */
    private static Dataset makeDataset(final String id, final JsonArray jsonArray) {
        final var dataset = new Dataset(id);
        jsonArray.forEach(element -> {
            // Dataset records get an empty id. Every element must be an object; a primitive or
            // null element makes getAsJsonObject throw IllegalStateException.
            dataset.addRecord(makeRecord("", element.getAsJsonObject()));
        });
        return dataset;
    }

    /**
     * Transform JSON primitive to param.
     * 
     * @param key
     *            the key
     * @param jsonElement
     *            JSON primitive data
     * @return param containing data
     */
    private static Param makeParam(final String key, final JsonPrimitive jsonElement) {
        // getAsString keeps a number's source text, so 1.50 stays "1.50", and a boolean becomes
        // "true" or "false".
        return new Param(key, jsonElement.getAsString(), getParamType(jsonElement));
    }

    /**
     * Transform JSON array to param of collection.
     * 
     * @param key
     *            the key
     * @param jsonArray
     *            JSON array data
     * @return param containing data
     */
    private static Param makeCollectionParam(final String key, final JsonArray jsonArray) {
        final var param = new Param(key, "", "collection");
        // Every element is converted by the first element's type, except that an int array
        // holding any non-int number is typed double, so [1, 2.5] keeps 2.5.
        var paramType = getParamType(jsonArray.get(0).getAsJsonPrimitive());
        if ("int".equals(paramType)) {
            for (final var element : jsonArray) {
                if (element.isJsonPrimitive()
                        && "double".equals(getParamType(element.getAsJsonPrimitive()))) {
                    paramType = "double";
                }
            }
        }
        Object paramArray = null;
        if ("boolean".equals(paramType)) {
            paramArray = makeArray(jsonArray, new Boolean[jsonArray.size()],
                    JsonElement::getAsBoolean);
        } else if ("double".equals(paramType)) {
            paramArray = makeArray(jsonArray, new Double[jsonArray.size()],
                    JsonElement::getAsDouble);
        } else if ("int".equals(paramType)) {
            paramArray = makeArray(jsonArray, new Integer[jsonArray.size()],
                    JsonElement::getAsInt);
        } else {
            paramArray = makeArray(jsonArray, new String[jsonArray.size()],
                    JsonElement::getAsString);
        }
        param.setObjectValue(paramArray);
        return param;
    }

    /**
     * Transform JSON data to specific array type and convert array element individually using given function.
     *
     * @param <T>
     *            the generic type
     * @param jsonArray
     *            the JSON array
     * @param values
     *            the value array
     * @param converter
     *            the converter function
     * @return the value array filled with JSON array elements
     */
    private static <T> T[] makeArray(final JsonArray jsonArray, final T[] values,
            final Function<JsonElement, T> converter) {
        for (var i = 0; i < jsonArray.size(); i++) {
            values[i] = converter.apply(jsonArray.get(i));
        }
        return values;
    }

    /**
     * Gets the param type based on the underlying JSON primitive.
     * 
     * @param jsonElement
     *            the corresponding JSON primitive data
     * @return the param type as boolean, double, int or string
     */
    private static String getParamType(final JsonPrimitive jsonElement) {
        // A number is "int" only when its text parses as an Integer: 42 is int, but 42.0 and
        // 3000000000 are double. Numeric strings such as "5" stay "string".
        var type = "string";
        if (jsonElement.isBoolean()) {
            type = "boolean";
        } else if (jsonElement.isNumber()) {
            try {
                Integer.parseInt(jsonElement.getAsNumber().toString());
                type = "int";
            } catch (final NumberFormatException numberFormatExcp) {
                LOGGER.D().debugLog(Logger.T, "Unable to parse integer value for the param.");
                type = "double";
            }
        }
        return type;
    }
}
