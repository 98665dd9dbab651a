package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogManager;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.restclient.CredentialsProviderFactory;
import com.wellato.mobilefabric.util.restclient.HttpEntityBuilder;
import com.wellato.mobilefabric.util.restclient.RestCallHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.annotation.Contract;
import org.apache.http.annotation.ThreadingBehavior;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.Level;

/**
 * A {@link HttpEntityEnclosingRequestBase} that allows custom HTTP methods.
 *
 */
@Contract(threading = ThreadingBehavior.UNSAFE)
public class HttpCustom extends HttpEntityEnclosingRequestBase {

    private static final Logger LOGGER = Logger.getLogger(HttpCustom.class);
    /**
     * Shared by all instances; it only picks the random sub id appended to the request id header.
     */
    private static final Random RANDOM = new Random();

    private final String method;
    private final RestCallHelper restCallHelper;
    private boolean cookiesInResponse;
    private boolean headersInResponse;
    private CredentialsProvider credentialsProvider;
    private HttpContext httpContext;
    private HttpClientConnectionManager connManager;
    private boolean connectionManagerShared;
    private String userAgent;
    /**
     * At least one try always happens, because execute checks this limit only after the first
     * call.
     */
    private int maxTriesForTimeout = 1;
    private List<Cookie> cookies;

    /**
     * Creates a new instance of the given HTTP method.
     *
     * @param method
     *            Name of the method. Cannot be null or empty.
     * @param restCallHelper
     *            Helper that executes the call. Cannot be null.
     */
    protected HttpCustom(final String method, final RestCallHelper restCallHelper) {

        if (StringUtils.isBlank(method)) {
            throw new IllegalArgumentException("method name cannot be null or empty.");
        }

        if (restCallHelper == null) {
            throw new IllegalArgumentException("restCallHelper cannot be null.");
        }

        this.method = method;
        this.restCallHelper = restCallHelper;

        // These two headers are added at construction, so every request carries them before any
        // builder method adds more.
        addKonyRequestId();
        addKonyLogLevel();
    }

    @Override
    public String getMethod() {
        return this.method;
    }

    @Override
    public String toString() {

        String debugInfo = StringUtils.EMPTY;
        if (LOGGER.D().isDebugEnabled()) {
            try {

                // The entity is read only when debug logging is on; any failure while reading
                // headers or entity leaves the debug part empty.
                debugInfo = String.format("%s, Entity: '%s'",
                        Arrays.toString(getAllHeaders()),
                        getEntity() == null ? StringUtils.EMPTY : EntityUtils.toString(getEntity()));
            } catch (final Exception e) {
                // suppress
            }
        }

        return String.format("%s %s %s", getMethod(), getURI(), debugInfo);
    }

    /**
     * Executes the current REST call and returns the corresponding {@link Response}. The call itself is performed by
     * the {@link RestCallHelper}; it is retried on timeouts up to the configured number of tries.
     *
     * @return The {@link Response} from the REST call.
     */
    public Response execute() {

        // Example: with 3 tries and statuses 504, 504, 200 the helper is called three times,
        // logging "Retrying (2 of 3)" and "(3 of 3)".
        int numTries = 0;
        Response response;
        do {
            // The counter is raised before the check, so zero or negative limits still give
            // exactly one try.
            numTries++;

            if (numTries > 1) {
                LOGGER.I().infoLog(Logger.T, "Retrying ({} of {}) {}", numTries, maxTriesForTimeout, this);
            }

            // Only 504 and 408 trigger another try; after the last try its response is returned
            // even if it is still a timeout.
            response = restCallHelper.execute(this);
        } while (numTries < maxTriesForTimeout && isTimeout(response.getStatus()));

        return response;
    }

    /**
     * Sets the default {@link HttpContext} to be used in the execution of the HTTP call
     *
     * @param requestHttpContext
     *            The {@link HttpContext} to use
     */
    public HttpCustom withHttpContext(final HttpContext requestHttpContext) {

        this.httpContext = requestHttpContext;
        return this;
    }

    /**
     * Sets the target URL for this REST call
     *
     * @param url
     *            The target URL
     */
    public HttpCustom withURL(final String url) {

        // Replaces the whole URI, including query parameters added earlier, so call this before
        // the query parameter methods.
        setURI(URI.create(url));
        return this;
    }

    /**
     * Sets the payload to the REST call based on the given {@link HttpEntity}
     *
     * @param entity
     *            {@link HttpEntity} that contains the payload of the REST call
     */
    public HttpCustom withEntity(final HttpEntity entity) {

        setEntity(entity);
        return this;
    }

    /**
     * Sets a JSON {@link String} as the payload of the REST call and sets the {@code Content-Type} header to
     * {@code application/json}
     *
     * @param payload
     *            The JSON payload
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withJsonPayload(final String payload) {

        // The header is added, not replaced, so calling this after withContentTypeHeader leaves
        // two Content-Type headers.
        return withEntity(HttpEntityBuilder.stringEntity(payload)).withContentTypeHeader("application/json");
    }

    /**
     * Adds an "{@code n=v}" entry in the query string of the target URL. The value is properly URL escaped.
     *
     * @param name
     *            Name of the query parameter
     * @param value
     *            Value of the query parameter
     */
    public HttpCustom withQueryParameter(final String name, final String value) {

        // Appends to the current URI; a name already present gains a second entry rather than
        // being overwritten.
        buildUrl(Arrays.<NameValuePair> asList(new BasicNameValuePair(name, value)));
        return this;
    }

    /**
     * Adds multiple query parameter entries in the query string of the target URL. The value is properly URL escaped.
     * Leaves the original URI unchanged if queryParamsMap is null or size is 0.
     *
     * @param queryParamsMap
     *            Map with key as query parameter name, and value as query parameter value.
     */
    public HttpCustom withQueryParameters(final Map<String, String> queryParamsMap) {

        // Parameters are appended in the map's iteration order.
        if (queryParamsMap == null || queryParamsMap.size() == 0) {
            return this;
        }

        final List<NameValuePair> queryParamPairs = new LinkedList<>();
        for (final Map.Entry<String, String> entry : queryParamsMap.entrySet()) {
            queryParamPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        buildUrl(queryParamPairs);
        return this;
    }

    /**
     * Adds multiple query parameter entries with same key but different values in the query string of the target URL.
     * The value is properly URL escaped. Leaves the original URI unchanged if queryParamsMap is null or size is 0.
     *
     * @param queryParamsMap
     *            Map with key as query parameter name, and list of values as query parameter values.
     */
    public HttpCustom withMultipleKeyQueryParameters(final Map<String, List<String>> queryParamsMap) {
        if (queryParamsMap == null || queryParamsMap.size() == 0) {
            return this;
        }

        final List<NameValuePair> queryParamPairs = new LinkedList<>();
        for (Map.Entry<String, List<String>> entry : queryParamsMap.entrySet()) {
            List<String> values = entry.getValue();
            // An empty value list adds nothing for that key; each value becomes its own name=value
            // entry.
            for (String value : values) {
                queryParamPairs.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }

        buildUrl(queryParamPairs);
        return this;
    }

    /**
     * Sets the Authorization header of the REST call
     *
     * @param authToken
     *            The authorization token
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withAuthorizationHeader(final String authToken) {

        // Both headers get the same token. Each call adds another pair, so calling twice sends
        // duplicates.
        addHeader("Authorization", authToken);
        addHeader("X-Voltmx-Authorization", authToken);
        return this;
    }

    /**
     * Sets the specified value as the Accept header of the REST call
     *
     * @param acceptType
     *            The content type to specify in the Accept header
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withAcceptHeader(final String acceptType) {

        addHeader("Accept", acceptType);
        return this;
    }

    /**
     * Sets the specified value as the Content-Type header of the REST call
     *
     * @param contentType
     *            The content type to specify in the Content-Type header
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withContentTypeHeader(final String contentType) {

        addHeader("Content-Type", contentType);
        return this;
    }

    /**
     * Adds a header with the given name and value to the REST call.
     *
     * @param name
     *            Name of the header
     * @param value
     *            Value of the header
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withAdditionalHeader(final String name, final String value) {

        addHeader(name, value);
        return this;
    }

    /**
     * Adds the entries in the given {@link Map} as the headers of the REST call.
     *
     * @param headersMap
     *            {@link Map} with headers to be set
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withAdditionalHeaders(final Map<String, String> headersMap) {

        if (headersMap != null) {
            for (final Map.Entry<String, String> entry : headersMap.entrySet()) {
                addHeader(entry.getKey(), entry.getValue());
            }
        }

        return this;
    }

    /**
     * Sets the credentials that need to be used for basic authentication for this request.
     *
     * @param userName
     *            Username for basic authentication.
     * @param password
     *            Password for basic authentication.
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withBasicAuthentication(final String userName, final String password) {

        // A null or empty user name leaves the credentials and token headers untouched.
        if (StringUtils.isNotEmpty(userName)) {
            credentialsProvider = CredentialsProviderFactory.createBasicAuthenticationCreds(userName, password);
            // Token headers are dropped so the request authenticates only through the credentials
            // provider; calling withAuthorizationHeader afterwards adds them again.
            removeHeaders("Authorization");
            removeHeaders("X-Voltmx-Authorization");
        }

        return this;
    }

    /**
     * Set whether to get cookies in the call response or not.
     *
     * @param needCookiesInResponse
     *            Flag to set whether to get cookies or not in the call response
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withCookiesInResponse(final boolean needCookiesInResponse) {
        cookiesInResponse = needCookiesInResponse;
        return this;
    }

    /**
     * Set whether to get headers in the call response or not.
     *
     * @param needHeadersInResponse
     *            Flag to set whether to get headers or not in the call response
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withHeadersInResponse(final boolean needHeadersInResponse) {
        headersInResponse = needHeadersInResponse;
        return this;
    }

    /**
     * Set the number of times to retry the request in case of timeouts (504 Gateway Timeout or 408 Request Timeout).
     *
     * @param numTries
     *            Number of times to retry the request. A value of 1 indicates no retry (only 1 try)
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withTriesForTimeout(final int numTries) {

        this.maxTriesForTimeout = numTries;
        return this;
    }

    /**
     * Adds any proxy detail to the {@link HttpClientBuilder}. Sub-classes can override this method if necessary.
     *
     * @param clientBuilder
     *            {@link HttpClientBuilder} to which proxy details need to be added to.
     */
    public void addProxyDetailsToClientBuilder(final HttpClientBuilder clientBuilder) {
        // Do nothing by default.
    }

    /**
     * Sets the protocol version to be used for the HTTP request
     */
    public HttpCustom withProtocolVersion(final int majorVersion, final int minorVersion) {

        setProtocolVersion(new HttpVersion(majorVersion, minorVersion));
        return this;
    }

    /**
     * Sets whether HTTP redirection are enabled.
     * 
     * @return This {@link HttpCustom} object.
     */
    public HttpCustom withRedirectsEnabled(final boolean redirectsEnabled) {

        // Starts from the current config so other settings survive and only the redirect flag
        // changes.
        final RequestConfig baseConfig = getRequestConfig();
        final RequestConfig config = RequestConfig.copy(baseConfig == null ? RequestConfig.DEFAULT : baseConfig)
                .setRedirectsEnabled(redirectsEnabled)
                .build();
        setConfig(config);

        return this;
    }

    /**
     * Sets the connection manager to be used for the HTTP request
     */
    public HttpCustom withConnectionManager(final HttpClientConnectionManager connectionManager) {

        this.connManager = connectionManager;
        return this;
    }

    /**
     * Sets whether the connection manager associated with this request should be re-used. If so, it won't be shutdown
     * after the request execution.
     */
    public HttpCustom withConnectionManagerShared(final boolean isSharedConnectionManager) {

        this.connectionManagerShared = isSharedConnectionManager;
        return this;
    }

    /**
     * Sets the user agent to be used for the HTTP request.
     */
    public HttpCustom withUserAgent(final String requestUserAgent) {

        this.userAgent = requestUserAgent;
        return this;
    }

    /**
     * Sets the cookies that should be set in the HTTP request.
     */
    public HttpCustom withCookies(final List<Cookie> cookiesToSet) {

        this.cookies = cookiesToSet;
        return this;
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    public void setCredentialsProvider(final CredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public boolean needCookiesInResponse() {
        return this.cookiesInResponse;
    }


    public boolean needHeadersInResponse() {
        return this.headersInResponse;
    }

    public HttpContext getHttpContext() {
        return this.httpContext;
    }

    public HttpClientConnectionManager getConnectionManager() {
        return this.connManager;
    }

    public boolean isConnectionManagerShared() {
        return this.connectionManagerShared;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    public List<Cookie> getCookies() {
        return this.cookies;
    }

    /**
     * Base config for withRedirectsEnabled; subclasses can override it to supply their own.
     */
    protected RequestConfig getRequestConfig() {
        return getConfig();
    }

    /**
     * Adds the X-Voltmx-RequestId header to this request. If a request id is set in the {@link DiagnosticContext}, it
     * is used to set the header value; if not, a random UUID is generated, stored in the {@link DiagnosticContext} and
     * used.
     */
    private void addKonyRequestId() {

        // A request id already in the diagnostic context is reused, so calls made while that id is
        // set share it.
        String requestId = DiagnosticContext.getRequestId();
        if (StringUtils.isBlank(requestId)) {
            // This means the request id is missing in the diagnostic context.
            LOGGER.D().debugLog(Logger.T, "Empty X-Voltmx-RequestId, generating a random id");
            requestId = UUID.randomUUID().toString();
            // Stored back so later requests made while this context is in effect reuse the
            // generated id.
            DiagnosticContext.setRequestId(requestId);
        }

        // The header value is the shared id plus a random suffix, so each backend call differs
        // while the prefix stays the same.
        addHeader("X-Voltmx-RequestId", getBackendRequestId(requestId));
    } // addKonyRequestId()

    private void addKonyLogLevel() {

        final Level logLevelOverride = DynamicLogManager.getThreadContextLevel("KONY_LOGFILTER_LOG_LEVEL_OVERRIDE");

        // The header is sent only when an override is active, meaning it is neither OFF nor the
        // default off level.
        if (logLevelOverride != Level.OFF && logLevelOverride != LogLevelConstants.KONY_DEFAULT_OFF_LEVEL) {
            addHeader("X-Voltmx-Log-Level-Override", logLevelOverride.toString());
        }
    }

    /**
     * Builds the URL with given query parameters.
     */
    private void buildUrl(final List<NameValuePair> queryParamPairs) {
        URIBuilder uriBuilder;
        try {
            // Starts from the current URI, so the URL must already be set.
            uriBuilder = new URIBuilder(getURI());
            uriBuilder.addParameters(queryParamPairs);
            setURI(uriBuilder.build());
        } catch (URISyntaxException e) {
            LOGGER.E().errorLog(Logger.T, "Invalid Query Parameters are passed.");
            // The cause is not attached; only the fixed message reaches the caller.
            throw new RuntimeException("Invalid Query Parameters are passed.");
        }
    }

    /**
     * Returns the request id value to be passed to the backend: the given request id with a random sub id appended.
     *
     * @param requestId
     *            The request id of the current request.
     * @return Request id value to be passed to the backend.
     */
    private String getBackendRequestId(final String requestId) {

        // Integer between 0 (inclusive) and maxId (exclusive)
        final int maxId = 100;
        // Example: request id "R" yields "R;0" up to "R;99".
        final int backendRequestId = RANDOM.nextInt(maxId);
        return requestId + ";" + backendRequestId;
    }

    /**
     * Both timeout statuses are retryable in execute; every other status ends the loop.
     */
    private static boolean isTimeout(final int statusCode) {

        // 504 Gateway Timeout or 408 Request Timeout
        return statusCode == 504 || statusCode == 408;
    }
}
