/*
 * Static helpers for the publish flow of the console: they turn an incoming publish request into
 * typed deploy requests, stage uploaded archives on disk, and build JSON success and error bodies
 * for HTTP responses. A request usually goes through convertRequestJsonToServiceDeployRequest,
 * which calls getDefaultModuleName once and injects its result into every parsed service. The
 * result is then indexed by id with getdeployRequestMap and by jar name with
 * prepareJarToModuleMappings. Uploaded archives go through convertMultipartFileToZipFile, which
 * writes the stream with convertStreamToFile before opening it as a zip. Errors are reported
 * through sendErrorResponse, which sets the HTTP status and builds the body with prepareErrorJson;
 * the class holds no state besides its logger.
 */
package com.wellato.console.utilities;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.InjectableValues;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.admin.deployment.util.RandomUtil;
import com.wellato.console.admin.deployment.ApplicationDeployRequest;
import com.wellato.console.admin.deployment.DeployRequest;
import com.wellato.console.admin.deployment.ServiceDeployRequest;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.ExceptionHelper;
import com.wellato.console.admin.exception.PublishException;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.classloader.ClassLoaderProperties;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

public final class PublishHelper {

    private static final Logger LOGGER = Logger.getLogger(PublishHelper.class);

    /**
     * Returns null when the input is blank, has no "services" key, or fails to parse; otherwise
     * returns a list built by Jackson with unknown properties ignored.
     */
    public static List<ServiceDeployRequest> convertRequestJsonToServiceDeployRequest(String requestJson) {

        List<ServiceDeployRequest> servicesToDeploy = null;

        if (StringUtils.isNotBlank(requestJson)) {
            try {
                JSONObject reqObj = new JSONObject(requestJson);
                // The module name is resolved once per request, so when it is a generated UUID
                // every service in this request shares the same value.
                String defaultModuleName = getDefaultModuleName(requestJson);
                LOGGER.D().debugLog(LOGGER.T, "Default jar module name: {}", defaultModuleName);
                ObjectMapper jsonTobjectMapper = new ObjectMapper();
                // Registered under the injectable id "default_jar_module", so any
                // ServiceDeployRequest property bound to that id receives this value during
                // deserialization.
                InjectableValues injectableValues = new InjectableValues.Std().addValue("default_jar_module",
                        defaultModuleName);
                jsonTobjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                // Only the "services" array is deserialized; org.json turns it back into text
                // before Jackson reads it.
                servicesToDeploy = jsonTobjectMapper.reader(injectableValues).forType(TypeFactory.defaultInstance()
                                                        .constructCollectionType(List.class, ServiceDeployRequest.class))
                                                        .readValue(reqObj.get("services").toString());
            }
            catch (Exception e) {
                LOGGER.E().errorLog(LOGGER.T, "Error while parsing the request json", e);
            }
        }
        return servicesToDeploy;
    }

    /**
     * Resolution order: an explicit module under the jar-modules key wins even when it is missing
     * or JSON null, in which case null is returned. Without that key, a fresh random UUID is
     * returned on each call if service-level isolation is on; otherwise the configured default
     * module name is returned. Input that is not a JSON object throws.
     */
    public static String getDefaultModuleName(String requestJson) {
        LOGGER.D().debugLog(LOGGER.T, "Inside getDefaultModuleName()");
        JsonObject reqJsonObj = (JsonObject) JsonParser.parseString(requestJson);
        boolean isServiceLevelIsolationEnabled = (Boolean) ClassLoaderProperties.IS_SERVICE_LEVEL_ISOLATION_ENABLED.getFromConfig();
        if (reqJsonObj.has(ClassLoaderProperties.JAR_MODULES_PAYLOAD_KEY.getName())) {
            LOGGER.D().debugLog(LOGGER.T, "Incoming payload has jar moudles.");
            JsonObject jarModules = reqJsonObj.get(ClassLoaderProperties.JAR_MODULES_PAYLOAD_KEY.getName()).getAsJsonObject();
            JsonElement module = jarModules.get(ClassLoaderProperties.MODULE_PAYLOAD_KEY.getName());
            return module != null && !module.isJsonNull() ? module.getAsString() : null;
        }
        else if (isServiceLevelIsolationEnabled) {
            LOGGER.D().debugLog(LOGGER.T, "Payload doesn't have jar modules but server level class loading isolation is enabled.");
            return RandomUtil.getUUID();
        }
        return ClassLoaderProperties.DEFAULT_MODULE_NAME.getName();
    }

    /**
     * Returns null for a null upload; any other failure, including an upload that is not a zip,
     * becomes a PublishValidationException. The returned ZipFile is open, and the caller must
     * close it.
     */
    public static ZipFile convertMultipartFileToZipFile(MultipartFile multipartFile, String filePath)
            throws PublishValidationException {
        InputStream inputStream = null;
        ZipFile zipFile = null;

        LOGGER.D().debugLog(LOGGER.T, "START: converting servicedef multipart file to zip file");
        try {
            if (multipartFile == null) {
                return null;
            }
            inputStream = multipartFile.getInputStream();
            // getName is the form field name of the part, not the client's file name, so uploads
            // with the same field name and filePath share one target file.
            String name = multipartFile.getName();
            File outPutFile = convertStreamToFile(filePath, inputStream, name);

            zipFile = new ZipFile(outPutFile);
            LOGGER.D().debugLog(LOGGER.T, "END: converting servicedef multipart file to zip file");
            return zipFile;
        }
        catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Failed to convert multipart file to zip", e);
            throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
        }

    }

    /**
     * Indexes requests by id; a null list yields an empty map, and for duplicate ids the later
     * entry replaces the earlier one.
     */
    public static Map<String, ServiceDeployRequest> getdeployRequestMap(List<ServiceDeployRequest> deployRequestList) {

        Map<String, ServiceDeployRequest> map = new HashMap<>();

        if (deployRequestList == null) {
            return map;
        }

        for (ServiceDeployRequest i : deployRequestList) {
            map.put(i.getId(), i);
        }
        return map;
    }

    /**
     * Maps each jar name to the module of the request that lists it; when two requests list the
     * same jar, the one later in the list wins. A null list yields an empty map.
     */
    public static Map<String, String> prepareJarToModuleMappings(List<ServiceDeployRequest> deployRequests) {
        // create a jar name to module name mapping for later use
        Map<String, String> jarToModuleMappings = new HashMap<>();
        if (deployRequests != null) {
            deployRequests.forEach(deployRequest -> deployRequest.getJars().forEach(
                    jarName -> jarToModuleMappings.put(jarName, deployRequest.getJarModule())));
        }
        return jarToModuleMappings;
    }

    /**
     * The path is plain concatenation: filePath "/tmp/up/" with name "file" gives "/tmp/up/file",
     * while "/tmp/up" would give "/tmp/upfile". The directory is created before the output stream
     * opens, since opening a file under a missing directory fails. Spring's FileCopyUtils.copy
     * closes both streams when it finishes.
     */
    public static File convertStreamToFile(String filePath, InputStream inputStream, String name)
            throws PublishValidationException {
        try {
            File outPutFile = new File(filePath + name);

            MiddlewareIOUtils.makeDirIfNotExist(filePath);

            OutputStream fileOutStream = new FileOutputStream(outPutFile);
            FileCopyUtils.copy(inputStream, fileOutStream);
            return outPutFile;
        }
        catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Failed to create file from stream", e);
            throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
        }
    }

    /**
     * Non-application requests get their id as a leading folder: id "svc1" gives
     * "svc1/services/svc1.xml" for a service and "services/svc1.xml" for an application.
     */
    public static String getServicesDefFilepath(DeployRequest deployRequest) {
        StringBuilder filePath = new StringBuilder();
        if (!deployRequest.isApplicationDeployRequest()) {
            filePath.append(deployRequest.getId()).append("/");
        }
        filePath.append("services").append("/").append(deployRequest.getId()).append(".xml");

        return filePath.toString();
    }

    /**
     * Fills the given AppInfo, or a new one when null, from the request; jars and assets are
     * always reset to new empty sets, discarding any earlier entries.
     */
    public static AppInfo getAppInfoFromDeployRequest(DeployRequest deployRequest, AppInfo appInfo) {
        if (appInfo == null) {
            appInfo = new AppInfo();
        }
        appInfo.setAppVersion(deployRequest.getApiVersion());
        appInfo.setAppName(deployRequest.getName());
        appInfo.setAppId(deployRequest.getId());
        appInfo.setJars(new HashSet<>());
        appInfo.setAssets(new HashSet<>());
        return appInfo;
    }

    /**
     * Always sets status_code, message and status "error", and adds the long and short messages
     * only when they are not blank. Example: ("Bad", null, "", 400) yields only status_code 400,
     * message "Bad" and status "error". If a put fails, the partly filled object is still
     * returned.
     */
    public static String prepareErrorJson(String message, String shortMessage, String longMessage, int statusCode) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status_code", statusCode);
            jsonObject.put("message", message);
            jsonObject.put("status", "error");
            if (StringUtils.isNotBlank(longMessage)) {
                jsonObject.put("status_long_message", longMessage);
            }
            if (StringUtils.isNotBlank(shortMessage)) {
                jsonObject.put("status_short_message", shortMessage);
            }

            LOGGER.D().debugLog(LOGGER.T, message);
        }
        catch (JSONException e) {
            LOGGER.E().errorLog(LOGGER.T, "Caught Error Preparing the error JSON", e);
        }
        return jsonObject.toString();
    }


    /**
     * Same as the four-argument form with no default message.
     */
    public static String sendErrorResponse(HttpServletResponse response, Throwable e, String erromessage) {
        return sendErrorResponse(response, e, erromessage, null);
    }

    /**
     * erromessage becomes the short message and the stack trace becomes the long one, except for
     * PublishValidationException, which gets no long message. The main message comes from
     * ExceptionHelper, which receives defaultmessage.
     */
    public static String sendErrorResponse(HttpServletResponse response, Throwable e, String erromessage,
            String defaultmessage) {
        int httpStatusCode = ExceptionHelper.getHttpStatusCode(e);
        response.setStatus(httpStatusCode);
        String fullStackTrace = e instanceof PublishValidationException ?
                null :
                ExceptionUtils.getStackTrace(e);
        return prepareErrorJson(ExceptionHelper.getErrorMessage(e, defaultmessage), erromessage, fullStackTrace,
                httpStatusCode);
    }

    /**
     * Each array element is either a bare id string or an object with "id" and an optional
     * "api_version"; an empty or absent version becomes "1.0". Example: ["a",
     * {"id":"b","api_version":"2.0"}] gives (a, 1.0) and (b, 2.0). An element of any other type
     * adds a null id with "1.0". On a parse error, the entries gathered so far are returned, and
     * the error is logged only at debug level.
     */
    public static List<AppVersion> getAppVersionListFromRequestJson(String payload, String requestJson) {
        List<AppVersion> serviceIds = new ArrayList<>();
        try {

            JSONObject reqObj = new JSONObject(payload);
            // The cast throws if the value under requestJson is not an array, which ends the
            // method through the catch below with an empty list.
            JSONArray dataObj = (JSONArray) reqObj.get(requestJson);
            for (int i = 0; i < dataObj.length(); i++) {
                String serviceId = null;
                String appVersion = null;
                Object data = dataObj.get(i);
                if (data instanceof String) {
                    serviceId = data.toString();
                }
                else if (data instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) data;
                    serviceId = jsonObj.getString("id");
                    appVersion = jsonObj.optString("api_version");
                }
                if (StringUtils.isEmpty(appVersion)) {
                    appVersion = "1.0";
                }
                serviceIds.add(new AppVersion(serviceId, appVersion));
            }

        }
        catch (Exception e) {
            LOGGER.D().debugLog(LOGGER.T, "Invalid payload ", e);
        }
        return serviceIds;
    }

    /**
     * Returns null for blank input or any parse failure; org.json first checks that the text is a
     * JSON object, then Jackson binds it with unknown properties ignored.
     */
    public static ApplicationDeployRequest getApplicationDeployRequestFromRequestJson(String requestJson) {

        if (StringUtils.isNotBlank(requestJson)) {
            try {
                JSONObject reqObj = new JSONObject(requestJson);
                ObjectMapper jsonTobjectMapper = new ObjectMapper();
                jsonTobjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return jsonTobjectMapper.readValue(reqObj.toString(),
                        TypeFactory.defaultInstance().constructType(ApplicationDeployRequest.class));
            }
            catch (Exception e) {
                LOGGER.E().errorLog(LOGGER.T, "Error while parsing the request json", e);
            }
        }
        return null;
    }

    /**
     * Alias for getAppVersionListFromRequestJson with the same fallback rules.
     */
    public static List<AppVersion> getServiceIds(String payload, String key) {
        return getAppVersionListFromRequestJson(payload, key);
    }

    /**
     * Goes through the request's session, which the servlet API creates if none exists, and
     * appends "/" to the real WEB-INF path.
     */
    public static String getWebInfPath(HttpServletRequest request) {
        return request.getSession().getServletContext().getRealPath("/WEB-INF") + "/";
    }

    /**
     * Checks if the Server is ready to publish.
     * A server is considered to be ready to publish only if both 'publishable' & 'storage_publishable'
     * properties of the server's status json are set to 'true'.
     */
    public static boolean isServerReadyForPublish(String serverStatus) {
        boolean isServerReadyForPublish = false;
        JsonObject json = JsonUtil.jsonToObject(serverStatus);
        LOGGER.D().debugLog(LOGGER.T, "Server current status: {}", json);
        // Short-circuiting means a missing key yields false instead of an exception; both flags
        // must be true.
        isServerReadyForPublish = json.has("publishable") && json.get("publishable").getAsBoolean() &&
                                  json.has("storage_publishable") && json.get("storage_publishable").getAsBoolean();
        return isServerReadyForPublish;
    }

    /**
     * Reads entries in order until META-INF/MANIFEST.MF and reports whether that entry's text
     * contains "MiddlewareLibVersion"; the name match is exact and case-sensitive. An archive
     * without that entry, or one that cannot be read, yields false. The stream is consumed but not
     * closed here.
     */
    public static boolean isIdeApp(InputStream inputStream) {
        boolean isIdeApp = false;
        try {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            if (zipInputStream != null) {
                StringBuilder metaInfPath = new StringBuilder("META-INF");
                metaInfPath.append("/MANIFEST.MF");
                for (ZipEntry nextEntry = zipInputStream.getNextEntry(); nextEntry != null; nextEntry = zipInputStream
                        .getNextEntry()) {
                    String name = nextEntry.getName();
                    if (metaInfPath.toString().equals(name)) {
                        // Reads only to the end of the current entry, because ZipInputStream
                        // signals end of stream at each entry boundary.
                        String data = IOUtils.toString(zipInputStream, StandardCharsets.UTF_8);
                        isIdeApp = data.contains("MiddlewareLibVersion");
                        return isIdeApp;
                    }
                }
            }
        }
        catch (IOException e) {
            LOGGER.E().errorLog(LOGGER.T, "Caught Error while verifying is ide war", e);
        }
        return isIdeApp;
    }

    /**
     * Returns a one-key object as text, for example {"result":"done"} for key "result" and message
     * "done".
     */
    public static String prepareSuccessJson(String key, String successMsg) {
        JSONObject jsonObject = addkeysToJson(key, successMsg, null);
        return jsonObject.toString();
    }

    /**
     * Puts the key into the given object, or into a new one when null, and returns that object; an
     * existing value under the key is overwritten.
     */
    public static JSONObject addkeysToJson(String key, String successMsg, JSONObject jsonObject) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(key, successMsg);
        }
        catch (JSONException e) {
            LOGGER.E().errorLog(LOGGER.T, "Caught Error Preparing the error JSON", e);
        }
        return jsonObject;
    }

    /**
     * Uses a default Gson, so null fields are left out of the output.
     */
    public static String getJsonFromServices(Object serviceDetails) {

        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        return gson.toJson(serviceDetails);
    }

    /**
     * Splits on "=": "a=b=c" gives [a, b, c], and trailing empty parts are dropped. The returned
     * list has a fixed size.
     */
    public static List<String> getGuidListFromPayload(String payload) {
        // Prepare the guids list
        String[] appguids = payload.split("=");
        return Arrays.asList(appguids);
    }

    /**
     * Finds the folder above "services": "app1/services/x.xml" and "app1/services/sub/x.xml" both
     * give "app1". The entry path needs enough folder levels above the file for each getParentFile
     * step.
     */
    public static String getAppIdFromServiceDefAssetZipEntry(String entryname) {
        File file = new File(entryname);
        File parentFolder = file.getParentFile();
        if (!"services".equalsIgnoreCase(parentFolder.getName())) {
            parentFolder = parentFolder.getParentFile();
        }
        return parentFolder.getParentFile().getName();
    }

    /**
     * Duplicates collapse according to JarInfo equality; null gives an empty set.
     */
    public static Set<JarInfo> getSetFromList(List<JarInfo> jarInfoList) {
        if (jarInfoList != null) {
            return new HashSet<>(jarInfoList);
        }
        else {
            return new HashSet<>();
        }
    }

    /**
     * Commons IO deletes a file or a whole directory tree and swallows any failure, including a
     * missing path.
     */
    public static void deleteQuietly(String flywayPath) {
        org.apache.commons.io.FileUtils.deleteQuietly(new File(flywayPath));
    }

    /**
     * Returns the name of the entry's immediate folder: "assets/images/logo.png" gives "images".
     */
    public static String getAssetTypeFromAssetZipEntry(String entryName) {
        File file = new File(entryName);
        return file.getParentFile().getName();
    }

    /**
     * Returns null when the app has no content; a SQLException from reading the content is wrapped
     * in a PublishException.
     */
    public static InputStream getBinaryStreamFromAppContent(AppInfo appInfo) throws PublishException {
        InputStream inputStream = null;
        try {
            if (appInfo.getAppContent() != null) {
                inputStream = appInfo.getAppContent().getBinaryStream();
            }
            return inputStream;
        }
        catch (SQLException e) {
            throw new PublishException(e, AdminError.PUBLISH_BINARY_STREAM_ERROR);
        }
    }

    /**
     * Reads the string at appconfig.spa; blank input or a missing appconfig or spa gives "".
     * Example: {"appconfig":{"spa":"web"}} gives "web".
     */
    public static String getChannelInfo(String propertiesData) {
        String channelInfo = "";
        if (StringUtils.isNotBlank(propertiesData)) {
            JsonObject json = JsonParser.parseString(propertiesData).getAsJsonObject();
            if (json != null && json.get("appconfig") != null &&
                    json.get("appconfig").getAsJsonObject().get("spa") != null) {
                channelInfo = json.get("appconfig").getAsJsonObject().get("spa").getAsString();
            }
        }
        LOGGER.I().infoLog(LOGGER.T, "channel information for the zip: {}", channelInfo);
        return channelInfo;
    }

    /**
     * Keeps the part before the first "admin", makes sure it ends in "/", then appends the apps
     * context path (default "apps") and webAppName. Example: "host/admin/x" with "shop" splits
     * into "host/" and "/x" and gives "host/apps/shop". Blank envUrl gives "".
     */
    public static String getAppUrl(String envUrl, String webAppName) {
        if (StringUtils.isNotBlank(envUrl)) {
            LOGGER.D().debugLog(LOGGER.T, "Environment url: {}", envUrl);
            String[] baseUrl = envUrl.split("admin");
            if (baseUrl.length > 0) {
                StringBuilder url = new StringBuilder(baseUrl[0]);
                if (!baseUrl[0].endsWith("/")) {
                    url.append("/");
                }
                String appsContextPath =
                        ConfigUtility.getProperty("KONY_SERVER_APPS_CONTEXT_PATH", "apps");
                LOGGER.D().debugLog(LOGGER.T, "Value of KONY_SERVER_APPS_CONTEXT_PATH is: {}", appsContextPath);
                String appUrl = url.append(appsContextPath).append("/").append(webAppName).toString();
                LOGGER.D().debugLog(LOGGER.T, "AppUrl: {}", appUrl);
                return appUrl;
            }
        }
        return "";
    }

    /**
     * "a\b\c" becomes "a/b/c".
     */
    public static String replaceBackslashWithForward(String path) {
        return path.replace("\\", "/");
    }

    private PublishHelper() {
        //private constructor to prevent initialization. Since its utility class.
    }

}
