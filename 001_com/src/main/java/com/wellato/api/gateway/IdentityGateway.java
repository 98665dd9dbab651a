/*
 * Wraps one claims token: readClaims asks the claims endpoint about it, and an instance holds that
 * answer. The user getters read the answer's profile object, and the attribute getters read its
 * app_attributes, user_attributes and security_attributes objects; each falls back to empty when a
 * level is missing. Permission checks and the app and provider lookups go to the service on every
 * call through IdentityClient, with the stored token and request id. Only getSecurityAttributes
 * with refresh replaces the stored answer, and every later getter then reads the new one.
 */
package com.wellato.api.gateway;

import com.wellato.api.auth.exceptions.InvalidTokenException;
import com.wellato.api.auth.jwt.common.ReadOnlyKonyToken;
import com.wellato.api.common.IToken;
import com.wellato.api.gateway.dto.AppListApiQueryParams;
import com.wellato.api.gateway.dto.AppListDTO;
import com.wellato.api.gateway.dto.AppProviderDTO;
import com.wellato.api.gateway.dto.ProviderDTO;
import com.wellato.api.gateway.dto.ProviderType;
import com.wellato.mobilefabric.fendenor.Logger;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A gateway over a claims token the identity service accepted: the user and attributes are those
 * of the service's answer for the token, and permissions, apps and providers are asked of the
 * service with the token.
 */
final class IdentityGateway implements Gateway, IdentityService {

    private static final Logger LOGGER = Logger.getLogger(IdentityGateway.class);

    static final String CLAIMS_PATH = "/api/v1/claims";
    private static final String AUTHORIZE_PATH = "/api/v1/authorize";
    private static final String APPS_PATH = "/api/v1/apps";
    private static final String SERVICE_APPS_PATH = "/api/v1/services/apps";
    private static final String PROVIDERS_PATH = "/api/v1/providers";

    private final GatewayConfig config;
    private final String claimsToken;
    private final String requestId;
    /**
     * Not final because getSecurityAttributes with refresh swaps in a fresh answer; it must not be
     * null, since every profile and attribute read calls into it.
     */
    private JSONObject claims;

    IdentityGateway(GatewayConfig config, String claimsToken, String requestId, JSONObject claims) {
        this.config = config;
        this.claimsToken = claimsToken;
        this.requestId = requestId;
        this.claims = claims;
    }

    /**
     * Asks the identity service for what the token claims; a token it does not accept throws.
     */
    static JSONObject readClaims(GatewayConfig config, String claimsToken, String requestId) throws GatewayException {
        // With base B and single session on, the URL is B/api/v1/claims?single_session=true; a
        // non-2xx answer throws from IdentityClient.
        String url = config.getAuthServiceUrl() + CLAIMS_PATH + (config.isSingleSession() ? "?single_session=true" : "");
        return IdentityClient.get(url, claimsToken, requestId);
    }

    /**
     * A missing or non-object profile gives an empty object, so the user getters return null
     * instead of throwing.
     */
    private JSONObject profile() {
        return claims.optJSONObject("profile", new JSONObject());
    }

    @Override
    public String getUserId() {
        return profile().optString("userid", null);
    }

    @Override
    public String getFirstName() {
        return profile().optString("first_name", null);
    }

    @Override
    public String getLastName() {
        return profile().optString("last_name", null);
    }

    @Override
    public String getEmailId() {
        return profile().optString("email", null);
    }

    /**
     * A refusal or a failure to ask counts as no permission.
     */
    @Override
    public boolean hasPermission(String resourcePath, String requestedMethod) {
        Map<String, String> form = new HashMap<>();
        form.put("resource", resourcePath);
        form.put("method", requestedMethod);
        try {
            // optBoolean is false when authorized is absent or not a boolean, so a 2xx {} counts
            // as refused.
            return IdentityClient.post(config.getAuthServiceUrl() + AUTHORIZE_PATH,
                    IdentityClient.headers(claimsToken, requestId), form)
                    .optBoolean("authorized");
        } catch (GatewayException e) {
            // Callers get the same false for a failure as for a refusal; only this log tells the
            // two apart.
            LOGGER.E().errorLog(Logger.T, "Permission check of {} {} failed: {} {}", requestedMethod, resourcePath,
                    e.getError().getMfCode(), e.getMessage());
            return false;
        }
    }

    @Override
    public IToken getClaimsToken() {
        // Each call parses the stored token into a new object; a token that does not parse as a
        // JWT becomes an unchecked IllegalStateException.
        ReadOnlyKonyToken token = new ReadOnlyKonyToken() {
        };
        try {
            token.parseJWTToken(claimsToken);
        } catch (InvalidTokenException e) {
            throw new IllegalStateException("The claims token is not a JWT", e);
        }
        return token;
    }

    @Override
    public Map<String, Object> getAppAttributes() {
        // toMap turns nested objects and arrays into new Maps and Lists, so changing the result
        // leaves the claims untouched.
        return claims.optJSONObject("app_attributes", new JSONObject()).toMap();
    }

    @Override
    public Map<String, Object> getUserAttributes(String providerName) {
        return providerAttributes("user_attributes", providerName);
    }

    /**
     * @param refresh whether to ask the identity service again rather than use its first answer
     */
    @Override
    public Map<String, Object> getSecurityAttributes(String providerName, boolean refresh) {
        if (refresh) {
            try {
                // On failure the old claims stay and are read below; on success the new ones also
                // serve the profile and every attribute getter on later calls.
                claims = readClaims(config, claimsToken, requestId);
            } catch (GatewayException e) {
                LOGGER.E().errorLog(Logger.T, "Refreshing the claims failed: {} {}", e.getError().getMfCode(),
                        e.getMessage());
            }
        }
        return providerAttributes("security_attributes", providerName);
    }

    private Map<String, Object> providerAttributes(String key, String providerName) {
        // With claims {"user_attributes":{"p1":{"a":1}}}, key user_attributes and provider p1 give
        // {a=1}; provider p2, or a missing key, gives an empty map.
        return claims.optJSONObject(key, new JSONObject()).optJSONObject(providerName, new JSONObject()).toMap();
    }

    @Override
    public IdentityService getIdentityService() {
        return this;
    }

    @Override
    public List<AppProviderDTO> getProvidersOfApp(String appId) throws GatewayException {
        // The app id is form-encoded into the path, so a/b becomes a%2Fb; a missing providers
        // array gives an empty list.
        JSONArray providers = IdentityClient.get(config.getAuthServiceUrl() + APPS_PATH + "/" + encode(appId)
                + "/providers", claimsToken, requestId).optJSONArray("providers", new JSONArray());
        List<AppProviderDTO> answer = new ArrayList<>();
        for (int i = 0; i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            // Each entry must be an object with a name, or JSONException is thrown; a missing type
            // becomes null.
            answer.add(new AppProviderDTO(provider.getString("name"), provider.optString("type", null)));
        }
        return answer;
    }

    @Override
    public List<ProviderDTO> filterProvidersByType(ProviderType type) throws GatewayException {
        // The type is sent as its toString id, so OAUTH2 asks for ?type=oauth2.
        JSONArray providers = IdentityClient.get(config.getAuthServiceUrl() + PROVIDERS_PATH + "?type="
                + encode(type.toString()), claimsToken, requestId).optJSONArray("providers", new JSONArray());
        List<ProviderDTO> answer = new ArrayList<>();
        for (int i = 0; i < providers.length(); i++) {
            JSONObject provider = providers.getJSONObject(i);
            answer.add(new ProviderDTO(provider.getString("name"), provider.optString("type", null)));
        }
        return answer;
    }

    @Override
    public AppListDTO getAppsList(Map<AppListApiQueryParams, String> queryParams) throws GatewayException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<AppListApiQueryParams, String> param : queryParams.entrySet()) {
            if (param.getValue() != null) {
                // Null values are skipped; the first kept value opens with '?' and the rest join
                // with '&', in the map's order. {SERVICE_NAME=s, ENV_GUID=null} gives
                // ?service_name=s, and an empty map adds no query.
                query.append(query.length() == 0 ? '?' : '&').append(param.getKey().getQueryParam()).append('=')
                        .append(encode(param.getValue()));
            }
        }
        JSONArray apps = IdentityClient.get(config.getAuthServiceUrl() + SERVICE_APPS_PATH + query, claimsToken, requestId)
                .optJSONArray("apps", new JSONArray());
        List<AppListDTO.App> answer = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            answer.add(new AppListDTO.App(app.getString("id"), app.optString("name", null)));
        }
        return new AppListDTO(answer);
    }

    private static String encode(String value) {
        // Form encoding in UTF-8: a space becomes '+' and '/' becomes %2F.
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
