package com.solvavo.middleware.mbaas;

import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.api.common.CommonsConstants;
import com.wellato.api.gateway.Gateway;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayError;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHeaders;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The identity gateway of a request that carries a claims token, and the handshake that turns a
 * console user's signed Accounts OAuth header into a claims token.
 */
public class MBAASGateWayWrapper {

    private static final Logger LOGGER = Logger.getLogger(MBAASGateWayWrapper.class);

    /** The identity service path that exchanges a signed Accounts whoami header for a claims token. */
    static final String HANDSHAKE_PATH = "/oauth/handshake";

    private final Gateway gateway;

    /**
     * @throws GatewayException when there is no token or the identity service does not accept it
     */
    public MBAASGateWayWrapper(final String authToken, final String requestId, final GatewayConfig gatewayConfig)
            throws GatewayException {
        this.gateway = GatewayHelper.createGateway(gatewayConfig, authToken, requestId);
    }

    /**
     * @return whether the identity service lets the token's user call the URL with the method
     */
    public boolean isAuthorized(final String logicalUrl, final String method) {
        return gateway.hasPermission(logicalUrl, method);
    }

    public Gateway getGateway() {
        return gateway;
    }

    /**
     * Sends the user id and the Accounts OAuth header signed for the user's whoami to the tenant's
     * identity service, which checks them with Accounts and issues a claims token.
     *
     * @throws GatewayException when the user or header is missing or the identity service refuses
     * @throws IOException when the identity service cannot be reached
     */
    public static MBAASAuthUser handShakeOauth(final String userId, final String oauthHeader,
            final TenantBean<?> tenantBean, final CloseableHttpClient client) throws GatewayException, IOException {
        if (StringUtils.isAnyBlank(userId, oauthHeader)) {
            throw new GatewayException(new GatewayError(GatewayError.MISSING_CREDENTIALS,
                    "No signed-in Accounts user to hand shake with"));
        }
        final String authUrl = tenantBean.getEnvProperty(EnvironmentProperties.TRUST_AUTH_URL.name());
        if (StringUtils.isBlank(authUrl)) {
            throw new GatewayException(new GatewayError(GatewayError.IDENTITY_SERVICE_FAILURE,
                    "No identity service URL is configured for tenant " + tenantBean.getTenantId()));
        }
        final HttpPost post = new HttpPost(StringUtils.removeEnd(authUrl.trim(), "/") + HANDSHAKE_PATH);
        post.setHeader(HttpHeaders.AUTHORIZATION, oauthHeader);
        post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair("userid", userId)),
                StandardCharsets.UTF_8));
        LOGGER.D().debugLog(Logger.T, "OAuth handshake with {}", post.getURI());
        try (CloseableHttpResponse response = client.execute(post)) {
            final int status = response.getStatusLine().getStatusCode();
            final String body = response.getEntity() == null ? ""
                    : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
            final JSONObject answer = StringUtils.isBlank(body) ? new JSONObject() : parseAnswer(body);
            if (status < 200 || status > 299) {
                throw new GatewayException(new GatewayError(
                        answer.optString("mfcode", GatewayError.IDENTITY_SERVICE_FAILURE),
                        answer.optString("message", "OAuth handshake answered " + status)));
            }
            return new MBAASAuthUser(answer.getJSONObject(CommonsConstants.CLAIMS_TOKEN).getString("value"));
        }
    }

    private static JSONObject parseAnswer(final String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
