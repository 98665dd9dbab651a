/*
 * Assembles one JSON diagnostics document with four sections: host machine data, configuration
 * properties without sensitive-looking keys, the database product name and version, and the server
 * build version. collectFeatureDiagnostics calls the four helpers in a fixed order and serializes
 * the result; if an exception escapes a helper, it returns null. The host and feature helpers
 * return null on JSONException, and org.json leaves out a key put with a null value, so that
 * section is simply absent.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.dao.AdminDAOImpl;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.mobilefabric.diagnostics.MobileFabricDiagnostics;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.BuildProperties;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FeatureDiagnosticsHandler {

    private static final Logger LOGGER = Logger.getLogger(FeatureDiagnosticsHandler.class);
    @Autowired
    private AdminDAOImpl dao;
    @Autowired
    private MobFabConfigurationService mobfabConfigService;

    /**
     * These words are matched as substrings of the lowercased key: "smtp.Mail.host" becomes
     * "smtp.mail.host", contains "mail", and is left out.
     */
    public static final String[] EXCLUDE_PROPERTIES_LIST = {"secret", "mail", "password", "securitycredentials"};
    public static final String HOST_MACHINE_CONFIG = "HostMachineConfig";
    public static final String CONFIG_PROPERTIES = "ConfigurationProperties";
    public static final String DB_PROPERTIES = "DBConfig";
    public static final String FEATURE_DETAILS = "FeatureDetails";

    public String collectFeatureDiagnostics(HttpServletRequest request, HttpServletResponse response) {
        try {
            JSONObject serverdiagnosticsJson = new JSONObject();
            serverdiagnosticsJson.put(HOST_MACHINE_CONFIG, getHostMachieConfiguration());
            serverdiagnosticsJson.put(CONFIG_PROPERTIES, getIntegrationConfigurationProperties());
            serverdiagnosticsJson.put(DB_PROPERTIES, getDbConfigDetails());
            serverdiagnosticsJson.put(FEATURE_DETAILS, getFeatureConfiguration(request));

            return serverdiagnosticsJson.toString();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred on collecting diagnostics information", e);
        }
        // Reached only after an exception escapes a helper, such as a runtime exception from the
        // configuration service, so the caller gets null instead of JSON.
        return null;
    }

    private JSONObject getHostMachieConfiguration() {
        try {
            return new JSONObject(new MobileFabricDiagnostics().collectDiagnostics());
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T,
                    "Exception occurred on collecting Host machine diagnostics information", e);
            return null;
        }
    }

    private JSONObject getFeatureConfiguration(HttpServletRequest request) {
        try {
            JSONObject configPropertiesJson = new JSONObject();
            // request.getSession() creates a session when the request has none, so this call can
            // start one.
            String buildNumber =
                    BuildProperties.getInstance(request.getSession().getServletContext()).getBuildVersion();
            configPropertiesJson.put("ServerVersion", buildNumber);
            return configPropertiesJson;
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred on collecting Feature information", e);
        }
        return null;
    }

    public JSONObject getIntegrationConfigurationProperties() {

        Map<String, String> mobfabConfigMap =
                mobfabConfigService.getPropertiesMapFromList(mobfabConfigService.getAll());
        JSONObject configPropertiesJson = new JSONObject();
        for (String key : mobfabConfigMap.keySet()) {
            // indexOfAny returns -1 only when none of the excluded words occurs in the lowercased
            // key, and only those keys are copied with their values.
            if (StringUtils.indexOfAny(key.toLowerCase(), EXCLUDE_PROPERTIES_LIST) == -1) {
                configPropertiesJson.put(key, mobfabConfigMap.get(key));
            }
        }
        return configPropertiesJson;
    }

    private JSONObject getDbConfigDetails() {
        JSONObject dbConfigPropertiesJson = new JSONObject();
        DatabaseMetaData meta = dao.getMetaData();
        // Each metadata call can throw SQLException; if the name is read and the version fails,
        // the object keeps only "Database Type".
        try {
            dbConfigPropertiesJson.put("Database Type", meta.getDatabaseProductName());
            dbConfigPropertiesJson.put("Database version", meta.getDatabaseProductVersion());
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred on collecting db details", e);
        } catch (SQLException e) {
            LOGGER.E().errorLog(Logger.T, "Error while getting Metadata", e);
        }
        return dbConfigPropertiesJson;
    }


}
