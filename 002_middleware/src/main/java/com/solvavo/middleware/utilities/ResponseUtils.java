package com.solvavo.middleware.utilities;

import com.google.gson.JsonParser;
import com.wellato.mobilefabric.util.CompressDecompressUtil;
import com.solvavo.middleware.config.ConfigProperty;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;

/**
 * Helpers for writing responses.
 */
public final class ResponseUtils {

    private ResponseUtils() {
    }

    /**
     * Sets the headers an administrator configured, given as a JSON object of header names to
     * values, for example {@code {"X-Frame-Options":"DENY"}}. A blank setting sets nothing.
     */
    public static void setUserConfiguredResponseHeaders(final HttpServletResponse response,
            final ConfigProperty<String> headersProperty) {
        final String headers = headersProperty.getFromConfig();
        if (StringUtils.isBlank(headers)) {
            return;
        }
        JsonParser.parseString(headers).getAsJsonObject().entrySet()
                .forEach(header -> response.setHeader(header.getKey(), header.getValue().getAsString()));
    }

    /**
     * @return the gzip content unpacked
     */
    public static byte[] decompressGZIPContent(final byte[] content) {
        return CompressDecompressUtil.decompress(content);
    }

    /**
     * @return the content of an HTTP entity, the stream itself, or else the object's text in UTF-8
     */
    public static InputStream getStreamData(final Object data) throws IOException {
        if (data instanceof HttpEntity) {
            return ((HttpEntity) data).getContent();
        }
        if (data instanceof InputStream) {
            return (InputStream) data;
        }
        return new ByteArrayInputStream(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
    }
}
