package com.solvavo.middleware.connectors.utility;

import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Runs HTTP requests of the server on one pooled client, made by {@link #initialize()} (or on
 * first use) and closed by {@link #shutdown()}.
 */
public final class HttpMethodUtils {

    private static final Logger LOGGER = Logger.getLogger(HttpMethodUtils.class);

    private static CloseableHttpClient httpClient;

    private HttpMethodUtils() {
    }

    public static synchronized void initialize() {
        if (httpClient == null) {
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
                    .useSystemProperties().build();
            LOGGER.D().debugLog(Logger.T, "HTTP client created");
        }
    }

    public static synchronized void shutdown() throws IOException {
        if (httpClient != null) {
            httpClient.close();
            httpClient = null;
            LOGGER.D().debugLog(Logger.T, "HTTP client closed");
        }
    }

    /**
     * Runs the request, sending the cookies of the store and keeping the cookies the server sets
     * in it. The caller reads the response's entity.
     *
     * @param request the request; its entity carries its own character set
     * @param requestEncoding the character set the request was built with, for the log
     */
    public static HttpResponse executeHttpRequest(final HttpRequestBase request, final String requestEncoding,
            final CookieStore cookieStore) throws IOException {
        final HttpClientContext context = HttpClientContext.create();
        context.setCookieStore(cookieStore);
        LOGGER.D().debugLog(Logger.T, "{} {} ({})", request.getMethod(), request.getURI(), requestEncoding);
        return getHttpClient().execute(request, context);
    }

    private static synchronized CloseableHttpClient getHttpClient() {
        initialize();
        return httpClient;
    }
}
