/*
 * Each call builds a new client, runs one request and closes both the client and the response
 * before returning, so the returned Response holds only data copied out of them. One cookie store
 * serves both sides of the call: the request's cookies are put into it, and when asked, whatever
 * the call left in it is copied into the Response. An I/O failure is logged and rethrown
 * unchecked, naming the method and URI.
 */
package com.wellato.mobilefabric.util.restclient;

import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.HttpCustom;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Runs an {@link HttpCustom} request on an HTTP client set up from the request's own settings
 * (credentials, connection manager, user agent, cookies, proxy) and turns the answer into a
 * {@link Response}: its status and body, plus its headers and the cookies of the call when the
 * request asks for them.
 */
public class RestCallHelper {

    private static final Logger LOGGER = Logger.getLogger(RestCallHelper.class);

    public Response execute(final HttpCustom request) {
        final HttpClientBuilder clientBuilder = HttpClientBuilder.create();
        if (request.getCredentialsProvider() != null) {
            clientBuilder.setDefaultCredentialsProvider(request.getCredentialsProvider());
        }
        if (request.getConnectionManager() != null) {
            // With the manager marked shared, closing the client at the end of the call leaves the
            // connection manager open for other requests; otherwise it is shut down along with the
            // client.
            clientBuilder.setConnectionManager(request.getConnectionManager())
                    .setConnectionManagerShared(request.isConnectionManagerShared());
        }
        if (request.getUserAgent() != null) {
            clientBuilder.setUserAgent(request.getUserAgent());
        }
        // The store is made even when the request has no cookies, because the same store collects
        // cookies the server sets and is read back below.
        final BasicCookieStore cookieStore = new BasicCookieStore();
        if (request.getCookies() != null) {
            for (final Cookie cookie : request.getCookies()) {
                cookieStore.addCookie(cookie);
            }
        }
        clientBuilder.setDefaultCookieStore(cookieStore);
        request.addProxyDetailsToClientBuilder(clientBuilder);

        // adapt wraps the caller's context rather than copying it, so attributes set during the
        // call stay visible to the caller through its own context.
        final HttpClientContext context = request.getHttpContext() == null ? HttpClientContext.create()
                : HttpClientContext.adapt(request.getHttpContext());
        LOGGER.D().debugLog(Logger.T, "Executing {}", request);
        try (CloseableHttpClient client = clientBuilder.build();
                CloseableHttpResponse httpResponse = client.execute(request, context)) {
            final ResponseBuilder response = Response.status(httpResponse.getStatusLine().getStatusCode());
            if (httpResponse.getEntity() != null) {
                // The body is read fully into a string here because the response is closed when
                // the try block ends; an answer with no entity gives a Response with no entity.
                response.entity(EntityUtils.toString(httpResponse.getEntity(), StandardCharsets.UTF_8));
            }
            if (request.needHeadersInResponse()) {
                for (final Header header : httpResponse.getAllHeaders()) {
                    response.header(header.getName(), header.getValue());
                }
            }
            if (request.needCookiesInResponse()) {
                for (final Cookie cookie : cookieStore.getCookies()) {
                    // The comment is left null and max age is set to DEFAULT_MAX_AGE (-1), so the
                    // stored cookie's expiry date is not carried into the Response.
                    response.cookie(new NewCookie(cookie.getName(), cookie.getValue(), cookie.getPath(),
                            cookie.getDomain(), null, NewCookie.DEFAULT_MAX_AGE, cookie.isSecure()));
                }
            }
            return response.build();
        } catch (final IOException e) {
            // The log line prints the whole request through its toString, while the exception
            // message keeps to the method and URI.
            LOGGER.E().errorLog(Logger.T, "REST call failed: {}", request, e);
            throw new MobileFabricRuntimeException("REST call failed: " + request.getMethod() + " " + request.getURI(), e);
        }
    }
}
