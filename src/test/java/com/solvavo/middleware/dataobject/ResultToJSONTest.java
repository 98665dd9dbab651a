/*
 * Converts a JSON string into a Result with JSONToResult and back with ResultToJSON, expecting the
 * same JSON tree. A second round trip of the output is expected to give the same tree again, and a
 * number array that starts with a whole number keeps its fractions.
 */
package com.solvavo.middleware.dataobject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class ResultToJSONTest {

    @Test
    void resultToJsonAndBackKeepsParamsRecordsAndDatasets() {
        // The input covers a decimal with a trailing zero, a boolean, a number array, nested
        // objects, an array of objects with a nested string array, and an empty array.
        String json = "{\"opstatus\":0,\"name\":\"a\",\"rate\":1.50,\"ok\":true,\"ids\":[1,2],"
                + "\"user\":{\"id\":\"u1\",\"address\":{\"city\":\"X\"}},"
                + "\"rows\":[{\"n\":1,\"tags\":[\"p\",\"q\"]},{\"n\":2}],\"empty\":[]}";

        Result result = JSONToResult.convert(json);
        assertEquals("0", result.getOpstatusParamValue());
        // The array under "rows" becomes a dataset with one record per element, two here.
        assertEquals(2, result.getDatasetById("rows").getAllRecords().size());

        String back = ResultToJSON.convert(result);
        // Comparing parsed Gson trees makes key order and whitespace irrelevant.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(back));
        assertEquals(JsonParser.parseString(back), JsonParser.parseString(ResultToJSON.convert(JSONToResult.convert(back))));
    }

    @Test
    void numberArrayStartingWithWholeNumberKeepsFractions() {
        // The array starts with the whole number 1, and the round trip is expected to keep 2.5
        // unchanged.
        String json = "{\"opstatus\":0,\"rates\":[1,2.5]}";

        assertEquals(JsonParser.parseString(json), JsonParser.parseString(ResultToJSON.convert(JSONToResult.convert(json))));
    }
}
