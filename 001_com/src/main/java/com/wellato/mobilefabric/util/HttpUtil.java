package com.wellato.mobilefabric.util;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for HTTP related methods
 */
public final class HttpUtil {

    public static final String AUTHORIZATION_HEADER = "Authorization";
    public static final String X_KONY_AUTHORIZATION_HEADER = "X-Voltmx-Authorization";
    public static final String OAUTH = "OAuth";
    public static final String REQUEST_ID = "requestID";
    public static final String DEVICE_SESSIONID = "deviceSessionID";
    public static final String X_KONY_REQUESTID = "X-Voltmx-RequestId";
    public static final String X_KONY_DEVICE_SESSIONID = "X-Voltmx-Device-SessionId";
    public static final String STAGE = "stage";
    public static final String CUSTOM_FIELDS = "CustomFields";
    /**
     * Log4j pattern; the %X entries read the request id, device session id and custom fields from
     * the thread context.
     */
    public static final String STANDARD_LOG_FORMAT = "[%5p][%d{yyyy-MM-dd'T'HH:mm:ss.SSSXXX}]:[%X{"
            + X_KONY_REQUESTID + "}]:[%X{" + X_KONY_DEVICE_SESSIONID + "}]:[%X{"
            + CUSTOM_FIELDS
            + "}]:[%t]:[%c:%M:%L]:%m%n";
    public static final String DOCKER_LOG_TIMESTAMP_FORMAT = "%d{yyyy-MM-dd'T'HH:mm:ssK}";
    /**
     * Same as the standard format but without a timestamp.
     */
    public static final String DOCKER_LOG_FORMAT = "[%5p]:[%X{" + X_KONY_REQUESTID + "}]:[%X{"
            + X_KONY_DEVICE_SESSIONID + "}]:[%X{" + CUSTOM_FIELDS + "}]:[%t]:[%c:%M:%L]:%m%n";
    public static final String LOCATION = "Location";

    public static final String NEW_RESOURCE_ID = "new_resource_id";

    /**
     * Captures the text between oauth_token=" and the closing quote, stopping before any comma.
     */
    private static final java.util.regex.Pattern OAUTH_PATTERN = java.util.regex.Pattern
            .compile("(?:oauth_token=\")([^,]*)(?:\")");
    public static final String APPLICATION_PDF = "application/pdf";

    private static final Logger LOGGER = Logger.getLogger(HttpUtil.class);
    
    /**
     * Matched as substrings, so a content type with parameters such as "application/pdf;
     * charset=x" still counts.
     */
    private static List<String> downloadableContentTypes = Arrays.asList(
        "application/octet-stream",
        "application/pdf",
        "application/zip",
        "application/xls");

    public static boolean isError(final int status, final String callDescription) {
        return !isSuccess(status, callDescription);
    }

    /**
     * Integer division picks the status family: 204 / 100 = 2 is success, 302 / 100 = 3 and 199 /
     * 100 = 1 are not.
     */
    public static boolean isSuccess(final int status, final String callDescription) {

        int familyGroup = 100;
        boolean success = (status / familyGroup) == 2;
        if (success) {
            // Logs on every call, so isError also warns on each failure.
            LOGGER.D().debugLog(Logger.T, "REST call '{}' was successful", callDescription);
        } else {
            LOGGER.W().warnLog(Logger.T, "REST call '{}' has failed with status code {}", callDescription, status);
        }
        
        return success;
    }

    /**
     * Joins the given base url and api path elements into a valid URL, handling issues with forward slashes.
     *
     * @param baseUrl
     *            Base URL. Can have trailing forward slash.
     * @param apiPath
     *            API path. Can have starting forward slash.
     */
    public static String joinUrl(String baseUrl, String apiPath) {

        String separator = "/";
        String joinTemplate = "%s/%s";
        baseUrl = StringUtils.stripEnd(baseUrl, separator); // strip out trailing forward slash.
        apiPath = StringUtils.stripStart(apiPath, separator); // strip out starting forward slash.

        return String.format(joinTemplate, baseUrl, apiPath);
    }

    /**
     * Returns the X-Voltmx-RequestId header from the given headers, generating one if missing.
     *
     * @param headers
     *            Headers map to retrieve request id from.
     * @return The X-Voltmx-RequestId header, or a newly generated one.
     */
    public static String getKonyRequestId(final MultivaluedMap<String, String> headers) {

        // Check if X_KONY_REQUESTID header exists.
        String requestId = getHeaderValue(headers, X_KONY_REQUESTID);
        // An empty header value counts as missing and is replaced.
        if (StringUtils.isEmpty(requestId)) {
            // Set a random ID
            requestId = UUID.randomUUID().toString();
            LOGGER.D().debugLog(Logger.T, "No X-Voltmx-RequestId found. Generating new - {}", requestId);
            // The headers map is changed in place so later reads see the same id; it must
            // therefore be modifiable.
            headers.putSingle(X_KONY_REQUESTID, requestId);
        }

        return requestId;
    }

    /**
     * Obtains the authentication token from the given HTTP headers. The logic is executed in this order - <br>
     * 1. Check if X-Voltmx-Authorization header exists. <br>
     * 2. Check if Authorization header exists. <br>
     * 3. If Authorization is in OAuth pattern, then extract value from oauth_token="...". In any other case, use the
     * whole value. <br>
     *
     * @param headers
     *            Headers map to retrieve token from.
     * @return The authentication token in the headers.
     */
    public static String getAuthToken(final MultivaluedMap<String, String> headers) {

        String authHeader = getHeaderValue(headers, X_KONY_AUTHORIZATION_HEADER);

        // X-Voltmx-Authorization takes precedence; Authorization is read only when the first is
        // absent or empty.
        if (StringUtils.isEmpty(authHeader)) {
            LOGGER.D().debugLog(Logger.T, "Using Authorization header since no X-Voltmx-Authorization header found.");

            // Check for authorization header
            authHeader = getHeaderValue(headers, AUTHORIZATION_HEADER);
        }

        if (StringUtils.isNotEmpty(authHeader)) {
            // Check for OAuth header and get value from oauth_token="....."
            if (authHeader.startsWith(OAUTH)) {
                final Matcher oauthMatcher = OAUTH_PATTERN.matcher(authHeader);
                if (oauthMatcher.find()) {
                    // extract header from oauth_token="....."
                    LOGGER.D().debugLog(Logger.T, "Authorization header matched OAuth pattern.");
                    // Example: OAuth oauth_token="abc" yields abc.
                    return oauthMatcher.group(1);
                }
            }

            // Without a match the whole header value, including any scheme prefix, is returned.
            return authHeader;
        }

        LOGGER.W().warnLog(Logger.T, "No matching authentication token");
        return null;
    }

    /**
     * Obtains the authentication token from the given HTTP headers. The logic is executed in this order - <br>
     * 1. Check if X-Voltmx-Authorization header exists. <br>
     * 2. Check if Authorization header exists. <br>
     * 3. Check if "claims_token" cookie exists. <br>
     *
     * @param headers
     *            Headers map to retrieve token from.
     * @param cookies
     *            Cookie map to retrieve token from.
     * @return The authentication token in the headers.
     */
    public static String getAuthToken(final MultivaluedMap<String, String> headers,
            final MultivaluedMap<String, String> cookies) {

        // Check for auth header
        String authToken = getAuthToken(headers);

        // Check for cookie if no header is found
        if (authToken == null && cookies != null) {
            // Only the first value of the cookie entry is used.
            authToken = getHeaderValue(cookies, "claims_token");
        }

        return authToken;
    }

    /**
     * Obtains the authentication token from the given HTTP headers. The logic is executed in this order - <br>
     * 1. Check if X-Voltmx-Authorization header exists. <br>
     * 2. Check if Authorization header exists. <br>
     * 3. Check if "claims_token" cookie exists. <br>
     *
     * @param headers
     *            Headers map to retrieve token from.
     * @param cookies
     *            Cookie map to retrieve token from.
     * @return The authentication token in the headers.
     */
    public static String getAuthToken(final MultivaluedMap<String, String> headers, final Map<String, Cookie> cookies) {

        // Check for auth header
        String authToken = getAuthToken(headers);

        // Check for cookie if no header is found
        if (authToken == null && cookies != null) {
            // The claims_token cookie is consulted only when neither authorization header gives a
            // token.
            authToken = getCookieValue(cookies, "claims_token");
        }

        return authToken;
    }

    /**
     * Check whether response with given contentType is downloadable
     *
     * @param contentType
     *            content type of the response
     */
    public static boolean isDownloadable(String contentType) {
        for (String type : downloadableContentTypes) {
            // contentType must not be null.
            if (contentType.contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return the Remote Address from given HttpServletRequest header object. If there are multiple address then the first address will
     * be returned.
     *
     * @param servletRequest
     *            HttpServletRequest object to retrieve remote address from.
     * @return The Remote Address of in the servletRequest.
     */
    public static String getRemoteAddress(final HttpServletRequest servletRequest) {
        final String[] remoteAddressHeaders = {
            "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP", "HTTP_CLIENT_IP", "HTTP_X_FORWARDED_FOR" };
        // Headers are checked in array order, and the first non-blank value other than "unknown"
        // wins.
        for (String header: remoteAddressHeaders) {
            String headerValue = servletRequest.getHeader(header);
            if (StringUtils.isBlank(headerValue) || "unknown".equalsIgnoreCase(headerValue)) {
                continue;
            }
            // split by white space or comma
            return headerValue.split("[\\s,]+")[0];
        }
        // Used only when none of the forwarding headers carries a usable value.
        return servletRequest.getRemoteAddr();
    }




    /**
     * Returns the value of the header with the given name from the headers map.
     *
     * @param headers
     *            The headers map/cookie
     * @param name
     *            The name of the header.
     * @return The value of the header
     */
    private static String getHeaderValue(final MultivaluedMap<String, String> headers, final String name) {

        // Only the first value counts; an absent name and an empty list both give null.
        final List<String> list = headers.get(name);
        if (list == null || list.isEmpty()) {
            return null;
        }

        return list.get(0);
    }

    /**
     * Returns the value of the cookie with the given name from the cookies map.
     *
     * @param cookies
     *            The cookie name/value map.
     * @param name
     *            The name of the cookie.
     * @return The value of the cookie.
     */
    private static String getCookieValue(final Map<String, Cookie> cookies, final String name) {

        final Cookie cookie = cookies.get(name);
        if (cookie == null) {
            return null;
        }

        return cookie.getValue();
    }

    private HttpUtil() {
    }
}
