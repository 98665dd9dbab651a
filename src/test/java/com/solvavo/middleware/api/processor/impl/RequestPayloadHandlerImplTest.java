/*
 * Tests how request bodies are parsed according to their content type. A JSON body comes back as
 * the same JSON, and a multipart body comes back as an object keyed by field name. A malformed
 * JSON body fails with the invalid-payload status. Each handler is built over a fresh mock POST
 * request with the given content type and UTF-8 body.
 */
package com.solvavo.middleware.api.processor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.exceptions.Opstatus;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class RequestPayloadHandlerImplTest {

    private static RequestPayloadHandlerImpl handler(String contentType, String body) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/services/orders");
        request.setContentType(contentType);
        request.setContent(body.getBytes(StandardCharsets.UTF_8));
        return new RequestPayloadHandlerImpl(request, new RequestPayload());
    }

    @Test
    void parsesJsonRequest() {
        RequestPayloadHandlerImpl handler = handler("application/json", "{\"orderId\":\"o-1\",\"items\":[1,2]}");

        // Compares parsed trees, so whitespace and key order do not affect the result.
        assertEquals(JsonParser.parseString("{\"orderId\":\"o-1\",\"items\":[1,2]}"), handler.getPayloadAsJson());
    }

    @Test
    void parsesMultipartRequest() {
        // The boundary b1 matches the content type; the body holds a plain field and a text file
        // part.
        String body = "--b1\r\nContent-Disposition: form-data; name=\"orderId\"\r\n\r\no-1\r\n"
                + "--b1\r\nContent-Disposition: form-data; name=\"invoice\"; filename=\"invoice.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\ntotal 12\r\n--b1--\r\n";

        // By default a file part shows as its file name; custom code can read the part itself.
        assertEquals(JsonParser.parseString("{\"orderId\":\"o-1\",\"invoice\":\"invoice.txt\"}"),
                handler("multipart/form-data; boundary=b1", body).getPayloadAsJson());
        // The custom processor maps each part to its field name and its content, so the file part
        // gives its text instead of its file name.
        InputData read = handler("multipart/form-data; boundary=b1", body)
                .processInputPayload((FileItem item, HttpServletRequest request) -> new PayloadUnit(item.getFieldName(), item.getString(), String.class));
        assertEquals(JsonParser.parseString("{\"orderId\":\"o-1\",\"invoice\":\"total 12\"}"), read.getPayloadAsJson());
    }

    @Test
    void malformedJsonIsInvalidPayload() {
        // The body ends after a key, so parsing cannot complete.
        RequestPayloadHandlerImpl handler = handler("application/json", "{\"orderId\":");

        MobileFabricRuntimeException e = assertThrows(MobileFabricRuntimeException.class, handler::getPayloadAsJson);
        // The exception carries the opstatus message rather than the parser's message.
        assertEquals(Opstatus.INVALID_INPUT_PAYLOAD.getMessage(), e.getMessage());
    }
}
