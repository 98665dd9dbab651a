/*
 * Obtains management tokens from an auth service and calls its app endpoints to read published app
 * info and to set an app's default version. getManageToken picks a token helper strategy, posts
 * the login payload that helper builds, and extracts the token from the response with the same
 * helper. When MFA applies, a second form post exchanges that first token plus a time-based
 * one-time code for the final token. Each request goes through RestHelper, and non-success
 * statuses become MobileFabricException. Every response that is obtained is closed in a finally
 * block.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.EntityBuilder;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class AuthHelper {
    public static String getManageToken(final boolean useExternalAuth,
                                        final boolean mfaEnabled,
                                        final String loginAuthUrl,
                                        final String loginExternalAuthUrl,
                                        final long accountId,
                                        final String userId,
                                        final String password) throws MobileFabricException {
        // External auth always skips MFA, even when mfaEnabled is true, and is the only path that
        // sends the account id.
        return useExternalAuth ? getManageTokenUsingExternalAuth(loginExternalAuthUrl, accountId, userId, password)
                               : getManageTokenUsingAuth(mfaEnabled, loginAuthUrl, userId, password);
    }

    public static JSONObject verifyAccessToAccount(final String accountsInfo,
                                                   final long accountId) throws MobileFabricException {
        return JSONHelper.verifyAccessToAccount(accountsInfo, accountId);
    }

    /**
     * Sends PUT authUrl/api/v1/apps/{authAppId} with body {"default_version": newDefaultVersion}
     * and returns a confirmation sentence on 200. Any other status raises an error carrying the
     * response body.
     */
    public static String setDefaultVersionOfApp(final String authToken,
                                                final String authUrl,
                                                final String authAppId,
                                                final String newDefaultVersion) throws MobileFabricException {
        final JSONObject         payload;
        final String             url;
        final HttpPut            putReq;
        CloseableHttpResponse    response;

        payload = new JSONObject();

        payload.put("default_version", newDefaultVersion);

        url = authUrl + "/api/v1/apps/" + authAppId;
        putReq = new HttpPut(url);
        putReq.addHeader("Content-Type", "application/json");

        try {
            putReq.setEntity(new StringEntity(payload.toString()));
            // Assigning null here, where any failure leaves the method, makes response definitely
            // assigned for the finally block below.
            response = null;
        } catch (Exception e) {
            throw new MobileFabricException("Failed to create request to update default version", e);
        }

        try {
            response = RestHelper.getResponse(putReq, authToken, null);

            switch (RestHelper.getStatus(response)) {
                case HttpStatus.SC_OK: {
                    return "Version " + newDefaultVersion + " has been set as default version";
                }
                default: {
                    throw new MobileFabricException("Failed to update default version. Details - " + RestHelper.getContent(response));
                }
            }

        } catch (MobileFabricException ex) {
            // Rethrown as is, so exceptions raised for a bad status are not wrapped a second time
            // by the generic handler below.
            throw ex ;
        } catch (Exception e) {
            throw new MobileFabricException("Failed to update default version. Details - " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(response, null);
        }
    }

    /**
     * Returns the raw response body for one published version, or null when the server answers
     * 404. The query values are appended without encoding, so they reach the URL exactly as
     * passed.
     */
    public static String getPublishedAppInfo(final String authToken,
                                             final String authUrl,
                                             final String appBaseId,
                                             final String environmentId,
                                             final String appVersion) throws MobileFabricException {
        final String url;
        final HttpGet getReq;

        url    = authUrl + "/api/v1/apps?baseid=" + appBaseId + "&envguid=" + environmentId + "&version=" + appVersion;
        getReq = new HttpGet(url);

        try {
            return RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch service document");
        } catch (MobileFabricException e) {
            // A 404 is reported as null rather than as an error; every other failure propagates.
            if (e.getStatus() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }

            throw e;
        }
    }

    // get published information of all versions ( URL suffix is compact=true )
    public static String getPublishedAppInfoForAllVersions(final String authToken,
                                             final String authUrl,
                                             final String appBaseId,
                                             final String environmentId) throws MobileFabricException {
        final String url;
        final HttpGet getReq;

        // Same 404-to-null handling as getPublishedAppInfo, but asks for every version in one
        // request.
        url    = authUrl + "/api/v1/apps?baseid=" + appBaseId + "&envguid=" + environmentId + "&version=all&compact=true";
        getReq = new HttpGet(url);

        try  {
            return RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch published app info");
        } catch (MobileFabricException e) {
            if (e.getStatus() == HttpStatus.SC_NOT_FOUND) {
                return null;
            }

            throw e;
        }
    }

    /**
     * Regular login: the payload and token parsing come from the base ManageTokenHelper, and the
     * MFA step follows if it was requested.
     */
    private static String getManageTokenUsingAuth(final boolean mfaEnabled, final String loginUrl, final String userId, final String password) throws MobileFabricException {
        final ManageTokenHelper tokenHelper;

        tokenHelper = new ManageTokenHelper();

        return getManageToken(mfaEnabled, userId, password, loginUrl, tokenHelper);
    }

    private static String getManageTokenUsingExternalAuth(final String loginUrl, final long accountId, final String userId, final String password) throws MobileFabricException {
        final ExternalAuthHelper tokenHelper;

        tokenHelper = new ExternalAuthHelper(accountId);

        return getManageToken(false, userId, password, loginUrl, tokenHelper);
    }

    /**
     * Shared login flow for both strategies. The helper decides the request body and how the token
     * is read from a 200 response. A 401 or 403 maps to an invalid-credentials error, and any
     * other status maps to an error that includes the body.
     */
    private static String getManageToken(final boolean mfaEnabled,
                                         final String userId,
                                         final String password,
                                         final String loginUrl,
                                         final ManageTokenHelper tokenHelper) throws MobileFabricException {
        CloseableHttpResponse response;
        HttpPost postReq;
        String payload;

        postReq = new HttpPost(loginUrl);
        postReq.addHeader("Content-Type", "application/json");

        payload = tokenHelper.getPayload(userId, password);

        postReq.setEntity(EntityBuilder.create().setText(payload).build());

        response = null;

        try {
            response = RestHelper.getResponse(postReq, null, null);

            switch (RestHelper.getStatus(response)) {
                case HttpStatus.SC_OK: {
                    final String claims_token = tokenHelper.getTokenFromResponse(response);

                    // With MFA the first token is not returned; instead it authenticates the OTP
                    // request in getMFAToken.
                    if (mfaEnabled) {
                        return getMFAToken(loginUrl, tokenHelper, claims_token);
                    }
                    else {
                        return claims_token;
                    }
                }
                case HttpStatus.SC_UNAUTHORIZED:
                case HttpStatus.SC_FORBIDDEN: {
                    throw new MobileFabricException("Access denied. Invalid user name or password.");
                }
                default: {
                    throw new MobileFabricException("Failed to authenticate. Details - " + RestHelper.getContent(response));
                }
            }
        } catch (IOException e) {
            throw new MobileFabricException("Failed to authenticate. Details - " + e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(response, null);
        }
    }

    /**
     * Second login step: reads the MFA secret key from properties and computes the current
     * one-time code. It posts that code as form field otp to the login URL with a provider query
     * parameter, authenticated with the first token. The final token is parsed by the same helper
     * as before.
     */
    private static String getMFAToken(final String loginUrl, final ManageTokenHelper tokenHelper, final String claims_token) throws MobileFabricException, IOException {
        CloseableHttpResponse response;
        HttpPost postReq;
        List<NameValuePair> params;

        final String mfaSecretKey = new PropertiesHelper().getMFASecretKey();

        // Fails before any request is sent when no key is configured.
        if (StringUtils.isEmpty(mfaSecretKey) ) {
            throw new MobileFabricException("Access denied. MFA secret key is missing.");
        }

        final String otpCode = TimeBasedOTPHelper.getTOTPCode(mfaSecretKey, 0);

        params = new ArrayList<>(1);

        params.add(new BasicNameValuePair("otp", otpCode));

        postReq = new HttpPost(loginUrl + "?provider=kony_accounts_mfa");
        postReq.addHeader("Content-Type", "application/x-www-form-urlencoded");

        postReq.setEntity(EntityBuilder.create().setParameters(params).build());

        // This call sits outside the try, so if it throws there is no response to close.
        response = RestHelper.getResponse(postReq, claims_token, null);

        try {
        switch (RestHelper.getStatus(response)) {
            case HttpStatus.SC_OK: {

                return tokenHelper.getTokenFromResponse(response);

            }

            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN: {

                throw new MobileFabricException("Access denied. Invalid claims token or OTP.");

            }

            default: {

                throw new MobileFabricException("Failed to authenticate. Details - " + RestHelper.getContent(response));
            }
        }
        } finally {
            IOUtils.closeQuietly(response, null);
        }
    }

    /**
     * Default strategy: a user/password JSON payload, with the token read from a standard
     * authentication response.
     */
    private static class ManageTokenHelper {
        protected String getPayload(final String userId, final String password) throws MobileFabricException {
            return JSONHelper.getUserPasswordPayload(userId, password);
        }

        protected String getTokenFromResponse(final CloseableHttpResponse response) throws IOException, MobileFabricException {
            final String claimsToken = RestHelper.getContent(response);

            return JSONHelper.getTokenFromAuthenticationResponse(claimsToken);
        }
    }

    /**
     * Strategy for external login: the payload also carries the account id, and the token is read
     * from a provider-login response.
     */
    private static class ExternalAuthHelper extends ManageTokenHelper {
        private final long accountId;

        private ExternalAuthHelper(final long accountId) {
            this.accountId = accountId;
        }

        @Override
        protected String getPayload(final String userId, final String password) throws MobileFabricException {
            return JSONHelper.getProviderLoginPayload(userId, password, accountId);
        }

        @Override
        protected String getTokenFromResponse(final CloseableHttpResponse response) throws IOException, MobileFabricException {
            final String claimsToken = RestHelper.getContent(response);

            return JSONHelper.getTokenFromProviderLoginResponse(claimsToken);
        }
    }
}
