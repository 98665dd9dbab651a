package com.solvavo.middleware.api.processor;

import com.google.gson.JsonElement;

import java.io.InputStream;
import java.util.function.BiFunction;

/**
 * Reads and replaces the payload of a request or response.
 */
public interface PayloadHandler {

    JsonElement getPayloadAsJson();

    void updatePayloadAsJson(JsonElement jsonPayload);

    /**
     * Passes the payload stream and encoding to the function and makes its result the payload.
     *
     * @return the function's result
     */
    <T> T processAndUpdatePayload(String encoding, BiFunction<InputStream, String, T> processingFunction);
}
