/*
 * Shared HTTP plumbing for the REST calls, built on Apache HttpClient. getResponse adds the auth
 * and request-id headers and creates a new client per request from the proxy settings in
 * InstanceInfo. It wraps the response so that closing it also closes that client, so callers must
 * close every response they get. getContentOnSuccess and getContentOnSuccessForError build on it,
 * returning the body or a status map, and close the response in a finally block. getStatus and
 * getContent are small readers used here and by the other helpers.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.InstanceInfo;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.BasicHttpContext;
import org.springframework.http.HttpStatus;

public final class RestHelper {
    private final static Log LOG = LogFactory.getLog(RestHelper.class);

    private static final String X_KONY_REQUESTID = "X-Voltmx-RequestId"; //$NON-NLS-1$
    private static final String X_KONY_AUTHORIZATION = "X-Voltmx-Authorization"; //$NON-NLS-1$

    /**
     * A proxy is used only when the host is non-empty and the port is not -1. Any other port value
     * is passed to HttpHost as is. Credentials are registered only when a username is given, and
     * only for that proxy host and port.
     */
    public static CloseableHttpClient createHttpClient(final String proxyHost, final int proxyPort,
            final String proxyUsername, final String proxyPassword) {
        if (StringUtils.isEmpty(proxyHost) || (proxyPort == -1)) {
            return HttpClients.createDefault();
        }

        final HttpClientBuilder builder = HttpClientBuilder.create();
        final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        builder.setProxy(proxy);
        if (StringUtils.isNotEmpty(proxyUsername)) {
            final Credentials credentials = new UsernamePasswordCredentials(proxyUsername, proxyPassword);
            final AuthScope authScope = new AuthScope(proxyHost, proxyPort);
            final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(authScope, credentials);
            builder.setDefaultCredentialsProvider(credentialsProvider);
        }

        return builder.build();
    }

    /**
     * Blank headers are skipped, so no empty auth or request-id header is sent. Because a client
     * is built per call, proxy settings read from InstanceInfo apply from the next request on.
     */
    public static CloseableHttpResponse getResponse(final HttpRequestBase request, final String authToken,
            final String requestId) throws IOException {
        if (!StringUtils.isBlank(authToken)) {
            request.addHeader(X_KONY_AUTHORIZATION, authToken);
        }
        if (!StringUtils.isBlank(requestId)) {
            request.addHeader(X_KONY_REQUESTID, requestId);
        }
        final CloseableHttpClient restClient = createHttpClient(InstanceInfo.getProxyHost(),
            InstanceInfo.getProxyPort(), InstanceInfo.getProxyUsername(), InstanceInfo.getProxyPassword());
        try {
            // On success the client stays open until the caller closes the returned proxy
            // response.
            return closeClientWithResponse(restClient.execute(request, new BasicHttpContext()), restClient);
        } catch (final IOException e) {
            // No response is returned on failure, so close the httpClient here
            IOUtils.closeQuietly(restClient, null);
            throw e;
        }
    }

    /**
     * Any 2xx code counts as success; a 204 with no entity returns "". On failure the message
     * includes the body and the status code. An IOException is wrapped in MobileFabricException
     * without a status code.
     */
    public static String getContentOnSuccess(final HttpRequestBase request, final String authToken,
            final String requestId, final String callDescription) throws MobileFabricException {
        CloseableHttpResponse httpResponse = null;
        try {
            // The header is added to the caller's request object itself, not to a copy.
            request.addHeader("Accept", "application/json"); //$NON-NLS-1$

            httpResponse = getResponse(request, authToken, requestId);
            final int statusCode = getStatus(httpResponse);
            if (!isHttpSuccess(statusCode)) {
                throw new MobileFabricException(
                    "HTTP " + request.getMethod() + " on " + request.getURI() + " failed for [" + callDescription +
                        "] with status " + statusCode + ". Details - " + getContent(httpResponse), statusCode);
            }
            final String content =  getContent(httpResponse);
            LOG.debug("HTTP " + request.getMethod() + " on " + request.getURI() + " returned: " + content);
            return content;
        } catch (final IOException e) {
            throw new MobileFabricException("HTTP " + request.getMethod() + " on " + request.getURI() + " failed for " +
                callDescription + ". Details - " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(httpResponse, null);
        }
    }

    /**
     * Unlike getContentOnSuccess, a non-200 status is not an error here. The map always holds
     * "statusCode" and holds "content" only for exactly 200, so a 201 yields a map without
     * content. Every exception, including runtime ones, is wrapped in MobileFabricException.
     */
    public static Map<String, String> getContentOnSuccessForError(final HttpRequestBase request, final String authToken,
            final String requestId, final String callDescription) throws MobileFabricException {

        CloseableHttpResponse httpResponse = null;
        Map<String, String> statusMap = new HashMap<String, String>();
        try {
            request.addHeader("Accept", "application/json"); //$NON-NLS-1$

            httpResponse = getResponse(request, authToken, requestId);
            final int statusCode = getStatus(httpResponse);
            statusMap.put("statusCode", Integer.toString(statusCode)); //$NON-NLS-1$

            if (statusCode == HttpStatus.OK.value()) {
                final String content = getContent(httpResponse);
                LOG.debug("HTTP " + request.getMethod() + " on " + request.getURI() + " returned: " + content);
                statusMap.put("content", content); //$NON-NLS-1$
            }
            return statusMap;
        } catch (final Exception e) {
            throw new MobileFabricException("HTTP " + request.getMethod() + " on " + request.getURI() + " failed for " +
                callDescription + ". Details - " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(httpResponse, null);
        }
    }    
    
    public static int getStatus(final HttpResponse httpResponse) {
        return httpResponse.getStatusLine().getStatusCode();
    }

    /**
     * Returns "" both when there is no entity and when reading fails, so callers cannot tell an
     * empty body from an unreadable one. Read errors are only logged as warnings. The body is
     * always decoded as UTF-8.
     */
    public static String getContent(final HttpResponse httpResponse) throws IOException {
        final HttpEntity entity = httpResponse.getEntity();
        if (entity != null) {
            InputStream contentStream = null;
            try {
                contentStream = entity.getContent();
                return IOUtils.toString(contentStream, "UTF-8"); //$NON-NLS-1$
            } catch (final Exception e) {
                LOG.warn("Error getting content of the entity", e);
            } finally {
                IOUtils.closeQuietly(contentStream, null);
            }
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Builds a dynamic proxy implementing CloseableHttpResponse that forwards each call to the
     * real response. A call to close also closes the client in the finally block, so the client is
     * released even if closing the response throws. Unwrapping InvocationTargetException rethrows
     * the real exception instead of the reflection wrapper.
     */
    private static CloseableHttpResponse closeClientWithResponse(final CloseableHttpResponse response,
            final CloseableHttpClient client) {
        return (CloseableHttpResponse) Proxy.newProxyInstance(CloseableHttpResponse.class.getClassLoader(),
            new Class<?>[] {CloseableHttpResponse.class}, (target, method, args) -> {
                try {
                    return method.invoke(response, args);
                } catch (final InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    if ("close".equals(method.getName())) { //$NON-NLS-1$
                        IOUtils.closeQuietly(client, null);
                    }
                }
            });
    }

    /**
     * Integer division keeps only the hundreds digit. For example, 204/100 = 2 counts as success,
     * while 301/100 = 3 does not.
     */
    private static boolean isHttpSuccess(final int statusCode) {
        return (statusCode / 100) == 2;
    }

    private RestHelper() {
        // private to avoid instantiation of this static helper class
    }
}
