/*
 * Gives custom code access to the request body and keeps the parsed form in a shared
 * RequestPayload so that later reads reuse it. Reads go through processInputPayload, which returns
 * the stored InputData if present and otherwise parses the servlet request and stores the result.
 * Writes replace the stored payload with one unit under the key jsondata. That unit holds either
 * the given JSON element or the result of the caller's stream conversion.
 */
package com.solvavo.middleware.api.processor.impl;

import com.google.gson.JsonElement;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.TypeParser;
import com.solvavo.middleware.api.processor.PayloadHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang3.StringUtils;

public class RequestPayloadHandlerImpl implements PayloadHandler {

    private static final Logger LOGGER = Logger.getLogger(RequestPayloadHandlerImpl.class);

    private final RequestPayload requestPayload;
    private final HttpServletRequest request;

    public RequestPayloadHandlerImpl(HttpServletRequest request, RequestPayload requestPayload) {
        this.request = request;
        this.requestPayload = requestPayload;
    }

    @Override
    public JsonElement getPayloadAsJson() {
        // Delegates to the InputData's own JSON view, parsing the request first if nothing is
        // stored yet.
        return this.getInputPayload().getPayloadAsJson();
    }

    @Override
    public void updatePayloadAsJson(JsonElement jsonPayload) {
        // A fresh InputData replaces every earlier unit, not only a previous jsondata entry.
        PayloadUnit jsonPayloadUnit = new PayloadUnit("jsondata", jsonPayload, JsonElement.class);
        InputData inputPayload = new InputData();
        inputPayload.addPayloadUnit("jsondata", jsonPayloadUnit);
        requestPayload.setInputPayload(inputPayload);
    }

    @Override
    public <T> T processAndUpdatePayload(String encoding, BiFunction<InputStream, String, T> processingFunction) {
        T result = null;
        try {
            String finalEncoding = StringUtils.isNotBlank(encoding) ? encoding : StandardCharsets.UTF_8.name();
            // Reads the raw servlet input stream directly, whatever payload is already stored.
            result = processingFunction.apply(request.getInputStream(), finalEncoding);
            // getClass needs a non-null result; a null from the function throws
            // NullPointerException, which the IOException catch does not handle.
            PayloadUnit jsonPayloadUnit = new PayloadUnit("jsondata", result, result.getClass());
            InputData inputPayload = new InputData();
            inputPayload.addPayloadUnit("jsondata", jsonPayloadUnit);
            requestPayload.setInputPayload(inputPayload);
        } catch (IOException e) {
            // An IOException can only come from getInputStream, before the function runs, so the
            // stored payload is unchanged and null is returned.
            LOGGER.E().errorLog(Logger.T, "IOException while reading stream", e);
        }
        return result;
    }

    public InputData getInputPayload() {
        // Uses TypeParser's default file-item converter; the stored-payload check in the overload
        // applies first.
        return processInputPayload(TypeParser.fileItemToPayloadUnitParser());
    }

    /**
     * The custom function runs only when nothing is stored yet. Its result is stored even if null,
     * and a stored null makes the next call parse again.
     */
    public InputData processInputPayload(Function<HttpServletRequest, InputData> payloadProcessingFunction) {
        if (requestPayload.getInputPayload() != null) {
            LOGGER.D().debugLog(Logger.T, "Returning the already prepared payload.");
            return requestPayload.getInputPayload();
        }

        LOGGER.D().debugLog(Logger.T, "Executing custom function provided from custom code.");
        InputData finalPayload = payloadProcessingFunction.apply(request);
        requestPayload.setInputPayload(finalPayload);
        return finalPayload;
    }

    public InputData processInputPayload(BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitFunction) {
        if (requestPayload.getInputPayload() != null) {
            LOGGER.D().debugLog(Logger.T, "Returning the already prepared payload.");
            return requestPayload.getInputPayload();
        }

        // Converts the request with TypeParser, using the supplied function for file items, and
        // stores the resulting InputData for later calls.
        InputData inputData = TypeParser.httpRequestToInputDataParser(fileItemToPayloadUnitFunction).apply(request);
        requestPayload.setInputPayload(inputData);
        return inputData;
    }
}
