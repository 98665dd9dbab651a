/*
 * Wraps request text in an HttpClient entity encoded as UTF-8, so the bytes sent do not depend on
 * the platform's default charset.
 */
package com.wellato.mobilefabric.util.restclient;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public final class HttpEntityBuilder {

    private HttpEntityBuilder() {
    }

    /**
     * The payload as a UTF-8 entity.
     */
    public static HttpEntity stringEntity(final String payload) {
        return new StringEntity(payload, StandardCharsets.UTF_8);
    }
}
