package com.solvavo.middleware.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.impl.InputData;
import com.solvavo.middleware.api.processor.impl.PayloadUnit;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.MiddlewarePayloadParsingUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * Conversion functions between payload forms; failures are raised as MobileFabricRuntimeException
 * carrying HTTP 400.
 */
public final class TypeParser {
    private static final Logger LOGGER = Logger.getLogger(TypeParser.class);

    /**
     * Accepts BufferedHttpEntity, InputStream, String or JsonElement. Any other type, including
     * null, is rejected as an invalid payload. An unknown charset name surfaces as
     * INPUT_PARSING_ERROR.
     */
    public static <T> BiFunction<T, String, InputStream> getStreamParser() {
        return (input, charset) -> {
            try {
                if (input instanceof BufferedHttpEntity) {
                    LOGGER.D().debugLog(Logger.T, "Converting BufferedHttpEntity to InputStream.");
                    return ((BufferedHttpEntity) input).getContent();
                } else if (input instanceof InputStream) {
                    LOGGER.D().debugLog(Logger.T, "Converting InputStream to InputStream.");
                    // The stream is returned as is, not copied, so the caller reads from its
                    // current position.
                    return (InputStream) input;
                } else if (input instanceof String || input instanceof JsonElement) {
                    LOGGER.D().debugLog(Logger.T, "Converting String/JsonElement to InputStream.");
                    // For a JsonElement, toString gives its JSON text, which is encoded with the
                    // given charset.
                    return new ByteArrayInputStream(input.toString().getBytes(charset));
                } else {
                    throw new MobileFabricRuntimeException(Opstatus.INVALID_INPUT_PAYLOAD.getMessage(),
                            Opstatus.INVALID_INPUT_PAYLOAD.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST);
                }
            } catch (IOException e) {
                throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
                        Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST, e);
            }
        };
    }

    /**
     * Streams are read with the charset; anything else is parsed from its toString text. Any
     * failure, including null input, becomes INVALID_INPUT_PAYLOAD.
     */
    public static <T> BiFunction<T, String, JsonElement> anyToJsonParser() {
        return (any, charset) -> {
            try {
                if (any instanceof InputStream) {
                    return JsonParser.parseReader(new InputStreamReader((InputStream) any, charset));
                } else {
                    return JsonParser.parseString(any.toString());
                }
            } catch (Exception e) {
                throw new MobileFabricRuntimeException(Opstatus.INVALID_INPUT_PAYLOAD.getMessage(),
                        Opstatus.INVALID_INPUT_PAYLOAD.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST);
            }
        };
    }

    /**
     * Streams are read fully with the charset, JsonElements are serialized by Gson, and other
     * values use toString. Null input fails with INPUT_PARSING_ERROR.
     */
    public static <T> BiFunction<T, String, String> anyToStringParser() {
        return (any, charset) -> {
            try {
                if (any instanceof InputStream) {
                    LOGGER.D().debugLog(Logger.T, "Converting stream to string");
                    return IOUtils.toString((InputStream) any, charset);
                } else if (any instanceof JsonElement) {
                    LOGGER.D().debugLog(Logger.T, "Converting JsonElement to string");
                    return new Gson().toJson(any);
                } else {
                    return any.toString();
                }
            } catch (Exception e) {
                throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
                        Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST, e);
            }
        };
    }

    public static BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser() {
        return MiddlewarePayloadParsingUtil::createPayloadUnitFromFileItem;
    }

    /**
     * Each unit is stored in the input data under the unit's own key.
     */
    public static BiConsumer<PayloadUnit, InputData> updateInputDataWithPayloadUnitParser() {
        return (payloadUnit, inputData) -> inputData.addPayloadUnit(payloadUnit.getKey(), payloadUnit);
    }

    /* default parser */
    public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser() {
        // Uses the standard FileItem conversion for uploaded parts.
        return httpRequestToInputDataParser(fileItemToPayloadUnitParser());
    }

    /**
     * Callers can replace how each uploaded FileItem becomes a PayloadUnit; the request parsing
     * itself stays in MiddlewarePayloadParsingUtil.
     */
    public static Function<HttpServletRequest, InputData> httpRequestToInputDataParser(
            BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser) {
        return httpRequest -> MiddlewarePayloadParsingUtil.processMiddlewarePayload(httpRequest,
                fileItemToPayloadUnitParser);
    }

    private TypeParser() {
        /* Utility class. */
    }
}
