/*
 * Checks request parameters in two passes. validateAgainstWhitelistConfig enforces the allowed
 * values per key from a JSON config and returns the keys it has no rule for.
 * performGenericFileInclusionValidation then applies a generic sequence check to such leftover
 * keys and values. Both passes signal rejection by throwing URLValidationException.
 */
package com.wellato.web.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.web.exception.URLValidationException;

import java.util.HashMap;
import java.util.Map;

public final class URLValidatorUtil {
	private static final Logger LOGGER = Logger.getLogger(URLValidatorUtil.class);

	public static String getAppName(final String requestUri, final String contextPath) {
		LOGGER.D().debugLog(Logger.T, "Reading app name from request.");
		// replaceFirst treats contextPath as a regular expression. E.g. "/ctx/myapp/page" with
		// "/ctx" gives ["myapp","page"] and returns "myapp". Null comes back only when the
		// remainder is all slashes, because split then yields an empty array.
		final String[] uriParams = requestUri.replaceFirst(contextPath + "/", "").split("/");

		return uriParams.length > 0 ? uriParams[0] : null;
	}

	public static Map<String, String[]> validateAgainstWhitelistConfig(final Map<String, String[]> requestMap, final JsonObject appConfig) throws URLValidationException {
		Map<String, String[]> nonWhitelistedParamKeys = new HashMap<>();
		
		LOGGER.D().debugLog(Logger.T, "Iterating through param values and comparing with whitelisted values.");
		
		for (final Map.Entry<String, String[]> param : requestMap.entrySet()) {
			
			String paramKey = param.getKey();
			String[] paramValueArray = param.getValue();
			
			//If key is not present in whitelist config then keep it aside for performing generic validation
			if (appConfig.has(paramKey)) {
				
				JsonArray whitelistedValuesArray = appConfig.get(paramKey).getAsJsonArray();
				
				for (final String paramValue : paramValueArray) {
					// JsonPrimitive equality compares the string values exactly, so with
					// {"lang":["en","fr"]} the value "EN" is rejected, and the first mismatch ends
					// the whole check.
					if (!whitelistedValuesArray.contains(new JsonPrimitive(paramValue))) {
						LOGGER.E().errorLog(Logger.T, "Value {} for key {} is not matching with whitelist configuration.", paramValue, paramKey);
						throw new URLValidationException("Value is not matching with whitelist configuration.");
					}
				}
			} else {
				LOGGER.D().debugLog(Logger.T, "Key {} does not exist in the whitelist.", paramKey);
				nonWhitelistedParamKeys.put(paramKey, paramValueArray);
			}
		}
		return nonWhitelistedParamKeys;
	}

	public static void performGenericFileInclusionValidation(final Map<String, String[]> requestParams) throws URLValidationException {
		for (final Map.Entry<String, String[]> param : requestParams.entrySet()) {
			validate(param.getKey());
			// Keys are checked as well as values, since both come from the request.
			for (final String value : param.getValue()) {
				validate(value);
			}
		}
	}

	public static void validate(final String paramValue) throws URLValidationException {
		if (paramValue.contains("://") || paramValue.contains("../")) {

			LOGGER.E().errorLog(Logger.T, "Param {} contains invalid sequences.", paramValue);

			throw new URLValidationException();
		}
	}

	private URLValidatorUtil() {
	}
}
