/*
 * Registers, checks, updates, deletes and lists the single environment record that this instance
 * is tied to, for admin endpoints. Every public method sets the HTTP status on the response it is
 * given and returns a body string, usually JSON. The request payload is parsed into a string map,
 * and canCreateEnvironment both validates that map and writes a "status" message back into it,
 * which callers then read. Create, update and delete first open a ProcessInfo through
 * processInfoService, answer 409 when none is granted, and record the outcome against that process
 * guid. After the database changes, the environment listener is called with the servlet context.
 */
package com.wellato.console.admin.controllers;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonWriter;
import com.wellato.admin.deployment.MobileFabricConfigurationEnum;
import com.wellato.console.admin.domain.MobFabEnv;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.listener.EnvironmentListener;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.console.admin.service.MobFabEnvService;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.console.admin.util.EnvironmentDeleteStatus;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.controller.impl.DataControllerResponseImpl;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class MobFabEnvHandler {

    private static final Logger LOGGER = Logger.getLogger(MobFabEnvHandler.class);

    @Autowired
    private MobFabEnvService mobFabEnvService;

    @Autowired
    private MobFabConfigurationService mobFabConfigService;

    /**
     * Called after the database has changed, for both a create/update and a delete; the qualifier
     * selects the bean named environmentListener.
     */
    @Autowired
    @Qualifier("environmentListener")
    private EnvironmentListener environmentListener;
    
    /**
     * Serialises create, update and delete: a null from initiateProcess is treated as a conflict
     * with another request in progress, and each granted process gets a final status written back.
     */
    @Autowired
    private ProcessInfoService processInfoService;

    /**
     * Builds {"status": status} with Gson's JsonWriter. Only for the exact, case-sensitive string
     * "Success" is the JSON re-parsed with org.json and given an "envmetainfo" object. For
     * example, "Success" becomes {"status":"Success","envmetainfo":{...}} and "Empty or null
     * payload" stays a one-key object. Exceptions are logged and swallowed: a failure before json
     * is first assigned returns null, and a failure while adding the meta info returns the plain
     * status JSON.
     */
    String getResponseStatus(String status) {
        String json = null;
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        try {
            writer.beginObject();
            writer.name("status").value(status);
            writer.endObject();
            json = sw.toString();
            if ("Success".equals(status)) {
                JSONObject jsonObj = new JSONObject(json);
                jsonObj.put("envmetainfo", getEnvMetaInfo());
                json = jsonObj.toString();
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while generating the status response", e);
        } finally {
            // Runs on every path, so the writer is closed even when serialisation or the meta-info
            // lookup throws.
            IOUtils.closeQuietly(writer);
        }
        return json;
    }

    /**
     * Returns true only when the auth URL check passes, the version check passes, the map has
     * environment_guid, and no environment is registered yet. Every branch sets the response
     * status and leaves a "status" message in envDetails, so callers read the outcome from the map
     * and not only from the return value. inputEnv is filled in as a side effect, and create later
     * saves that same object.
     */
    boolean canCreateEnvironment(HttpServletResponse response, MobFabEnv inputEnv, Map<String, String> envDetails) {

        if (!validateAuthURLConnection(envDetails)) {
            // 420 is not a standard HTTP code; here it signals that the identity service could not
            // be reached. validateAuthURLConnection has already written the status message into
            // the map.
            int statusCode = 420;
            response.setStatus(420);
            return false;
        }

        if (!validateMobileFabricVersion(envDetails)) {
            response.setStatus(412);
            return false;
        }
        // Filled in before the registered record is read, so that the equals check below compares
        // it with the complete input.
        populateNewMobFabEnv(inputEnv, envDetails);
        if (envDetails.containsKey("environment_guid")) {
            // Only one environment may be registered with this instance
            MobFabEnv dbEnv = mobFabEnvService.getRegisteredEnvironment();
            // The only path that returns true. The "Success" status it writes is what
            // createOrUpdateEnvironment later reads.
            if (dbEnv == null) {
                response.setStatus(200);
                envDetails.put("status", "Success");
                return true;
            } else if (dbEnv != null && dbEnv.equals(inputEnv)) {
                response.setStatus(200);
                envDetails.put("status", "Environment exists with the same credentials");
            } else {
                response.setStatus(409);
                envDetails.put("status", "Instance is already registered as another environment");
            }
        } else {
            response.setStatus(400);
            envDetails.put("status", "Mobile Fabric Environment Guid is not available");
        }
        return false;

    }

    /**
     * A missing environment_auth_url passes with no network call. When the key is present, the
     * method sends one GET with a fresh cookie store and an empty config map, and passes only on a
     * response code of exactly 200. Any other code (for example 401), or any exception, writes the
     * same error message into envDetails and returns false.
     */
    boolean validateAuthURLConnection(Map<String, String> envDetails) {

        if (envDetails.containsKey("environment_auth_url")) {
            String envAuthURL = envDetails.get("environment_auth_url");
            try {
                HttpGet getRequest = new HttpGet(envAuthURL);
                DataControllerResponse response = new DataControllerResponseImpl();
                CookieStore cookieStore = new BasicCookieStore();
                Map<String, Object> configMap = new HashMap<>();
                ConnectorUtils.executeMethodAndRetrieveCookies(ConnectorUtils.getHttpClient(),
                                                               getRequest,
                                                               response,
                                                               configMap,
                                                               cookieStore,
                                                               null, null, null);
                if (response.getStatusCode() == 200) {
                    return true;
                } else {
                    LOGGER.E().errorLog(Logger.T,
                                        "Problem while connecting to Identity Services:{}\t Response is: {}",
                                        envAuthURL,
                                        response.getResponse());
                    envDetails.put("status", "Error while connecting to Identity Services");
                }

            } catch (Exception e) {
                LOGGER.E().errorLog(Logger.T, "Exception while connecting to Auth Service", e);
                envDetails.put("status", "Error while connecting to Identity Services");
            }
            return false;
        }

        return true;
    }

    /**
     * A missing version passes. A present version must equal "1.1" exactly, so "1.1.0" or " 1.1"
     * fails; the caller then answers 412.
     */
    private boolean validateMobileFabricVersion(Map<String, String> envDetails) {
        if (envDetails.containsKey("mobile_fabric_version")
                && !envDetails.get("mobile_fabric_version").equals("1.1")) {
            LOGGER.E().errorLog(Logger.T,
                                "MobileFabric version is not supported {}",
                                envDetails.get("mobile_fabric_version"));
            envDetails.put("status", "Mobile Fabric version and this instance are incompatible");
            return false;
        }
        return true;
    }

    /**
     * Copies each key that is present onto newEnv; a missing key leaves the field untouched.
     * account_id goes through Integer.parseInt, so a value such as "12a" throws
     * NumberFormatException, and callers turn that into a 500 in their generic catch.
     */
    void populateNewMobFabEnv(MobFabEnv newEnv, Map<String, String> envDetails) {
        // Populate the environment for saving in the database.
        Optional.ofNullable(envDetails.get("environment_auth_url"))
                .ifPresent(newEnv::setEnvironment_auth_url);
        Optional.ofNullable(envDetails.get("account_auth_url"))
                .ifPresent(newEnv::setAccount_auth_url);
        Optional.ofNullable(envDetails.get("account_guid")).ifPresent(newEnv::setAccount_guid);
        Optional.ofNullable(envDetails.get("account_id"))
                .ifPresent(str -> newEnv.setAccount_id(Integer.parseInt(str)));
        Optional.ofNullable(envDetails.get("environment_guid")).ifPresent(newEnv::setEnvironment_guid);
        Optional.ofNullable(envDetails.get("environment_name")).ifPresent(newEnv::setEnvironment_name);
        Optional.ofNullable(envDetails.get("environment_service_url"))
                .ifPresent(newEnv::setEnvironment_service_url);
        Optional.ofNullable(envDetails.get("mobile_fabric_version"))
                .ifPresent(newEnv::setMobile_fabric_version);
        Optional.ofNullable(envDetails.get("account_api_base_url"))
                .ifPresent(newEnv::setAccount_api_base_url);
        Optional.ofNullable(envDetails.get("account_ui_base_url"))
                .ifPresent(newEnv::setAccount_ui_base_url);
    }

    /**
     * A read-only check that reports whether the payload could be registered, without saving
     * anything. When isAmazonS3Support() is true, the response is 404 with {"status":""}. A null
     * or empty payload gives 400. Otherwise the result is whatever status message
     * canCreateEnvironment left in the map.
     */
    public String canRegisterEnv(HttpServletRequest request, HttpServletResponse response, String checkPayload) {
        String status = "";
        try {
            if (MiddlewareUtils.isAmazonS3Support()) {
                response.setStatus(404);
            } else {
                if (StringUtils.isNotEmpty(checkPayload)) {
                    LOGGER.D().debugLog(Logger.T, "Environment Register check payload received");
                    Map<String, String> envDetails = AdminUtil.getMapfromString(checkPayload);
                    MobFabEnv inputEnv = new MobFabEnv();
                    canCreateEnvironment(response, inputEnv, envDetails);
                    // The boolean result is ignored on purpose: the response code and the map's
                    // message already carry the outcome.
                    status = envDetails.get("status");
                } else {
                    response.setStatus(400);
                    status = "Empty or null payload";
                }
            }
        } catch (JsonSyntaxException e) {
            LOGGER.E().errorLog(Logger.T, "Exception while checking for the environment existence", e);
            response.setStatus(400);
            status = e.getMessage() != null ? e.getMessage() : e.toString();

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while checking for the environment existence", e);
            response.setStatus(500);
            status = e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return getResponseStatus(status);
    }

    public String createEnvironment(HttpServletRequest request, HttpServletResponse response, String checkPayload) {
        return createOrUpdateEnvironment(request, response, checkPayload, true);
    }

    public String updateEnvironment(HttpServletRequest request, HttpServletResponse response, String payload) {
        return createOrUpdateEnvironment(request, response, payload, false);
    }

    /**
     * The checks run in a fixed order: the S3 flag, then a blank payload, then the process lock.
     * Because of that order, the early 404 and 400 returns never open a process. The 409 reply is
     * a plain string, not JSON.
     */
    private String
            createOrUpdateEnvironment(HttpServletRequest request,
                                      HttpServletResponse response,
                                      String payload,
                                      boolean isCreate) {
        if (MiddlewareUtils.isAmazonS3Support()) {
            response.setStatus(404);
            return "";
        }

        if (StringUtils.isBlank(payload)) {
            response.setStatus(400);
            return getResponseStatus("Empty or null payload");
        }

        // Initiate the create/update environment process
        String processName = isCreate ? "createEnvironment" : "updateEnvironment";
        // Taken before the try block, so that both catch branches can mark this process as FAILED.
        ProcessInfo processInfo = processInfoService.initiateProcess(processName);
        if (processInfo == null) {
            response.setStatus(409);
            return "Request conflict another deployment/environment request is in progress";
        }

        String status = "";
        String processGuid = processInfo.getProcessGuid();

        try {
            LOGGER.D().debugLog(Logger.T, "Environment create/update payload received");
            Map<String, String> envDetails = AdminUtil.getMapfromString(payload);

            // This will have either the input or existing environment
            // depending on whether this is a create or update operation
            MobFabEnv environmentDetails = null;

            if (isCreate) {
                environmentDetails = new MobFabEnv();
                if (canCreateEnvironment(response, environmentDetails, envDetails)) {
                    status = envDetails.get("status");
                    // Saves, then notifies the listener. If the reload throws, the generic catch
                    // returns 500 and marks the process FAILED, but this method does not undo the
                    // save.
                    saveEnvironment(response, environmentDetails, envDetails);
                    reloadEnv(request, envDetails);
                    status = "Success";
                } else {
                    // The response code was already set by canCreateEnvironment. The process is
                    // recorded with this message text, not with "FAILED".
                    status = envDetails.get("status");
                }
            } else {
                // An update needs an existing record with the given guid. Only the five URL fields
                // below are overwritten, and only when present; name, account ids and version keep
                // their stored values. The auth and version checks are not run on this path.
                environmentDetails = mobFabEnvService.getEnvironmentByGuid(envDetails.get("environment_guid"));
                if (environmentDetails == null) {
                    response.setStatus(400);
                    return "No registered environment found";
                }
                Optional.ofNullable(envDetails.get("environment_service_url"))
                        .ifPresent(environmentDetails::setEnvironment_service_url);
                Optional.ofNullable(envDetails.get("account_auth_url"))
                        .ifPresent(environmentDetails::setAccount_auth_url);
                Optional.ofNullable(envDetails.get("environment_auth_url"))
                        .ifPresent(environmentDetails::setEnvironment_auth_url);
                Optional.ofNullable(envDetails.get("account_api_base_url"))
                        .ifPresent(environmentDetails::setAccount_api_base_url);
                Optional.ofNullable(envDetails.get("account_ui_base_url"))
                        .ifPresent(environmentDetails::setAccount_ui_base_url);
                saveOrUpdateEnvironment(response, environmentDetails);
                reloadEnv(request, envDetails);
                status = "Success";
            }
            // The stored process status is "Success" after a completed create or update, and the
            // rejection message when a create is refused.
            processInfoService.updateProcessInfoStatus(processGuid, status);
        } catch (JsonSyntaxException e) {
            LOGGER.E().errorLog(Logger.T, "Exception while creating/updating the environment", e);
            response.setStatus(400);
            status = e.getMessage() != null ? e.getMessage() : e.toString();
            processInfoService.updateProcessInfoStatus(processGuid, "FAILED");
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while creating/updating the environment", e);
            response.setStatus(500);
            status = e.getMessage() != null ? e.getMessage() : e.toString();
            processInfoService.updateProcessInfoStatus(processGuid, "FAILED");
        }
        return getResponseStatus(status);
    }

    /**
     * org.json's put with a null value removes the key, so a property that is not configured
     * leaves its key out of the object instead of writing null.
     */
    public JSONObject getEnvMetaInfo() {
        JSONObject envInfo = new JSONObject();
        String adminDBType = getAdminDbType();
        envInfo.put("serverdatabasetype", adminDBType);
        String storageDBType = getStoragedbType();
        envInfo.put("storagedatabasetype", storageDBType);
        return envInfo;
    }

    public String getStoragedbType() {
        return ConfigUtility.getProperty("storage_database_type");
    }

    public String getAdminDbType() {
        return ConfigUtility.getServerConsoleProperty("admindb.dbtype");
    }

    /**
     * The whole payload map is handed on, including the "status" entry and any consumer key or
     * secret it carries.
     */
    void reloadEnv(HttpServletRequest request, Map<String, String> envDetails) throws Exception {
        environmentListener.onEnvironmentChange(envDetails, getServletContext(request));
    }

    /**
     * Saves the entity first; the consumer key and secret are stored only after that save returns.
     */
    void
            saveEnvironment(HttpServletResponse response,
                            MobFabEnv inputEnv,
                            Map<String, String> envDetails) {
        mobFabEnvService.save(inputEnv);
        addConsumerKeyAndSecret(envDetails);
        response.setStatus(200);
    }

    void
            saveOrUpdateEnvironment(HttpServletResponse response, MobFabEnv environmentDetails) {
        mobFabEnvService.saveOrUpdate(environmentDetails);
        response.setStatus(200);
    }

    /**
     * Defaults to a 400 "Empty or null payload" result, which is kept when envguid is blank. An
     * unknown guid gives 410, and any exception gives 500. A found record is deleted from the
     * database first, and the listener then decides the final result. Boolean.valueOf is true only
     * for a case-insensitive "true", so a null or any other isDelete means false. After the lock
     * is taken, every path records the status enum name on the process.
     */
    public String deleteEnvironment(HttpServletRequest request,
                                    String envguid,
                                    HttpServletResponse response,
                                    String isDelete) {

        if (MiddlewareUtils.isAmazonS3Support()) {
            response.setStatus(404);
            return "";
        }

        //Initiate the delete environment process
        ProcessInfo processInfo = processInfoService.initiateProcess("deleteEnvironment");
        if(processInfo == null) {
            response.setStatus(409);
            return "Request conflict Another deployment/environment request is in progress";
        }
        String processGuid = processInfo.getProcessGuid();

        EnvironmentDeleteStatus status = new EnvironmentDeleteStatus(EnvironmentDeleteStatus.Status.FAIL, "Empty or null payload", 400) ;
        try {
            LOGGER.D().debugLog(Logger.T, "Environment Register delete paylaod value of delete_data is {}", isDelete);
            if (!StringUtils.isBlank(envguid)) {
                MobFabEnv registeredEnvbyEnvguid = mobFabEnvService.getEnvironmentByGuid(envguid);
                if (registeredEnvbyEnvguid != null) {
                    // The database row is removed before the listener runs. If the listener
                    // throws, the row stays deleted and the reply is 500.
                    mobFabEnvService.deleteEnvironment(envguid);
                    status = environmentListener.onEnvironmentDelete(envguid, Boolean.valueOf(isDelete),getServletContext(request));
                } else {
                    LOGGER.D().debugLog(Logger.T, "Environment with guid {} does not exists", envguid);
                    status = new EnvironmentDeleteStatus(EnvironmentDeleteStatus.Status.FAIL, "Environment with guid " + envguid + " does not exists", 410);
                }
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while deleting the environment", e);
            String errmsg = e.getMessage() != null ? e.getMessage() : e.toString();
            status = new EnvironmentDeleteStatus (EnvironmentDeleteStatus.Status.FAIL, "Exception while deleting the environment " + errmsg, 500);
        }

        processInfoService.updateProcessInfoStatus(processGuid,status.getStatus().name());
        return processStatus(status, response);
    }

    /**
     * Copies the status object's HTTP code onto the response and returns its JSON form.
     */
    private String processStatus(EnvironmentDeleteStatus status, HttpServletResponse response) {
        response.setStatus(status.getHttpStatusCode());
        return status.toJson().toString();
    }

    /**
     * getSession() without an argument creates a session when the request has none.
     */
    ServletContext getServletContext(HttpServletRequest request) {
        return request.getSession().getServletContext();
    }

    /**
     * A read-only listing: it takes no process lock. Errors return a plain-text message with 500
     * instead of JSON.
     */
    public String
            getEnvironment(HttpServletRequest request,
                                                       HttpServletResponse response) {
        try {
            if (MiddlewareUtils.isAmazonS3Support()) {
                response.setStatus(404);
                return "";
            }
            List<MobFabEnv> listofEnv = mobFabEnvService.getAll();

            return createGetEnvironementsResponse(listofEnv, request.getContextPath());

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while retrieving the environment", e);
            response.setStatus(500);
            String errmsg = e.getMessage() != null ? e.getMessage() : e.toString();
            return "Not able to retreive environments : " + errmsg;
        }

    }

    public String createGetEnvironementsResponse(List<MobFabEnv> envlist,
                                                 String contextPath) throws IOException {

        StringWriter sw = new StringWriter();
        com.google.gson.stream.JsonWriter writer = new com.google.gson.stream.JsonWriter(sw);
        writer.beginObject();
        writer.name("environments");
        writer.beginArray();
        for (MobFabEnv env : envlist) {
            writer.beginObject();
            writer.name("account_guid").value(env.getAccount_guid());
            writer.name("account_id").value(env.getAccount_id());
            writer.name("environment_guid").value(env.getEnvironment_guid());
            writer.name("environment_name").value(env.getEnvironment_name());
            writer.name("environment_service_url").value(env.getEnvironment_service_url());
            writer.name("account_auth_url").value(env.getAccount_auth_url());
            writer.name("environment_auth_url").value(env.getEnvironment_auth_url());
            writer.name("account_api_base_url").value(env.getAccount_api_base_url());
            writer.name("account_ui_base_url").value(env.getAccount_ui_base_url());
            writer.name("version").value("6.0");
            // After the first record the path already starts with "/", so later records reuse the
            // normalised value.
            if (!contextPath.startsWith("/")) {
                contextPath = "/" + contextPath;
            }
            String adminUrl = env.getEnvironment_service_url() + contextPath;
            writer.name("admin_console_url").value(adminUrl);

            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
        // Closed only after the closing brace is written, so the StringWriter holds the complete
        // document.
        IOUtils.closeQuietly(writer);

        return sw.toString();
    }

    /**
     * Stores the consumer key and secret only when both are present; if only one is present,
     * neither is saved. The map keys and the config names are the enum constant names.
     */
    private void addConsumerKeyAndSecret(Map<String, String> envDetails) {
        if (envDetails.containsKey(MobileFabricConfigurationEnum.consumer_key.name())
                && envDetails.containsKey(MobileFabricConfigurationEnum.consumer_secret.name())) {
            mobFabConfigService.createOrUpdate(MobileFabricConfigurationEnum.consumer_key.name(),
                                               envDetails.get(MobileFabricConfigurationEnum.consumer_key.name()));
            mobFabConfigService.createOrUpdate(MobileFabricConfigurationEnum.consumer_secret.name(),
                                               envDetails.get(MobileFabricConfigurationEnum.consumer_secret.name()));
        }
    }

}
