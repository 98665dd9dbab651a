/*
 * Obtains an auth token through a form login. It posts the user's credentials and a target URL to
 * the configured login URL, then fetches the account info URL with the same client and reads
 * authToken from the JSON reply. One client with the builder's default cookie handling serves both
 * calls, so cookies set during login and its redirects go with the GET. The client is closed in
 * all cases. Every failure surfaces as MobileFabricException, including a non-200 login status or
 * a missing authToken field.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class SiteMinderAuthHelper {

    private final static Log LOG = LogFactory.getLog(SiteMinderAuthHelper.class);

    public static String login(final String siteMinderLoginUrl, final String accountInfoUrl, final String userId, final String password) throws MobileFabricException {

        HttpClient httpClient = null;

        String response = null;
        
        try {
            // LaxRedirectStrategy follows redirects for POST as well as GET, so the status checked
            // below is that of the final response after redirects. This client is built without
            // the proxy settings that RestHelper applies.
            httpClient = HttpClientBuilder.create().setRedirectStrategy(
                    new LaxRedirectStrategy()).build();

            final HttpPost httpPost = new HttpPost(siteMinderLoginUrl);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");

            httpPost.setEntity(getPayload(userId, password, accountInfoUrl));

            final HttpResponse postResponse = httpClient.execute(httpPost);

            final int postStatusCode = RestHelper.getStatus(postResponse);

            LOG.debug("Status code of POST call to "+siteMinderLoginUrl+" is: "+postStatusCode);
            // The string is built even when debug is off, so the POST body is always read here,
            // which consumes it before the client sends the GET.
            LOG.debug("Response of POST call to "+siteMinderLoginUrl+" is: "+RestHelper.getContent(postResponse));

            // Only exactly 200 passes. This exception is caught below and rewrapped with the same
            // message.
            if(postStatusCode!= HttpStatus.SC_OK) throw new MobileFabricException("Unable to login into SiteMinder.");

            final HttpGet getRequest = new HttpGet(accountInfoUrl);

            final HttpResponse getResponse = httpClient.execute(getRequest);

            // The GET status is only logged, never checked. A non-JSON or error body fails in the
            // JSONObject parse and is reported as a login failure.
            response = RestHelper.getContent(getResponse);

            LOG.debug("Status code of GET call to "+accountInfoUrl+" is: "+RestHelper.getStatus(getResponse));
            LOG.debug("Response of GET call to "+accountInfoUrl+" received");

            final JSONObject jsonObject = new JSONObject(response);

            return jsonObject.getString("authToken");

        } catch (Exception e) {
            throw new MobileFabricException("Unable to login into SiteMinder.", e);
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }
    }

    /**
     * The fields USER, PASSWORD and target are form-encoded as UTF-8. target carries the same
     * account info URL that login fetches afterwards.
     */
    private static HttpEntity getPayload(final String userId, final String password, final String accountInfoUrl){
        final List<NameValuePair> postParameters = new ArrayList<>();
        postParameters.add(new BasicNameValuePair("USER", userId));
        postParameters.add(new BasicNameValuePair("PASSWORD", password));
        postParameters.add(new BasicNameValuePair("target", accountInfoUrl));

        final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, StandardCharsets.UTF_8);

        return formEntity;
    }

    private SiteMinderAuthHelper() {
        // private to avoid instantiation of this static helper class
    }
}
