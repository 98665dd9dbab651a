package com.wellato.api.gateway;

import com.wellato.api.common.CommonsConstants;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.common.ServiceConstants;
import com.wellato.api.gateway.util.ServiceType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Builds gateways and signs in to the identity service of a tenant.
 */
public final class GatewayHelper {

    private static final String LOGIN_PATH = "/login";
    private static final String TRUSTED_SERVER_PATH = "/api/v1/environments/%s/trusted_server?tenant=%s";

    private GatewayHelper() {
    }

    /**
     * @param params the tenant's settings (its identity service URL under TRUST_AUTH_URL)
     */
    public static GatewayConfig createGatewayConfig(ServiceType serviceType, String tenantId, Map<String, String> params) {
        return new GatewayConfig(serviceType, tenantId, params);
    }

    /**
     * A gateway for the claims token, once the identity service accepted it (and, with concurrent
     * sessions disabled, found it the user's latest).
     *
     * @throws GatewayException when there is no token or the identity service refuses it
     */
    public static Gateway createGateway(GatewayConfig config, String claimsToken, String requestId)
            throws GatewayException {
        if (StringUtils.isBlank(claimsToken)) {
            throw new GatewayException(new GatewayError(GatewayError.MISSING_CREDENTIALS, "No claims token given"));
        }
        JSONObject claims = IdentityGateway.readClaims(config, claimsToken, requestId);
        return new IdentityGateway(config, claimsToken, requestId, claims);
    }

    /**
     * Signs in to an app of the identity service with the app key and secret of the params
     * (app_key, app_secret) and, for a provider login, the provider's user id and password
     * (provider, userid, password).
     *
     * @return the claims token issued
     */
    public static String login(GatewayConfig config, Map<String, String> loginParams, String requestId,
            LoginTypes loginType) throws GatewayException {
        String url = config.getAuthServiceUrl() + LOGIN_PATH;
        Map<String, String> form = new HashMap<>();
        if (loginType == LoginTypes.PROVIDER) {
            url += "?provider=" + URLEncoder.encode(StringUtils.defaultString(loginParams.get("provider")),
                    StandardCharsets.UTF_8);
            putIfPresent(form, "userid", loginParams.get("userid"));
            putIfPresent(form, "password", loginParams.get("password"));
        }
        Map<String, String> headers = IdentityClient.headers(null, requestId);
        headers.put(ServiceConstants.APP_KEY_HEADER, StringUtils.defaultString(loginParams.get("app_key")));
        headers.put(ServiceConstants.APP_SECRET_HEADER, StringUtils.defaultString(loginParams.get("app_secret")));
        JSONObject token = IdentityClient.post(url, headers, form).optJSONObject(CommonsConstants.CLAIMS_TOKEN);
        return token == null ? null : token.optString("value", null);
    }

    /**
     * @return the URL of the integration server the identity service at authUrl trusts for the
     *         environment
     */
    public static String getTrustedServerUrl(String authUrl, String tenantId, String environmentId)
            throws GatewayException {
        if (StringUtils.isAnyBlank(authUrl, environmentId)) {
            throw new GatewayException(new GatewayError(GatewayError.MISSING_CREDENTIALS,
                    "No identity service URL or environment given"));
        }
        String url = StringUtils.removeEnd(authUrl.trim(), "/") + String.format(TRUSTED_SERVER_PATH,
                URLEncoder.encode(environmentId, StandardCharsets.UTF_8),
                URLEncoder.encode(StringUtils.defaultString(tenantId), StandardCharsets.UTF_8));
        return IdentityClient.get(url, null, null).optString("url", null);
    }

    private static void putIfPresent(Map<String, String> form, String name, String value) {
        if (value != null) {
            form.put(name, value);
        }
    }
}
