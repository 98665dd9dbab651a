/*
 * Factory of small conversion functions for request and response bodies. The stream, JSON and
 * string converters each take a value plus a character encoding name. The HTTP helpers turn a
 * servlet request into InputData by converting file items into PayloadUnits. The stream parser
 * throws MobileFabricRuntimeException on unsupported input or I/O failure, whereas the JSON and
 * string parsers log the error and return null, so their callers must check for null.
 */
package com.solvavo.middleware.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.api.processor.impl.InputData;
import com.solvavo.middleware.api.processor.impl.PayloadUnit;
import com.solvavo.middleware.utilities.MiddlewarePayloadParsingUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TypeParser {
    private static final Logger LOGGER = LogManager.getLogger(TypeParser.class);

    /**
     * Returns a buffered entity's content, passes an InputStream through unchanged, and encodes a
     * String or JsonElement from its toString text with the given charset. For example, a
     * JsonObject becomes the bytes of its compact JSON text.
     */
    public static <T> BiFunction<T, String, InputStream> getStreamParser() {
        return (input, encoding) -> {
            try {
                if (input instanceof BufferedHttpEntity) {
                    LOGGER.debug("Converting BufferedHttpEntity to InputStream.");
                    return ((BufferedHttpEntity) input).getContent();
                } else if (input instanceof InputStream) {
                    LOGGER.debug("Converting InputStream to InputStream.");
                    return (InputStream) input;
                } else if (input instanceof String || input instanceof JsonElement) {
                    LOGGER.debug("Converting String/JsonElement to InputStream.");
                    // An unknown encoding name raises UnsupportedEncodingException, an
                    // IOException, which the catch below rewraps.
                    return new ByteArrayInputStream(input.toString().getBytes(encoding));
                } else {
                    // A null input also lands here, since instanceof is false for null.
                    throw new MobileFabricRuntimeException("Invalid input to stream parser");
                }
            } catch (IOException e) {
                throw new MobileFabricRuntimeException("Error occured while extracting the content", e);
            }
        };
    }

    /**
     * Streams are read with the given encoding; anything else is parsed from its toString text.
     * Any failure, including a null input or malformed JSON, is logged and yields null instead of
     * an exception.
     */
    public static <T> BiFunction<T, String, JsonElement> anyToJsonParser() {
        return (any, encoding) -> {
            try {
                if (any instanceof InputStream) {
                    return new JsonParser().parse(new InputStreamReader((InputStream) any, encoding));
                } else {
                    return new JsonParser().parse(any.toString());
                }
            } catch (Exception e) {
                LOGGER.error("Exception while parsing stream to json", e);
                return null;
            }
        };
    }

    /**
     * Reads a stream fully with the given encoding, serialises a JsonElement with Gson and
     * otherwise uses toString. Errors from any branch fall through to the final null return.
     */
    public static <T> BiFunction<T, String, String> anyToStringParser() {
        return (any, encoding) -> {
            try {
                if (any instanceof InputStream) {
                    LOGGER.debug("Converting stream to string");
                    return IOUtils.toString((InputStream) any, encoding);
                } else if (any instanceof JsonElement) {
                    LOGGER.debug("Converting JsonElement to string");
                    return new Gson().toJson(any);
                } else {
                    return any.toString();
                }
            } catch (IOException e) {
                LOGGER.error("I/O Error while reading the input data", e);
            } catch (Exception e) {
                LOGGER.error("Error while reading the input data", e);
            }
            return null;
        };
    }

    /**
     * Method reference to the shared utility's file-item conversion, which is also the default for
     * httpRequestToInputDataParser.
     */
    public static BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser() {
        return MiddlewarePayloadParsingUtil::createPayloadUnitFromFileItem;
    }

    public static BiConsumer<PayloadUnit, InputData> updateInputDataWithPayloadUnitParser() {
        // Stores the unit in InputData under the key the unit reports for itself.
        return (payloadUnit, inputData) -> inputData.addPayloadUnit(payloadUnit.getKey(), payloadUnit);
    }

    /**
     * Default variant; the overload below lets callers plug in a different file-item conversion.
     */
    public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser() {
        return httpRequestToInputDataParser(fileItemToPayloadUnitParser());
    }

    public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser(BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser) {
        // Nothing is parsed until the returned function is applied to a request.
        return request -> MiddlewarePayloadParsingUtil.processMiddlewarePayload(request, fileItemToPayloadUnitParser);
    }

    private TypeParser() {
    }
}
