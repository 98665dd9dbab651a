/*
 * Builds a JSON description of a stored token key store, looked up by its public key hash, and
 * adds a trusted server URL built from the calling tenant's environment properties. The URL is
 * resolved first; if the gateway helper throws, the result is only a failure status and the store
 * is not read. Otherwise the store lookup decides the result. A match gives all fields with status
 * "Success", and no match gives status "Failure" alone.
 */
package com.wellato.console.admin.controllers;

import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.console.admin.domain.TokenKeyStoreAdmin;
import com.wellato.console.admin.service.TokenKeyStoreAdminService;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TokenKeyStoreHandler {

    private static final Logger LOGGER = Logger.getLogger(TokenKeyStoreHandler.class);

    /**
     * These key names form the JSON that callers read, including the exact letter case of each, so
     * renaming one changes the response format.
     */
    private static final String ACS_NAME = "acsName";
    private static final String METADATA = "metadata";
    private static final String PUBLIC_KEY = "publicKeyOrCert";
    private static final String PUBLIC_KEY_HASH = "publicKeyhash";
    private static final String VALIDATION_TYPE = "validationType";
    private static final String ISSUER_URL = "issuer_url";
    private static final String STATUS = "status";

    @Autowired
    private TokenKeyStoreAdminService tokenKeyStoreAdminService;

    /*
     * getTokenKeyStoreJson Method is used to get the tenant token key store
     * of given publickey hash
     */
    public JSONObject getTokenKeyStoreJson(HttpServletRequest request, String publicKeyHash) {
        JSONObject jsonObject = new JSONObject();
        TokenKeyStoreAdmin tokenKeyStore;
        String trustedServerURL;
        try {
            // Resolved before the store lookup, so a gateway failure ends the call without
            // touching the store.
            trustedServerURL = getTrustedIntegrationServerUrl(request);
        } catch (GatewayException e) {
            LOGGER.E().errorLog(Logger.T, "Gateway exception occured while getting trusted integration server url.", e);
            // JSONObject.put returns the same object, so this returns {"status":"Failure"} with no
            // other fields.
            return jsonObject.put(STATUS, "Failure");
        }
        tokenKeyStore = tokenKeyStoreAdminService.getKeyStoreByPublicKeyHash(publicKeyHash);

        // org.json's put with a null value removes the key instead of storing null, so any getter
        // returning null simply leaves that field out of a "Success" response.
        if (tokenKeyStore != null) {
            jsonObject.put(ACS_NAME, tokenKeyStore.getAcsName());
            jsonObject.put(PUBLIC_KEY, tokenKeyStore.getPublicKey());
            jsonObject.put(VALIDATION_TYPE, tokenKeyStore.getValidationType());
            jsonObject.put(PUBLIC_KEY_HASH, tokenKeyStore.getPublicKeyHash());
            jsonObject.put(METADATA, tokenKeyStore.getMetadata());
            jsonObject.put(ISSUER_URL, trustedServerURL);
            jsonObject.put(STATUS, "Success");
        } else {
            // The issuer URL computed above is discarded on this path; the caller gets only the
            // failure status.
            LOGGER.W().warnLog(Logger.T, "Token key store not available in server");
            jsonObject.put(STATUS, "Failure");
        }
        return jsonObject;
    }

    /**
     * Method to get Trusted Integration url
     *
     * @param request
     *            : HttpServletRequest
     * @return String : trusted Integration server Url
     * @throws GatewayException
     */
    protected String getTrustedIntegrationServerUrl(HttpServletRequest request) throws GatewayException {
        // The tenant is taken from the incoming request, so the URL reflects whichever tenant made
        // the call.
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

        // The trust authentication URL, tenant id and environment id from the tenant's environment
        // properties are combined by GatewayHelper, which may throw GatewayException.
        return GatewayHelper.getTrustedServerUrl(tenantBean.getEnvProperty(EnvironmentProperties.TRUST_AUTH_URL.name()),
                tenantBean.getEnvProperty(EnvironmentProperties.TENANT_ID.name()),
                tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name()));
    }
}
