/*
 * Runs the service a scheduled job is configured to call. It reads the JobServiceInfoBean stored
 * under "jobServiceInfo" in the job data map, then builds the URL, post data and headers through
 * ServiceUtil. For operations that are not public, it first logs in through the gateway and adds
 * the returned claims token as an X-Kony-Authorization header. The request goes through
 * ObjectServiceHandler for object services and through ServiceInvoker POST for every other service
 * type, and request details are appended to the response JSON. Gateway failures and all other
 * failures inside the try block are wrapped in MobileFabricJobException with different messages.
 */
package com.wellato.console.job;

import com.wellato.api.common.LoginTypes;
import com.wellato.api.gateway.GatewayConfig;
import com.wellato.api.gateway.GatewayException;
import com.wellato.api.gateway.GatewayHelper;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.console.controllers.ObjectServiceHandler;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.ServiceInvoker;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.job.core.MobileFabricJobDataMap;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.common.EncryptDecryptText;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;

/**
 * Implementation to execute service configured with 'service/server/object' URL
 * 
 *
 */
public class JobServiceExecutorByServerUrl implements JobServiceExecutor {

    private static final Logger LOGGER = Logger.getLogger(JobServiceExecutorByServerUrl.class);
    /**
     * Created once per executor in the constructor and used only for the "objSer" service type.
     */
    private ObjectServiceHandler objectServiceHandler;

    public JobServiceExecutorByServerUrl() {
        this.objectServiceHandler = new ObjectServiceHandler();
    }
    
    @Override
    public String executeService(MobileFabricJobDataMap jobDataMap) throws MobileFabricJobException {
        LOGGER.D().debugLog(Logger.T, "Executing the job by Server URL.");
        // This lookup and the URL building run before the try block, so any exception they raise
        // reaches the caller unwrapped.
        JobServiceInfoBean serviceInfo = (JobServiceInfoBean) jobDataMap.get("jobServiceInfo");
        StringBuilder serviceURL = ServiceUtil.prepareServiceURL(serviceInfo.getServerUrl(), serviceInfo.getServiceType(),
                serviceInfo.getServiceName(), serviceInfo.getOperationName(), serviceInfo.getObjectName(), serviceInfo.getObjectType());
        LOGGER.D().debugLog(Logger.T, "Service URL extracted from the job is :{}",serviceURL);
        String postData = null;
        // Stays null in this method and is passed as null both to preparePostData and to
        // executeRequest.
        StringBuilder getBinaryValue = null;
        String json = null;
        String characterEncoding = StandardCharsets.UTF_8.name();

        try {
            // No cookie store is supplied to either request path.
            CookieStore cookieStore = null;
            postData = ServiceUtil.preparePostData(serviceInfo.getPostData(), serviceInfo.getOperationName(), getBinaryValue);
            LOGGER.D().debugLog(Logger.T, "Post data configured for the job :{}", postData);
            Map<String, String> requestheaderMap = ServiceUtil.getRequestHeaderMap(serviceInfo.getRequestheaderMap(), serviceInfo.getVersion());

            // A null security level counts as public and skips login. The comparison ignores case,
            // so "Public" also skips it.
            if (serviceInfo.getOperationSecurityLevel() != null
                            && !serviceInfo.getOperationSecurityLevel().equalsIgnoreCase("public")) {
                LOGGER.D().debugLog(Logger.T, "Service run by the job is not public.Will fetch claims token with given credentials");
                // Unchecked cast: the map is assumed to hold String keys and values.
                Map<String, String> gatewayConfigDetails = (Map<String, String>) jobDataMap.get("gateway_config_params");
                ServiceAuthInfoBean authInfo = serviceInfo.getServiceAuthInfo();

                // Decrypting the password if login with password is required
                LOGGER.D().debugLog(Logger.T, "Decrypting stored password if login with password is required");
                if (authInfo != null) {
                    // The decrypted password replaces the stored value on the same auth object
                    // that the service bean references.
                    authInfo.setPassword(EncryptDecryptText.decryptText(authInfo.getPassword()));
                }

                // Enum valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise; the generic catch then wraps it. When authInfo is null the login
                // parameter map is empty.
                String claimsToken = getClaimsTokenFromAuthDetails(LoginTypes.valueOf(serviceInfo.getLoginType()),
                                ServiceType.valueOf(serviceInfo.getGatewayServiceType()),
                                jobDataMap.getString("tenant_id"), gatewayConfigDetails, getLoginParamsMap(authInfo));

                // If token exists,add in the request headers with the key X-Kony-Authorization
                if (claimsToken != null) {
                    LOGGER.D().debugLog(Logger.T, "Successfully fetched claims token");
                    // If the gateway returns a null token, the request goes out without this
                    // header.
                    requestheaderMap.put("X-Kony-Authorization", claimsToken);
                }
            }
            // Only header names are logged so that the claims token stays out of the log
            LOGGER.D().debugLog(Logger.T, "Headers configured the job: {}", requestheaderMap.keySet().toString());
            // Compared without regard to case, so "OBJSER" also takes the object-service path.
            if ("objSer".equalsIgnoreCase(serviceInfo.getServiceType())) {
                String payLoad = serviceInfo.getPayLoad();
                String queryParams = serviceInfo.getQueryParams();
                json = objectServiceHandler.executeRequest(serviceURL, serviceInfo.getOperationName(), getBinaryValue, postData, payLoad, queryParams,
                                requestheaderMap, characterEncoding, cookieStore);
                // The recorded request body depends on the operation. For example, "create"
                // records payLoad, while "GET" or "getBinary" records postData.
                if (!OperationEnum.get.name().equalsIgnoreCase(serviceInfo.getOperationName()) && !OperationEnum.getBinary.name().equalsIgnoreCase(serviceInfo.getOperationName()))
                    json = ServiceUtil.addRequestDetailstoJson(json, payLoad, requestheaderMap);
                else
                    json = ServiceUtil.addRequestDetailstoJson(json, postData, requestheaderMap);

            } else {
                // Every other service type is sent as a POST with postData.
                json = ServiceInvoker.getResponseByPost(serviceURL.toString(), postData, requestheaderMap, characterEncoding, cookieStore);
                json = ServiceUtil.addRequestDetailstoJson(json, postData, requestheaderMap);
            }
            LOGGER.D().debugLog(Logger.T, "Response from the service URL: {}",json);
            return json;
        } catch (GatewayException ex) {
            LOGGER.E().errorLog(Logger.T, "Exception while authenticating the credentials during execution of scheduled job:", ex);
            throw new MobileFabricJobException(ex.getMessage(), "Job execution failed during authentication process. Please check provided credentials", ex);
        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Exception while executing scheduled job ", ex);
            throw new MobileFabricJobException(ex.getMessage(), "Exception while executing scheduled job", ex);
        }
    }

    /**
     * Convert Auth details from the config bean to map
     * 
     * @param authInfo
     * @return Map with key:value
     */
    public Map<String, String> getLoginParamsMap(ServiceAuthInfoBean authInfo) {
        // Returns an empty map when authInfo is null.
        Map<String, String> loginParams = new HashMap<>();
        if (authInfo != null) {
            loginParams.put("app_key", authInfo.getAppkey());
            loginParams.put("app_secret", authInfo.getAppsecret());
            loginParams.put("userid", authInfo.getUserid());
            loginParams.put("password", authInfo.getPassword());
            loginParams.put("provider", authInfo.getProvider());
            // Remove null values from parameter map
            GeneralUtils.removeNullsFromMap(loginParams);
        }
        return loginParams;
    }

    /**
     * Fetch claims token from the auth details provided
     * 
     * @param loginType
     * @param serviceType
     * @param tenantId
     * @param gatewayConfigParams
     * @param gatewayLoginParams
     * @return claims token
     */
    public String getClaimsTokenFromAuthDetails(LoginTypes loginType, ServiceType serviceType, String tenantId,
            Map<String, String> gatewayConfigParams, Map<String, String> gatewayLoginParams) throws GatewayException {
        LOGGER.D().debugLog(Logger.T, "Fetching claims token from provided Auth Details");
        // The gateway config is built from the service type, the tenant id and the job's gateway
        // parameters; login is then called with null as its third argument.
        GatewayConfig gatewayConfig = GatewayHelper.createGatewayConfig(serviceType, tenantId, gatewayConfigParams);
        return GatewayHelper.login(gatewayConfig, gatewayLoginParams, null, loginType);

    }

}
