/*
 * Builds accounts-service resource URLs from a tenant bean, sends OAuth-signed requests to them,
 * and turns the whoami JSON into a UserInfo. URL helpers layer on getBaseVersionUrl, which
 * normalizes the tenant's accounts base URL. Requests all go through makeRequest, which signs with
 * the supplied access token before sending. getOAuthHeader signs without sending and renders the
 * OAuth parameters as an Authorization header value.
 */
package com.wellato.console.paas.oauth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.console.paas.beans.UserInfo;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.EncodeUtils;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * The Class OAuthUtil.
 */
public final class OAuthUtil {
    private static final Logger LOGGER = Logger.getLogger(OAuthUtil.class);

    // Suffix for the application resource
    private static final String APPLICATION_SUFFIX = "/applications";

    // Suffix for the environments resource
    private static final String ENVIRONMENTS_SUFFIX = "environments/";

    // Suffix for the whoami resource
    private static final String WHO_AM_I_SUFFIX = "whoami";

    /**
     * Walks the top-level members of the whoami object; unknown keys are ignored and fields absent
     * from the response keep UserInfo's defaults. The role is chosen by matching the tenant's
     * account id environment property against the "accounts" array. The input must be a JSON
     * object, or getAsJsonObject throws.
     */
    public static UserInfo parseUserInfo(String whoamiResponse, TenantBean<AppCache> tenantBean) {
        UserInfo usrInfo = new UserInfo();
        JsonObject jsonObj = JsonParser.parseString(whoamiResponse).getAsJsonObject();
        for (Map.Entry<String, JsonElement> next : jsonObj.entrySet()) {
            if (next.getKey()
                    .equals("first_name")) {
                usrInfo.setFirstName(next.getValue()
                                          .getAsString());
            } else if (next.getKey()
                    .equals("last_name")) {
                usrInfo.setLastName(next.getValue()
                                         .getAsString());
            } else if (next.getKey()
                    .equals("primary_email")) {
                usrInfo.setEmail(next.getValue()
                                     .getAsString());
            } else if (next.getKey()
                    .equals("accounts")) {
                String acccountId = tenantBean.getEnvProperty(EnvironmentProperties.KONY_ACCOUNT_ID.name());
                usrInfo.setRole(getRoleListOfAccounts(next.getValue()
                                                          .getAsJsonArray(), acccountId));
            }
        }
        return usrInfo;
    }

    private OAuthUtil() {
    }

    /**
     * Returns the role of the first account whose role is non-blank and whose account_id equals
     * accountId ignoring case, or null when none matches. Accounts without a role are skipped
     * before their account_id is read.
     */
    public static String getRoleListOfAccounts(JsonArray accounts, String accountId) {
        Iterator<JsonElement> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            JsonObject account = iterator.next()
                                         .getAsJsonObject();
            String userRole = null;
            if (account.has("role")) {
                userRole = account.get("role")
                                  .getAsString();
            }

            if (StringUtils.isNotBlank(userRole)) {
                if (StringUtils.equalsIgnoreCase(account.get("account_id")
                                                        .getAsString(), accountId)) {
                    return userRole;
                }
            }
        }
        return null;
    }

    /**
     * Only the HTTP status code of the DELETE is returned; the body is discarded.
     */
    public static int deleteResource(OAuthService service, Token accessToken, String endpointURL) {
        Response response = makeRequest(service, Verb.DELETE, accessToken, endpointURL);
        return response.getCode();
    }

    /**
     * Get the Resource by making an OAuth call.
     *
     * @param service
     * @param accessToken
     * @param endpointURL
     * @return response body
     */
    public static String getResource(OAuthService service, Token accessToken, String endpointURL) {
        // Returns the raw body whatever the HTTP status, so callers see error payloads as ordinary
        // strings.
        Response response = makeRequest(service, Verb.GET, accessToken, endpointURL);
        return response.getBody();
    }

    /**
     * Get the Applications Url.
     *
     * @param tenantBean
     * @return Application Url
     */
    public static String getApplicationsUrl(TenantBean<AppCache> tenantBean) {
        return getEnvironmentUrl(tenantBean) + APPLICATION_SUFFIX;
    }

    /**
     * Get the Environments Url.
     *
     * @param tenantBean
     * @return Environment Url
     */
    public static String getEnvironmentUrl(TenantBean<AppCache> tenantBean) {
        return getEnvironmentsUrl(tenantBean) + tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
    }

    /**
     * Get the WhoAmI Url.
     *
     * @param tenantBean
     * @return WhoAmI Url
     */
    public static String getWhoAmIUrl(TenantBean<AppCache> tenantBean) {
        return getBaseVersionUrl(tenantBean) + WHO_AM_I_SUFFIX;
    }

    /**
     * Get the OAuthHeader for Resource.
     *
     * @param konyService
     * @param accessToken
     * @param whoAmIUrl
     * @return OAuth Header for Resource URL
     */
    public static String getOAuthHeader(OAuthService konyService, Token accessToken, String whoAmIUrl) {

        // The request is only signed, never sent, so the OAuth parameters it holds are the ones
        // produced for this URL and access token.
        OAuthRequest request = new OAuthRequest(Verb.GET, whoAmIUrl);
        konyService.signRequest(accessToken, request);

        StringBuilder oauthHeader = new StringBuilder();
        // Produces text such as OAuth a="1",b="2", with keys and values encoded and each pair
        // followed by a comma, including the last.
        oauthHeader.append("OAuth ");
        Map<String, String> oauthParams = request.getOauthParameters();
        for (Iterator<Map.Entry<String, String>> it = oauthParams.entrySet()
                                                                 .iterator(); it.hasNext(); ) {
            Map.Entry<String, String> pairs = it.next();
            oauthHeader.append(EncodeUtils.encode(pairs.getKey()));
            oauthHeader.append("=\"");
            oauthHeader.append(EncodeUtils.encode(pairs.getValue()));
            oauthHeader.append("\",");
            // Each entry is removed from the parameter map returned by the request as soon as it
            // has been appended.
            it.remove();
        }
        return oauthHeader.toString();
    }

    /**
     * Get the Base Url of the Version of the REST API of the Accounts service
     *
     * @param tenantBean
     * @return Base version Url of REST API of Accounts service
     */
    private static String getBaseVersionUrl(TenantBean<AppCache> tenantBean) {
        String baseUrl = tenantBean.getAccountsBaseUrl();
        if ((baseUrl != null) && (!baseUrl.startsWith("http")) && (!baseUrl.startsWith("https"))) {
            baseUrl = "https://" + baseUrl;
        }
        if ((baseUrl != null) && (!baseUrl.endsWith("/"))) {
            baseUrl += "/";
        }

        return baseUrl;
    }

    /**
     * Get the Environments Url.
     *
     * @param tenantBean
     * @return Environments Url
     */
    private static String getEnvironmentsUrl(TenantBean<AppCache> tenantBean) {
        return getBaseVersionUrl(tenantBean) + ENVIRONMENTS_SUFFIX;
    }

    /**
     * Shared by the GET and DELETE helpers: the request is signed with the access token and then
     * sent, and send() blocks until the response arrives.
     */
    private static Response makeRequest(OAuthService service, Verb verb, Token accessToken, String endpointURL) {
        LOGGER.D()
              .debugLog(Logger.T, "Calling {} on URL: {}", verb, endpointURL);
        OAuthRequest request = new OAuthRequest(verb, endpointURL);
        service.signRequest(accessToken, request);
        return request.send();
    }
}
