/*
 * Drives a multi-step publish or unpublish operation on the server by chaining HTTP calls.
 * appPublishUnpublish sends one POST through startStep and keeps the Set-Cookie header from that
 * response. It then repeats PUTs through continueStep with that cookie, and after each response
 * getNextStepUrl checks the status and reads the JSON body to choose the next URL. The loop ends
 * when a response reports no further step. Any status other than 200 or 201 raises a
 * MobileFabricException. Each response is closed before the next request, which through RestHelper
 * also closes its per-request client.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

final class PublishHelper {

    private static final String APP_ID = "app_id";

    private static final String ACTION = "action";

    private static final String RELEASE_LOCK = "release_lock";

    private static final String SET_COOKIE = "Set-Cookie";

    private static final String COOKIE_HEADER = "Cookie";
    private static final String APP_KEY = "appkey";
    private static final String APP_SECRET = "appsecret";
    /**
     * url is reassigned on each pass to the link the server returned, and the method switches from
     * POST to PUT after the first pass, so the start step runs only once. Example: a POST whose
     * reply has next_step true and self link L1 leads to a PUT on L1. If that reply has next_step
     * false, url becomes null and the loop exits after two requests.
     */
    public static void appPublishUnpublish(final String authToken, String url, final String refererUrl,
            final String appId, final String requestId, final boolean releaseLock,
            final String appKey, final String appSecret) throws IOException, MobileFabricException {
        HttpMethod method = HttpMethod.POST;
        Header cookie = null;
        do {
            CloseableHttpResponse httpResponse = null;
            try {
                if (method.equals(HttpMethod.POST)) {
                    // the initial POST starts the operation and returns the session cookie used by the following steps
                    httpResponse = startStep(authToken, url, refererUrl, appId, requestId, releaseLock ? RELEASE_LOCK : null, appKey, appSecret);
                    // Only the first Set-Cookie header is kept, and its value is sent back
                    // unchanged on every PUT. Cookies in later responses are not read.
                    cookie = httpResponse.getFirstHeader(SET_COOKIE);
                    if (cookie == null) {
                        throw new MobileFabricException("Response to publish initiation step " + url + " does not contain a Set-Cookie header.");
                    }
                } else {
                    httpResponse = continueStep(authToken, url, refererUrl, requestId, cookie != null ? cookie.getValue() : null);
                }
                url = getNextStepUrl(httpResponse, url, method);
                method = HttpMethod.PUT;
            } finally {
                // Closing here also releases the HTTP client that RestHelper tied to this
                // response, including when getNextStepUrl throws.
                IOUtils.closeQuietly(httpResponse, null);
            }
        } while (url != null);
    }

    @SuppressWarnings("boxing")
    private static CloseableHttpResponse startStep(final String authToken, final String url,
            final String refererUrl, final String appId, final String reqId, final String action, String appKey, String appSecret)
            throws IOException {
        final HttpPost postReq = new HttpPost(url);
        postReq.addHeader("Content-Type", "application/json");
        postReq.addHeader("Accept", "application/json");
        postReq.addHeader("Referer", refererUrl);
        final JSONObject input = new JSONObject();
        input.put(APP_ID, appId);
        // action, appKey and appSecret go into the JSON body only when not blank, so a plain
        // publish without lock release sends just app_id.
        if (StringUtils.isNotBlank(action)) {
            input.put(ACTION, action);
        }
        if (StringUtils.isNotBlank(appKey)) {
            input.put(APP_KEY, appKey);
        }
        if (StringUtils.isNotBlank(appSecret)) {
            input.put(APP_SECRET, appSecret);
        }
        postReq.setEntity(new StringEntity(input.toString()));
        // RestHelper adds the auth token and request id headers and opens a fresh client for this
        // request.
        return RestHelper.getResponse(postReq, authToken, reqId);
    }

    private static CloseableHttpResponse continueStep(final String authToken, final String url, final String refererUrl,
            final String reqId, final String cookie) throws IOException {
        final HttpPut putReq = new HttpPut(url);
        putReq.addHeader("Content-Type", "application/json");
        putReq.addHeader("Accept", "application/json");
        putReq.addHeader(COOKIE_HEADER, cookie);
        putReq.addHeader("Referer", refererUrl);
        // The continue step carries no data of its own, so an empty JSON object is sent as the
        // body.
        putReq.setEntity(new StringEntity("{}"));
        return RestHelper.getResponse(putReq, authToken, reqId);
    }

    @SuppressWarnings("boxing")
    private static String getNextStepUrl(final HttpResponse httpResponse, String url,
            final HttpMethod verb) throws IOException, MobileFabricException {
        // The body is read before the status check so that an error body can be included in the
        // exception message.
        final String response = RestHelper.getContent(httpResponse);

        final int statusCode = RestHelper.getStatus(httpResponse);

        if ((statusCode != HttpStatus.CREATED.value()) && (statusCode != HttpStatus.OK.value())) {
            throw new MobileFabricException(verb + " on " + url + " failed with " + statusCode +
                ". Details - " + getErrorMessage(response));
        }
        final JSONObject responseObj = new JSONObject(response);
        // getBoolean throws JSONException if next_step is absent or not a boolean. That unchecked
        // exception is not caught here and reaches the caller.
        final boolean nextStep = responseObj.getBoolean("next_step");
        if (nextStep == false) {
            // Responded last step, when there is no next step
            return null;
        }
        final boolean status = responseObj.getBoolean("status");
        // A false status is only printed to standard error. The loop still continues with the
        // returned link.
        if (status == false) {
            final String errorMsg = responseObj.getString("message");
            System.err.println("Error! Details - " + errorMsg);
        }
        final String nextStepDesc = responseObj.getString("next_step_description");
        String publishContinueUrl = responseObj.getJSONObject("_links").getJSONObject("self").getString("href");
        
        // Remove escaping backslashes from the link
        publishContinueUrl = publishContinueUrl.replace("\\", "");

        // Only a next_step_type of exactly "poll" keeps the description off the console. A missing
        // type counts as not a poll, so its description is printed.
        boolean isNextStepAPoll = false;
        if (responseObj.has("next_step_type")) {
            final String nextStepType = responseObj.getString("next_step_type");
            isNextStepAPoll = nextStepType.equals("poll");
        }

        if (!isNextStepAPoll) {
            ConsoleLogger.log("  " + nextStepDesc);
        }
        return publishContinueUrl;
    }

    /**
     * Falls back to the raw body when it is not JSON or has no message field. For example, an HTML
     * error page is returned as is after the parse error is printed to standard error.
     */
    private static String getErrorMessage(final String response) {
        try {
            final JSONObject responseObj = new JSONObject(response);
            if ((responseObj == null) || !responseObj.has("message")) { //$NON-NLS-1$
                return response;
            }
            return responseObj.getString("message"); //$NON-NLS-1$
        } catch (final JSONException e) {
            System.err.println("Error! Details - " + e);
            return response;
        }
    }

    private PublishHelper() {
        // private to avoid instantiation of this static helper class
    }
}
