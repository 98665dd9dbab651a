package com.solvavo.middleware.connectors.utility;

import com.wellato.mobilefabric.fendenor.Logger;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The pooled HTTP client the connectors share, made by {@link #initialize()} (or on first use).
 * Callers must not close it.
 */
public final class ConnectorUtils {

    private static final Logger LOGGER = Logger.getLogger(ConnectorUtils.class);

    private static CloseableHttpClient httpClient;

    private ConnectorUtils() {
    }

    public static synchronized void initialize() {
        if (httpClient == null) {
            httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager())
                    .useSystemProperties().build();
            LOGGER.D().debugLog(Logger.T, "Connector HTTP client created");
        }
    }

    public static synchronized CloseableHttpClient getHttpClient() {
        initialize();
        return httpClient;
    }
}
