package com.solvavo.middleware.utilities;

import com.google.gson.JsonElement;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.TypeParser;
import com.solvavo.middleware.api.processor.impl.InputData;
import com.solvavo.middleware.api.processor.impl.PayloadUnit;
import com.solvavo.middleware.exceptions.Opstatus;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang3.StringUtils;

/**
 * Parses a request body into InputData: a multipart body part by part, any other body as JSON.
 * Failures are raised as MobileFabricRuntimeException carrying HTTP 400.
 */
public final class MiddlewarePayloadParsingUtil {

    private static final Logger LOGGER = Logger.getLogger(MiddlewarePayloadParsingUtil.class);

    private static final String JSON_DATA = "jsondata";

    private MiddlewarePayloadParsingUtil() {
    }

    /**
     * A form field becomes a String unit and an uploaded file a FileItem unit, each under its
     * field name. Form fields are read in the request's character encoding, UTF-8 when it has none.
     */
    public static PayloadUnit createPayloadUnitFromFileItem(FileItem fileItem, HttpServletRequest request) {
        if (!fileItem.isFormField()) {
            return new PayloadUnit(fileItem.getFieldName(), fileItem, FileItem.class);
        }
        try {
            return new PayloadUnit(fileItem.getFieldName(), fileItem.getString(getEncoding(request)), String.class);
        } catch (IOException e) {
            throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
                    Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST, e);
        }
    }

    /**
     * Each part of a multipart body becomes a unit through the given function. Any other body is
     * parsed as JSON into the single unit "jsondata" (an empty body gives JSON null).
     */
    public static InputData processMiddlewarePayload(HttpServletRequest request,
            BiFunction<FileItem, HttpServletRequest, PayloadUnit> fileItemToPayloadUnitParser) {
        InputData inputData = new InputData();
        try {
            if (ServletFileUpload.isMultipartContent(request)) {
                LOGGER.D().debugLog(Logger.T, "Parsing the multipart request payload.");
                for (FileItem fileItem : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
                    TypeParser.updateInputDataWithPayloadUnitParser()
                            .accept(fileItemToPayloadUnitParser.apply(fileItem, request), inputData);
                }
            } else {
                LOGGER.D().debugLog(Logger.T, "Parsing the request payload as JSON.");
                JsonElement json = TypeParser.anyToJsonParser().apply(request.getInputStream(), getEncoding(request));
                inputData.addPayloadUnit(JSON_DATA, new PayloadUnit(JSON_DATA, json, JsonElement.class));
            }
        } catch (IOException | FileUploadException e) {
            throw new MobileFabricRuntimeException(Opstatus.INPUT_PARSING_ERROR.getMessage(),
                    Opstatus.INPUT_PARSING_ERROR.getCodeAsString(), HttpServletResponse.SC_BAD_REQUEST, e);
        }
        return inputData;
    }

    private static String getEncoding(HttpServletRequest request) {
        return StringUtils.defaultIfBlank(request.getCharacterEncoding(), StandardCharsets.UTF_8.name());
    }
}
