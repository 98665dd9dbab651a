package com.solvavo.middleware.mapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.dataobject.ResultToJSON;

/**
 * Stands in for the mapper node of a service result (not in this repository): the result in its
 * JSON form.
 */
public class ResultNode implements Node {

    private final Result result;

    public ResultNode(final Result result) {
        this.result = result;
    }

    @Override
    public JsonElement toJson() {
        return JsonParser.parseString(ResultToJSON.convert(result));
    }
}
