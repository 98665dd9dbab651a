/*
 * Serves two console POST endpoints: one tests a runtime service call and one checks a gateway
 * login. serviceTestFromConsole reads a JSON body, derives postData, and stores the parsed
 * parameters and user headers in the session. It then builds authentication headers and the
 * service URL. executeServiceTest sends the call through ObjectServiceHandler when "from" is
 * "objSer", or by plain HTTP method otherwise, and rewrites the returned responseBody into a
 * pretty-printed copy plus the raw text. Gateway logins in both endpoints go through
 * RuntimeTestServiceHandler. A GatewayException during a test ends in a 302 with a JSON redirect
 * body, other test failures give status 500, and the login check answers "FAILED".
 */
package com.wellato.console.controllers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.ServiceInvoker;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.http.HttpMethods;
import com.solvavo.middleware.mbaas.MBAASAuthUser;
import com.solvavo.middleware.mbaas.MBAASGateWayWrapper;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.EncodeUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.RequestUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONObject;
import org.json.simple.JSONValue;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This Controller is resposible for executing service test from console
 * 
 */
@Controller
public class RuntimeTestServiceController {
    private static final Logger LOGGER = Logger.getLogger(RuntimeTestServiceController.class);

    /**
     * This method will execute the service
     * 
     * @param request:Http request from console
     * @param response:Http response from console
     * @throws ServletException
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/apps/serviceTest", method = RequestMethod.POST)
    public void serviceTestFromConsole(HttpServletRequest request, HttpServletResponse response) throws ServletException {
        try {
            HttpSession session = request.getSession();

            // The request's declared encoding, or UTF-8 when none is set, is used for the response
            // and the outgoing call, but the body itself is always read as UTF-8 below.
            String characterEncoding = Optional.ofNullable(request.getCharacterEncoding()).orElse(StandardCharsets.UTF_8.name());
            response.setCharacterEncoding(characterEncoding);

            JsonObject inputJson = JsonParser
                .parseString(IOUtils.toString(request.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();

            // Only operationType is optional. If serviceID, APIVersion or appID is missing, get()
            // returns null and getAsString throws; the generic catch then answers with an error
            // status.
            String operationType = inputJson.has("operationType") ? inputJson.get("operationType").getAsString() : null;
            String serviceID = inputJson.get("serviceID").getAsString();
            String apiVersion = inputJson.get("APIVersion").getAsString();
            String appId = inputJson.get("appID").getAsString();

            // This one builder is handed to getPostData and later to executeServiceTest, so
            // whatever ServiceUtil.preparePostData writes into it reaches the getBinary URL built
            // by ObjectServiceHandler.
            StringBuilder getBinaryValue = new StringBuilder();

            String postData = getPostData(inputJson, operationType, getBinaryValue);
            LOGGER.D().debugLog(Logger.T, "Passed parameters : {}", postData);

            Map<String, String> requestInputMap = new HashMap<>();
            // Despite the name, this parses postData, not the session, into name/value pairs.
            getParamsFromSession(requestInputMap, postData);

            // Authorization headers may come from a session handshake or a gateway login, and
            // either can throw GatewayException, which is handled by the redirect below.
            Map<String, String> requestHeaderMap = addAuthenticationHeaders(request, session, inputJson);
            // This is added after the user and auth headers, so put replaces any user entry with
            // exactly the same name.
            requestHeaderMap.put("X-Kony-API-Version", apiVersion);

            // The keys combine app, version, service, operation type and a suffix, so each tested
            // operation keeps its own entries; operationType may be null here. The stored headers
            // are parsed afresh from REQUEST_HEADERS, so they hold only what the user typed, not
            // the auth or version headers.
            session.setAttribute(GeneralUtils.generateKey(appId, apiVersion, serviceID, operationType, "paramnames"), requestInputMap);
            session.setAttribute(GeneralUtils.generateKey(appId, apiVersion, serviceID, operationType, "headers"),
                ServiceUtil.getUserInsertedRequestHeaderMap(inputJson.get("REQUEST_HEADERS").getAsString()));

            StringBuilder serviceURL = getServiceURL(request, inputJson, serviceID, appId);
            String json = executeServiceTest(serviceURL, characterEncoding, inputJson, operationType,
                    postData, getBinaryValue, requestHeaderMap);

            // try-with-resources closes the writer once the JSON is written.
            try (PrintWriter pw = response.getWriter()) {
                pw.write(json);
                pw.flush();
            }
        } catch (GatewayException gex) {
            LOGGER.E().errorLog(Logger.T, "Gateway exception: InvalidToken: Token Expired scenario", gex);
            sendRedirectResponse(request, response);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while testing kony service", e);
            // Only the status is set; no body is written on this path.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    /**
     * This method is to validate login from gateway. Writes 'PASSED' to the response if login
     * from gateway is successful and 'FAILED' otherwise
     * 
     * @param request:Http request from console
     * @param response:Http response from console
     * 
     * @throws ServletException
     * @throws IOException
     */
    @RequestMapping(value = "/apps/serviceLoginValidation", method = RequestMethod.POST)
    public void validateServiceLoginFromConsole(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        LOGGER.D().debugLog(Logger.T, "Validating gateway login with given details");
        // The writer is taken before the try so that finally can always flush and close it. The
        // generic catch writes "FAILED" as well.
        PrintWriter pw = response.getWriter();
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            JsonObject inputJson = JsonParser.parseReader(request.getReader()).getAsJsonObject();

            // getStringValueFromJsonObject yields null for a missing or non-primitive field
            // instead of throwing at this point.
            String serviceAuthInfoStr = getStringValueFromJsonObject(inputJson, "serviceAuthInfo");
            // The service type and login type strings must name existing constants exactly, letter
            // case included.
            ServiceType serviceType = ServiceType.valueOf(getStringValueFromJsonObject(inputJson, "gatewayServiceType"));
            LOGGER.D().debugLog(Logger.T, "Service Type provided is :{}", serviceType.toString());

            LoginTypes loginType = LoginTypes.valueOf(getStringValueFromJsonObject(inputJson, "loginType"));
            LOGGER.D().debugLog(Logger.T, "Login Type provided is :{}", loginType.toString());

            // serviceAuthInfo holds a JSON object as text, parsed into a flat string map of login
            // parameters.
            Map<String, String> loginParams = RuntimeTestServiceHandler.getLoginParamsFromJson(serviceAuthInfoStr);
            Map<String, String> gatewayConfigParams = tenantBean.getGatewayConfigParams();
            String claimsToken = RuntimeTestServiceHandler.getAuthClaimsToken(RequestUtils.getRequestId(request),
                    loginType, serviceType, tenantBean.getTenantId(), gatewayConfigParams, loginParams);
            // Only whether a token comes back matters; the token itself is never written to the
            // response.
            if (claimsToken != null) {
                pw.write("PASSED");
                LOGGER.D().debugLog(Logger.T, "Login success with provided credentials");
            } else {
                pw.write("FAILED");
                LOGGER.E().errorLog(Logger.T, "Unable to login with given credentials");
            }
        } catch (GatewayException e) {
            pw.write("FAILED");
            LOGGER.E().errorLog(Logger.T, "Unable to login with given credentials", e);
        } catch (Exception e) {
            pw.write("FAILED");
            LOGGER.E().errorLog(Logger.T, "Exception while testing gateway login", e);
        } finally {
            // finally flushes and closes the writer on every path, so the word written in try or
            // catch is sent.
            pw.flush();
            IOUtils.closeQuietly(pw);
        }
    }

    /**
     * Executes the service and gets the response
     *
     * @param serviceURL           serviceURL
     * @param characterEncoding    characterEncoding
     * @param inputJson            inputJson
     * @param operationType        operation type of the service
     * @param postData             Post data
     * @param getBinaryValue       Binary value
     * @param requestHeaderMap     headers
     * @return response of the service
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private static String executeServiceTest(StringBuilder serviceURL, String characterEncoding, JsonObject inputJson,
            String operationType, String postData, StringBuilder getBinaryValue, Map<String, String> requestHeaderMap) throws IOException {

        // "from" is required here; if it is missing, get() returns null and the call throws.
        String from = inputJson.get("from").getAsString();
        LOGGER.D().debugLog(Logger.T, "MWSERVLET URL :{}", serviceURL);
        // A new cookie store for each test, so no cookies carry over between test runs.
        CookieStore cookieStore = new BasicCookieStore();

        String json = null;
        if ("objSer".equalsIgnoreCase(from)) {

            ObjectServiceHandler objectServiceHandler = new ObjectServiceHandler();

            // Both fields are optional. Absent ones are passed on as null, and
            // ObjectServiceHandler then adds no query parameters.
            String payLoad = inputJson.has("payload") ? inputJson.get("payload").getAsString() : null;
            String queryParams = inputJson.has("queryParams") ? inputJson.get("queryParams").getAsString() : null;

            json = objectServiceHandler.executeRequest(serviceURL, operationType, getBinaryValue, postData, payLoad,
                    queryParams, requestHeaderMap, characterEncoding, cookieStore);
        } else {
            json = excuteServiceRequest(operationType, characterEncoding, postData, requestHeaderMap, cookieStore,
                    serviceURL);
        }
        // The invoker's result must be a JSON object with a string "responseBody". An empty result
        // from ObjectServiceHandler or a missing field throws here and reaches the caller's
        // generic catch.
        JSONObject jsonObject = new JSONObject(json);
        String jsonBody = jsonObject.getString("responseBody");
        // To support in pretty format
        String formattedJsonBody = ServiceUtil.prettyFormatJSON(jsonBody);
        // The displayed responseBody is replaced by the pretty form, while jsonresponseBody keeps
        // the raw text.
        jsonObject.put("responseBody", formattedJsonBody);
        jsonObject.put("jsonresponseBody", jsonBody);
        json = JSONValue.toJSONString(jsonObject);
        return json;
    }

    /**
     * To construct requset header map for service invocation
     * 
     * @param request
     * @param session
     * @param inputJson
     * @return requestheaderMap
     * @throws GatewayException
     * @throws ClientProtocolException
     * @throws IOException
     */
    private static Map<String, String> addAuthenticationHeaders(HttpServletRequest request, HttpSession session, JsonObject inputJson)
            throws GatewayException, ClientProtocolException, IOException {
        Map<String, String> requestheaderMap = new HashMap<>();
        // Starts from the user's REQUEST_HEADERS and then adds authorization headers. The two ways
        // of adding them exclude each other because of the serviceAuthInfo check.
        requestheaderMap = ServiceUtil.getUserInsertedRequestHeaderMap(inputJson.get("REQUEST_HEADERS").getAsString());
        String from = inputJson.get("from").getAsString();
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        // The session handshake runs only without serviceAuthInfo and when
        // GeneralUtils.isMbaasServices accepts the source or
        // MiddlewareUtils.isOnPremMobileFabEnvironment() is true. It uses the user id and signed
        // header stored in the session.
        if ((GeneralUtils.isMbaasServices(from) || MiddlewareUtils.isOnPremMobileFabEnvironment()) && !inputJson.has("serviceAuthInfo")) {
            String konyOauth2Token = inputJson.has("access_token") ? inputJson.get("access_token").getAsString() : null;
            String instanceUrl = inputJson.has("instance_url") ? inputJson.get("instance_url").getAsString() : null;
            CloseableHttpClient client = ConnectorUtils.getHttpClient();
            String uId = (String) session.getAttribute("userId");
            String oauthHeader = (String) session.getAttribute("whoami_signed_oauth_header");
            MBAASAuthUser mu = MBAASGateWayWrapper.handShakeOauth(uId, oauthHeader, tenantBean, client);
            requestheaderMap.put("X-Kony-Authorization", mu.getClaimsTokenValue());
            requestheaderMap.put("x-kony-server-console", "ADMIN-PORTAL-LOGICAL-URL-CHANGE");
            // Both token headers carry the same access_token value. These three headers may be
            // null when the matching fields are absent from the input.
            requestheaderMap.put("x-kony-sfdc-access-token", konyOauth2Token);
            requestheaderMap.put("x-kony-oauth2-access-token", konyOauth2Token);
            requestheaderMap.put("x-kony-sfdc-instance-url", instanceUrl);
        }
        // With serviceAuthInfo the test logs in through the gateway, so gatewayServiceType and
        // loginType must then be present and name valid constants.
        if (inputJson.has("serviceAuthInfo")) {

            LOGGER.D().debugLog(Logger.T, "Given service is not public. Logging in with given credentials");

            ServiceType serviceType = ServiceType.valueOf(inputJson.get("gatewayServiceType").getAsString());

            LOGGER.D().debugLog(Logger.T, "Provided ServiceType:{}", serviceType);
            LoginTypes loginType = LoginTypes.valueOf(inputJson.get("loginType").getAsString());
            LOGGER.D().debugLog(Logger.T, "Provided LoginType:{}", loginType);
            Map<String, String> loginParams = RuntimeTestServiceHandler.getLoginParamsFromJson(inputJson.get("serviceAuthInfo").getAsString());
            Map<String, String> gatewayConfigParams = tenantBean.getGatewayConfigParams();
            String claimsToken = RuntimeTestServiceHandler.getAuthClaimsToken(RequestUtils.getRequestId(request),
                    loginType, serviceType, tenantBean.getTenantId(), gatewayConfigParams, loginParams);

            // If login returns null, no claims token is added and the call proceeds with whatever
            // headers the user supplied.
            if (claimsToken != null) {
                LOGGER.D().debugLog(Logger.T, "Successfully fetched claims token..");
                requestheaderMap.put("X-Kony-Authorization", claimsToken);
            }
        }
        return requestheaderMap;
    }

    /**
     * To construct service URL with given parameters
     * 
     * @param request
     * @param inputJson
     * @param serviceID
     * @param appId
     * @return serviceURL
     */
    private static StringBuilder getServiceURL(HttpServletRequest request, JsonObject inputJson, String serviceID,
            String appId) {
        String from = inputJson.get("from").getAsString();
        String objectId = "";
        String objectType = "";
        // objectID and objectType are read only for object services; other sources pass empty
        // strings to prepareServiceURL.
        if ("objSer".equalsIgnoreCase(from)) {
            objectId = inputJson.get("objectID").getAsString();
            objectType = inputJson.get("objectType").getAsString();
        }
        return ServiceUtil.prepareServiceURL(ServiceUtil.getBaseURL(request), from, appId, serviceID, objectId, objectType);
    }

    /**
     * To prepare postData
     * 
     * @param inputJson
     * @param operationType
     * @param getBinaryValue
     * @return postData
     */
    private static String getPostData(JsonObject inputJson, String operationType, StringBuilder getBinaryValue) {
        // postData is optional and is passed through ServiceUtil.preparePostData together with the
        // operation type and the binary builder.
        String postData = inputJson.has("postData") ? inputJson.get("postData").getAsString() : null;
        postData = ServiceUtil.preparePostData(postData, operationType, getBinaryValue);

        // The pass-through text replaces the prepared postData only when isRequestPassThru reads
        // as "true" in any letter case, and it is then used without preparation.
        if (inputJson.has("isRequestPassThru") && Boolean.parseBoolean(inputJson.get("isRequestPassThru").getAsString())) {
            String reqPassthrough = inputJson.get("requestPassThrough").getAsString();
            if (reqPassthrough != null) {
                postData = reqPassthrough;
            }
        }
        return postData;
    }

    /**
     * Redirecting to login page in case of Invalid Token
     *
     * @param request
     * @param response
     */
    @SuppressWarnings("unchecked")
    private static void sendRedirectResponse(HttpServletRequest request, HttpServletResponse response) {
        // The target is given only in the JSON body; e.g. context path "/console" gives
        // redirectUrl "/console/login.jsp".
        response.setStatus(302);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("redirectUrl", request.getContextPath() + "/login.jsp");
        String json = JSONValue.toJSONString(jsonObj);
        PrintWriter pw = null;
        try {
            // The writer is flushed but not closed here, and a write failure is only logged.
            pw = response.getWriter();
            pw.write(json);
            pw.flush();
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "sendRedirectResponse:Exception while testing kony service", e);
        }
    }

    /**
     * Executes service request
     *
     * @param operationType
     * @param characterEncoding
     * @param postData
     * @param requestheaderMap
     * @param cookieStore
     * @param serviceURL
     * @return Service response
     * @throws IOException
     */
    private static String excuteServiceRequest(String operationType, String characterEncoding, String postData,
            Map<String, String> requestheaderMap, CookieStore cookieStore, StringBuilder serviceURL) throws IOException {
        LOGGER.I().infoLog(Logger.T, "Excute service request by http method : {}",
                operationType);
        String json;
        // Only GET, DELETE and PUT have their own helpers; any other operation type is sent as
        // POST. Unlike the object-service path, postData is passed even for GET.
        if (HttpMethods.GET.nameEquals(operationType)) {
            json = ServiceInvoker.getResponseByGet(serviceURL.toString(), postData, requestheaderMap,
                    characterEncoding, cookieStore);
        } else if (HttpMethods.DELETE.nameEquals(operationType)) {
            json = ServiceInvoker.getResponseByDelete(serviceURL.toString(), postData, requestheaderMap,
                    characterEncoding, cookieStore);
        } else if (HttpMethods.PUT.nameEquals(operationType)) {
            json = ServiceInvoker.getResponseByUpdate(serviceURL.toString(), postData, requestheaderMap,
                    characterEncoding, cookieStore);
        } else {
            json = ServiceInvoker.getResponseByPost(serviceURL.toString(), postData, requestheaderMap,
                    characterEncoding, cookieStore);
        }
        return json;
    }

    /**
     * Gets the request params tht are sent by user
     *
     * @param requestInputMap Map of input parameters
     * @param postData        Post data
     */
    private static void getParamsFromSession(Map<String, String> requestInputMap, String postData) {
        // Names and values are decoded after splitting, so an encoded "&" or "=" inside a value
        // stays in it. Example: "a=1&b=2&c&d=1=2" gives {a=1, b=2}. "c" and "d=1=2" are dropped
        // because they do not split into exactly two parts, and "e=" is dropped too because split
        // discards the trailing empty value.
        String[] postDataSeparator = postData.split("&");
        for (String temp : postDataSeparator) {
            String[] inputParams = temp.split("=");
            if (inputParams.length == 2) {
                requestInputMap.put(EncodeUtils.decode(inputParams[0]), EncodeUtils.decode(inputParams[1]));
            }
        }
    }

    /**
     * Returns the text of a string, number or boolean value, and null when the key is absent or
     * holds JSON null, an object or an array.
     */
    private static String getStringValueFromJsonObject(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : null;
    }
}
