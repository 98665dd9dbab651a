/*
 * Static helpers for the console's service calls. getBaseURL builds a scheme/host/port root from
 * the servlet request, and prepareServiceURL appends the service path that server configuration
 * and the caller's source select. The String overload of preparePostData turns a JSON object into
 * the map form the map overload expects; that overload builds a URL-encoded form body and uses
 * appendAnd to manage the "&" separators between entries. The other helpers add request details to
 * a job response, classify service types and params, and render JSON as indented HTML. The class
 * holds no mutable state.
 */
package com.wellato.console.utilities;

import com.wellato.console.job.JobServiceResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.identityproviders.IdentityProvider;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.utilities.EncodeUtils;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public final class ServiceUtil {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceUtil.class);
	private static final String DATA = "data";
	private static final String V1 = "v1";
	private static final String LINE_BREAK = "<br />";
	private static final String TAB = "&nbsp;&nbsp;&nbsp;&nbsp;";

	/**
	 * method to get the base URL.
	 * 
	 * @param request
	 * @return
	 */
	public static String getBaseURL(HttpServletRequest request) {
		StringBuilder baseUrl = new StringBuilder()
				.append(request.getScheme())
				.append("://")
				.append(request.getServerName())
				.append((request.getServerPort() > 0 ? ":" + request.getServerPort() : ""))
				.append("/");

		LOGGER.D().debugLog(Logger.T, "Final Base URL :: {}", new Object[] {baseUrl.toString()});
		return baseUrl.toString();
	}

	/**
	 * method to get the serviceURL.
	 * 
	 * @param baseUrl
	 * @param from
	 * @param appId
	 * @param serviceID
	 * @param objectId
	 * @param objectType
	 * @return
	 */
	public static StringBuilder prepareServiceURL(String baseUrl, String from, String appId, String serviceID, String objectId, String objectType) {
		StringBuilder serviceURL = new StringBuilder(baseUrl);

		boolean isMbaasServices = GeneralUtils.isMbaasServices(from);
		// The services context path is used for mbaas sources or an on-prem environment; all other
		// cases fall through to an MWServlet path.
		if ((isMbaasServices || MiddlewareUtils.isOnPremMobileFabEnvironment())) {
			String servicesContextPath = (String) ServerProperties.SERVICES_CONTEXT_PATH.getFromConfig();
			// For "objSer" (any case) with context path ctx, the result is base + "ctx/data/v1/" +
			// appId + "/" + objectType + "/" + objectId; other sources get base + "ctx/" + appId +
			// "/" + serviceID.
			if ("objSer".equalsIgnoreCase(from)) {
				serviceURL.append(servicesContextPath).append("/").append(DATA).append("/")
				.append(V1).append("/").append(appId).append("/")
				.append(objectType).append("/").append(objectId);
			} else {
				serviceURL.append(servicesContextPath).append("/").append(appId).append("/")
				.append(serviceID);
			}
		} else {
			// The default environment uses the fixed "middleware/MWServlet" path, and any other
			// environment uses appId + "/MWServlet".
			if (MiddlewareUtils.isDefaultEnvironment()) {
				serviceURL.append("middleware").append("/").append("MWServlet");
			}
			else
			{
			serviceURL.append(appId).append("/").append("MWServlet");
			}
		}
		LOGGER.D().debugLog(Logger.T, "Final Service URL :: {}", new Object[] {serviceURL.toString()});
		// The builder is returned rather than a String, so callers can keep appending to it.
		return serviceURL;
	}
	
	/**
	 * method to prepare the postData
	 * @param payLoad
	 * @param getBinaryValue 
	 * @return
	 */
	public static String preparePostData(String payLoad, String operationType,StringBuilder getBinaryValue)
    {

        if (payLoad != null) {
            // payLoad must be JSON object text, or JSONObject throws. Each top-level value becomes
            // a one-element array. Because requestMap is a HashMap, pairs come out in hash order,
            // not in the JSON's order.
            JSONObject jObj = new JSONObject(payLoad);
            Iterator<String> it = jObj.keys();
            Map<String, String[]> requestMap = new HashMap<String, String[]>();
            while (it.hasNext()) {
                String key = it.next();
                String[] values = new String[] { jObj.optString(key) };
                requestMap.put(key, values);
            }
            return ServiceUtil.preparePostData(requestMap, operationType, getBinaryValue);
        } else {
            // A null payload yields an empty body and leaves getBinaryValue unchanged.
            return "";
        }
    }
	
	/**
	 * Each key is encoded, and each non-blank value is written as key=value. A null or empty value
	 * array writes "key=&". Blank values are skipped. For a getBinary operation, the first value
	 * under the key "name" (any case) is also appended to getBinaryValue, even if it is blank.
	 */
	public static String preparePostData(Map<String, String[]> requestMap, String operationType,StringBuilder getBinaryValue) {
        StringBuilder strbuilder = new StringBuilder();
        Iterator<Entry<String, String[]>> itr = requestMap.entrySet().iterator();
        boolean setBinaryNameFlag = false;
        String[] values;
        String key;
        Entry<String, String[]> mapEntry;
        String value;
        while (itr.hasNext()) {
            mapEntry = itr.next();
            values = mapEntry.getValue();
            key = (String) mapEntry.getKey();
            if (OperationEnum.getBinary.name().equalsIgnoreCase(operationType)) {
                if ("name".equalsIgnoreCase(key)) {
                    setBinaryNameFlag = true;
                }
            }

            key = EncodeUtils.encode(key);
            if (values != null && values.length > 0) {
                for (int idx = 0; idx < values.length; idx++) {
                    value = values[idx];
                    if (setBinaryNameFlag) {
                        getBinaryValue.append(value);
                        setBinaryNameFlag = false;
                    }
                    if (StringUtils.isNotBlank(value)) {
                        value = EncodeUtils.encode(value);
                        strbuilder.append(key);

                        strbuilder.append("=");

                        strbuilder.append(value);

                        // "&" is added only between values of one key, so a blank last value can
                        // leave a trailing "&". For the single entry k=["a",""], the result is
                        // "k=a&", which appendAnd(false) trims to "k=a".
                        if (idx < values.length - 1) {
                            strbuilder.append("&");
                        }
                    }
                }
            } else {
                strbuilder.append(key);

                strbuilder.append("=");

                strbuilder.append("");
                strbuilder.append("&");
            }
            // Runs after every entry, so entries end up separated by one "&" and one trailing "&"
            // is dropped after the last entry.
            appendAnd(strbuilder, itr.hasNext());
        }

        return strbuilder.toString();
    }

	/**
	 * To append & if its not present, or to drop a trailing & when no entry follows.
	 *
	 * @param strbuilder
	 * @param hasNext
	 * @return
	 */
	private static StringBuilder appendAnd(StringBuilder strbuilder, boolean hasNext) {

		// endsWith is checked on a full copy of the builder each call, so the cost grows with the
		// body length.
		boolean isAndAppededPreviously = strbuilder.toString().endsWith("&");

		if (hasNext) {

			// The length check stops a leading "&" when no earlier entry wrote anything.
			if (!isAndAppededPreviously && strbuilder.length() > 0) {
				strbuilder.append("&");
			}

		} else {
			if (isAndAppededPreviously) {
				strbuilder.deleteCharAt(strbuilder.length() - 1);
			}
		}
		return strbuilder;
	}

	public static Map<String, String> getRequestHeaderMap(Map<String, String> requestheaderMap, String apiVersion) {

		// Mutates and returns the caller's map, replacing any existing version header.
		requestheaderMap.put("X-Kony-API-Version", apiVersion);
		return requestheaderMap;
	}

	public static Map<String, String> getUserInsertedRequestHeaderMap(String params) {
		Map<String, String> requestheaderMap = new HashMap<>();
		try {
			// params must be a JSON object. Any exception while parsing or reading a value is
			// logged at info level, and the entries read before the failure are still returned.
			JSONObject headerJson = new JSONObject(params);
			Iterator<?> keys = headerJson.keys();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				String value = headerJson.getString(key);
				requestheaderMap.put(key, value);
			}
		} catch (Exception ex) {
			LOGGER.I().infoLog(Logger.T, "Not recived valid JSON string : ", (Object[])new Exception[] { ex });
		}

		return requestheaderMap;
	}

	public static String addRequestDetailstoJson(String json, String payload,
			Map<String, String> requestheaderMap) {
		// Payload and headers replace the parsed values only when non-empty, so otherwise whatever
		// the json already held is kept.
		JobServiceResponse jobServiceResponse = (JobServiceResponse) JsonUtil.fromJSON(json, JobServiceResponse.class);
		if (payload != null && !StringUtils.isEmpty(payload)) {
			jobServiceResponse.setRequestBody(payload);
		}

		if (requestheaderMap != null && !requestheaderMap.isEmpty()) {
			jobServiceResponse.setRequestHeaders(requestheaderMap);
		}
		return JsonUtil.toJSON(jobServiceResponse);
	}

	/**
	 * to check whether looping or composite service
	 * @return
	 */
	public static boolean isLoopingOrCompositeConnector(String serviceType) {
		// Matching ignores case, and a null serviceType returns false.
		return "LoopingConnector".equalsIgnoreCase(serviceType)
				|| "CompositeConnector".equalsIgnoreCase(serviceType);
	}

	/**
	 * to check whether the service type is rules based service.
	 *
	 * @param serviceType
	 * @return
	 */
	public static boolean isRulesService(String serviceType) {
		return IdentityProvider.ConnectorType.rulesConnector.nameEquals(serviceType);
	}

	/**
	 * List of headers which will exclude expression and constant scope parameters
	 */
	public static List<Param> filterParamsByExpressionAndConstantScope(List<Param> hParams) {
		List<Param> headerParams = new ArrayList<Param>();
		for (Param param : hParams) {
			// Matching ignores case and keeps input order. A param with a null source throws a
			// NullPointerException.
			if (!param.getSource().equalsIgnoreCase("expression") && !param.getSource().equalsIgnoreCase("constant")) {
				headerParams.add(param);
			}
		}
		return headerParams;
	}

	public static boolean hasObjectServices(Application app) {
		// True only when object groups exist and their list has at least one entry.
		return (app.getObjectGroups() != null && !app.getObjectGroups().getObjectGroup().isEmpty());
	}
	
    /**
     * Produces HTML, not plain text: lines are broken with "<br />", indented with &nbsp; runs,
     * and every other character is XML-escaped.
     */
    public static String prettyFormatJSON(String json) {
        
    	if (StringUtils.isBlank(json)) {
            return json;
        }

    	// Escaped quotes are turned into plain quotes first, so the comma test below sees them as
    	// string boundaries.
    	json = json.replace("\\\"", "\"");
        char[] jsonArray = json.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        String space = "";
        int parentTab = 0;
        for (int i = 0; i < json.length(); i++) {
            // An opening brace starts a new line at the current indent, then raises the indent by
            // one level for the following line.
            if (jsonArray[i] == '{') {
                stringBuffer.append(LINE_BREAK);
                stringBuffer.append(space);
                stringBuffer.append(jsonArray[i]);
                parentTab++;
                space = getTab(parentTab);
                stringBuffer.append(LINE_BREAK);
                stringBuffer.append(space);
            } else if (i > 0 && jsonArray[i - 1] == '"' && jsonArray[i] == ',' && i < json.length() - 1 && jsonArray[i + 1] == '"') {
                stringBuffer.append(jsonArray[i]);
                stringBuffer.append(LINE_BREAK);
                stringBuffer.append(space);
            } else if (jsonArray[i] == '}') {
                // A closing brace lowers the indent and sits on its own line. Extra closing braces
                // drive parentTab below zero, which getTab renders as no indent.
                parentTab--;
                space = getTab(parentTab);
                stringBuffer.append(LINE_BREAK).append(space).append(jsonArray[i]).append(LINE_BREAK);
            } else {
                // Characters other than braces and string-separating commas are XML-escaped,
                // because the output is HTML using <br /> and &nbsp;.
                stringBuffer.append(StringEscapeUtils.escapeXml11(jsonArray[i] + ""));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Repeats TAB parentTab times, so level 2 gives eight &nbsp; entities, and zero or a negative
     * level gives "".
     */
    private static String getTab(int parentTab) {
        String tabSpace = "";
        for (int i = 0; i < parentTab; i++) {
            tabSpace += TAB;
        }
        return tabSpace;
    }
    
    private ServiceUtil() {
        
    }
    
    public static boolean isOfflineEnabled(Application toBePublishedApplication) {
        // The first config param named "offline" (any case) decides the result. Boolean.valueOf is
        // true only for "true" in any case, and no such param gives false.
        List<ConfigParam> configParams = toBePublishedApplication.getAppconfig().getConfigparam();
        for (ConfigParam configParam : configParams) {
            if ("offline".equalsIgnoreCase(configParam.getName())) {
                return Boolean.valueOf(configParam.getValue());
            }
        }
        return false;
    }
}
