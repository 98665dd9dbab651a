/*
 * Holds the response body for custom code as a ResponseData and lets it read, replace or stream
 * that body. The middleware sets the initial data through setMiddlewareResponse. getPayloadAsJson
 * and the two write methods convert the stored data with TypeParser, while updatePayloadAsJson and
 * processAndUpdatePayload replace it with new content. Until data is set, getPayloadAsJson returns
 * null and the OutputStream write fails with INCORRECT_CUSTOM_PRE_PROCESSOR.
 */
package com.solvavo.middleware.api.processor.impl;

import com.google.gson.JsonElement;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.TypeParser;
import com.solvavo.middleware.api.processor.PayloadHandler;
import com.solvavo.middleware.api.processor.StreamWriter;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class ResponsePayloadHandlerImpl implements PayloadHandler, StreamWriter {

    private static final Logger LOGGER = Logger.getLogger(ResponsePayloadHandlerImpl.class);

    /**
     * Null until setMiddlewareResponse or an update call; each update stores a new ResponseData
     * instead of changing the old one.
     */
    private ResponseData responseData;

    @Override
    public JsonElement getPayloadAsJson() {
        if (responseData != null) {
            LOGGER.D().debugLog(Logger.T, "Getting the payload as Json.");
            return TypeParser.anyToJsonParser().apply(responseData.getResponse(), responseData.getCharacterEncoding());
        } else {
            return null;
        }
    }

    @Override
    public void updatePayloadAsJson(JsonElement updatedResponse) {
        // Keeps the previous encoding, or UTF-8 when no response exists yet.
        String characterEncoding = responseData != null ? responseData.getCharacterEncoding() : StandardCharsets.UTF_8.name();
        responseData = new ResponseData(updatedResponse, characterEncoding);
    }

    @Override
    public <T> T processAndUpdatePayload(String encoding, BiFunction<InputStream, String, T> conversionFunction) {
        LOGGER.D().debugLog(Logger.T, "Processing the custom BiFunction.");
        String finalEncoding =  StringUtils.isNotBlank(encoding) ? encoding : StandardCharsets.UTF_8.name();
        // With no response yet, the conversion function receives a null stream.
        InputStream responseAsStream = responseData != null ? TypeParser.getStreamParser().apply(responseData.getResponse(), finalEncoding) : null;
        T result = conversionFunction.apply(responseAsStream, finalEncoding);
        // The result is turned back into a stream and stored with the chosen encoding, for example
        // UTF-8 when encoding is blank; the caller still gets the unconverted result.
        InputStream finalResult = TypeParser.getStreamParser().apply(result, finalEncoding);
        responseData = new ResponseData(finalResult, finalEncoding);
        return result;
    }

    @Override
    public void write(OutputStream outputStream) {
        InputStream result = null;
        try {
            if (responseData != null) {
                result = TypeParser.getStreamParser().apply(responseData.getResponse(), responseData.getCharacterEncoding());
                IOUtils.copy(result, outputStream);
            } else {
                // No response data means there is nothing to write, so the call fails with
                // INCORRECT_CUSTOM_PRE_PROCESSOR and no cause.
                FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.INCORRECT_CUSTOM_PRE_PROCESSOR, null);
            }
        } catch (IOException e) {
            // A write IOException is only logged; the finally block closes the source stream
            // either way.
            LOGGER.E().errorLog(Logger.T, "Exception while writing to output stream", e);
        } finally {
            IOUtils.closeQuietly(result, null);
        }
    }

    @Override
    public void setMiddlewareResponse(ResponseData middlewareResponseData) {
        this.responseData = middlewareResponseData;
    }

    @Override
    public void write(PrintWriter printWriter) {
        // Requires response data to be set; it converts the body to text with the stored encoding
        // and writes it without flushing or closing the writer.
        String stringResponse = TypeParser.anyToStringParser().apply(responseData.getResponse(), responseData.getCharacterEncoding());
        printWriter.write(stringResponse);
    }
}
