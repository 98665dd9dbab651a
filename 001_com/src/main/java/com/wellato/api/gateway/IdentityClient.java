/*
 * Sends GET and form-encoded POST requests to the identity service over one shared client and
 * returns each answer as a JSONObject. get builds its headers with headers, while post sets
 * whatever header map the caller passes; both end in execute. execute reads the whole body first,
 * parses it next and checks the status last. A non-JSON error page therefore fails as a parse
 * error rather than with the service's own code. toError turns a parsed non-2xx answer into the
 * error it carries.
 */
package com.wellato.api.gateway;

import com.wellato.api.common.ServiceConstants;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP calls of the gateway to the identity service: each sends the claims token and request
 * id it is given and reads a JSON answer; any answer but 2xx becomes a GatewayException with the
 * error code and message the service gave.
 */
final class IdentityClient {

    private static final Logger LOGGER = Logger.getLogger(IdentityClient.class);

    /**
     * Set by headers only when a request id is given.
     */
    static final String REQUEST_ID_HEADER = "X-Voltmx-RequestId";

    /**
     * Built with HttpClients.createSystem, so it takes proxy and other connection settings from
     * JVM system properties; every call of the class shares it.
     */
    private static final CloseableHttpClient CLIENT = HttpClients.createSystem();

    private IdentityClient() {
    }

    static JSONObject get(String url, String claimsToken, String requestId) throws GatewayException {
        HttpGet get = new HttpGet(url);
        headers(claimsToken, requestId).forEach(get::setHeader);
        return execute(CLIENT, get);
    }

    /**
     * The form fields go out in the map's iteration order as a UTF-8
     * application/x-www-form-urlencoded body, so resource "/a b" encodes as resource=%2Fa+b.
     */
    static JSONObject post(String url, Map<String, String> headers, Map<String, String> form) throws GatewayException {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        headers.forEach(post::setHeader);
        return execute(CLIENT, post);
    }

    /**
     * @return the claims token and request id headers, for those given
     */
    static Map<String, String> headers(String claimsToken, String requestId) {
        // Null arguments are left out rather than sent empty, so headers(null, null) is an empty
        // map and the request goes without either header.
        Map<String, String> headers = new HashMap<>();
        if (claimsToken != null) {
            headers.put(ServiceConstants.X_KONY_AUTHORIZATION_HEADER, claimsToken);
        }
        if (requestId != null) {
            headers.put(REQUEST_ID_HEADER, requestId);
        }
        return headers;
    }

    /**
     * Sends the request and reads its JSON answer.
     */
    static JSONObject execute(CloseableHttpClient client, HttpUriRequest request) throws GatewayException {
        LOGGER.D().debugLog(Logger.T, "Calling identity service: {} {}", request.getMethod(), request.getURI());
        String body;
        int status;
        try {
            HttpResponse response = client.execute(request);
            status = response.getStatusLine().getStatusCode();
            // A response with no entity reads as ""; otherwise a charset the response declares
            // wins over UTF-8.
            body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new GatewayException(new GatewayError(GatewayError.IDENTITY_SERVICE_FAILURE,
                    "Identity service not reachable: " + e.getMessage()), e);
        }
        JSONObject json;
        try {
            // A blank body becomes {}, so a 2xx without content returns an empty object and a
            // non-2xx one falls back to the defaults in toError.
            json = StringUtils.isBlank(body) ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new GatewayException(new GatewayError(GatewayError.IDENTITY_SERVICE_FAILURE,
                    "Identity service answered " + status + " with no JSON"), e);
        }
        if (status < 200 || status > 299) {
            throw new GatewayException(toError(json, status));
        }
        return json;
    }

    /**
     * @return the error an identity service answer holds: its mfcode and message
     */
    static GatewayError toError(JSONObject answer, int status) {
        // A missing key or a JSON null takes the default, so {} with status 403 gives
        // IDENTITY_SERVICE_FAILURE and "Identity service answered 403".
        return new GatewayError(answer.optString("mfcode", GatewayError.IDENTITY_SERVICE_FAILURE),
                answer.optString("message", "Identity service answered " + status));
    }
}
