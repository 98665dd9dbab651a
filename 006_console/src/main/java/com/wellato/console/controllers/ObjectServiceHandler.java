/*
 * Builds the outgoing URL for an object-service test call and sends it through ServiceInvoker,
 * picking the HTTP helper from the operation type. executeRequest appends to the caller's
 * StringBuilder in place. It first adds any text specific to the operation, then the JSON query
 * parameters through addQueryParamsToURL, whose flag says whether a "?" still has to open the
 * query string. The four getResponseFor* methods only turn the builder into a string and forward
 * it. Any exception is logged and becomes an empty string result.
 */
package com.wellato.console.controllers;

import com.wellato.console.utilities.ServiceInvoker;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.appservices.common.constants.OperationEnum;
import com.solvavo.middleware.http.HttpMethods;
import com.solvavo.middleware.utilities.EncodeUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectServiceHandler {

	private static final Logger LOGGER = Logger.getLogger(ObjectServiceHandler.class);

	/**
	 * Operation names are matched against OperationEnum names regardless of letter case. A name
	 * that matches none of them is appended as an extra path segment and sent by POST. Every
	 * branch changes baseUrl, so one builder cannot be reused for a second call. On failure the
	 * empty string comes back, and the controller's later JSONObject parse of it throws.
	 */
	public String executeRequest(StringBuilder baseUrl, String operationType, StringBuilder getBinaryValue,
			String postData, String payLoad, String queryParams, Map<String, String> requestheaderMap,
			String characterEncoding, CookieStore cookieStore) {
		String json = "";
		boolean addQuestionMark = true;
		try {
			if (OperationEnum.create.name().equalsIgnoreCase(operationType)) {
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				json = getResponseForPost(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.createBinary.name().equalsIgnoreCase(operationType)) {
				// The query string is already opened here, so the parameters below are joined with
				// "&" instead of "?".
				baseUrl.append("?").append("operation").append("=").append(operationType);
				addQueryParamsToURL(queryParams, baseUrl, !addQuestionMark);
				json = getResponseForPost(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.get.name().equalsIgnoreCase(operationType)) {
				// For get, postData is used as ready-made query text; e.g. postData "id=5" with
				// queryParams {"x":"1"} yields "...?id=5&x=1".
				if (StringUtils.isNotBlank(postData)) {
					baseUrl.append("?").append(postData);
					addQuestionMark = false;
				}
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				json = getResponseForGet(baseUrl, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.getBinary.name().equalsIgnoreCase(operationType)) {
				// The name value is appended as-is, without encoding, from the builder the caller
				// passed in.
				baseUrl.append("?").append("operation").append("=").append(operationType).append("&").append("name")
						.append("=").append(getBinaryValue.toString());
				addQueryParamsToURL(queryParams, baseUrl, !addQuestionMark);
				json = getResponseForGet(baseUrl, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.update.name().equalsIgnoreCase(operationType)) {
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				json = getResponseForUpdate(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.partialupdate.name().equalsIgnoreCase(operationType)) {
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				json = getResponseForPost(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.updateBinary.name().equalsIgnoreCase(operationType)) {
				baseUrl.append("?").append("operation").append("=").append(operationType);
				addQueryParamsToURL(queryParams, baseUrl, !addQuestionMark);
				json = getResponseForUpdate(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			} else if (OperationEnum.delete.name().equalsIgnoreCase(operationType)
					|| OperationEnum.deleteBinary.name().equalsIgnoreCase(operationType)) {
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				// A delete without a body goes out through the delete helper. One with a body is
				// sent as POST carrying a method-override header.
				if (StringUtils.isBlank(payLoad)) {
					json = getResponseForDelete(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
				} else {
					LOGGER.D().debugLog(Logger.T, "Delete with json body : {}", payLoad);
					// This writes into the caller's header map, so the override header is still in
					// that map after the call.
					requestheaderMap.put("X-HTTP-Method-Override", HttpMethods.DELETE.name());
					json = getResponseForPost(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
				}
			} else {
				baseUrl.append("/").append(operationType);
				addQueryParamsToURL(queryParams, baseUrl, addQuestionMark);
				json = getResponseForPost(baseUrl, payLoad, requestheaderMap, characterEncoding, cookieStore);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return json;
	}

	String getResponseForDelete(StringBuilder baseUrl, String postData, Map<String, String> requestheaderMap,
			String characterEncoding, CookieStore cookieStore) throws IOException, JSONException {
		return ServiceInvoker.getResponseByDelete(baseUrl.toString(), postData, requestheaderMap, characterEncoding,
				cookieStore);
	}

	String getResponseForUpdate(StringBuilder baseUrl, String postData, Map<String, String> requestheaderMap,
			String characterEncoding, CookieStore cookieStore) throws IOException, JSONException {
		return ServiceInvoker.getResponseByUpdate(baseUrl.toString(), postData, requestheaderMap, characterEncoding,
				cookieStore);
	}

	String getResponseForGet(StringBuilder baseUrl, Map<String, String> requestheaderMap, String characterEncoding,
			CookieStore cookieStore) throws IOException, JSONException {
		// The body argument is null because any parameters are already in the URL.
		return ServiceInvoker.getResponseByGet(baseUrl.toString(), null, requestheaderMap, characterEncoding,
				cookieStore);
	}

	String getResponseForPost(StringBuilder baseUrl, String postData, Map<String, String> requestheaderMap,
			String characterEncoding, CookieStore cookieStore) throws IOException, JSONException {
		return ServiceInvoker.getResponseByPost(baseUrl.toString(), postData, requestheaderMap, characterEncoding,
				cookieStore);
	}

	/**
	 * Appends each key of the queryParams JSON object as key=value, joined by "&", encoding only
	 * the values; flag true opens with "?" and false continues with "&". Blank input leaves the
	 * URL untouched. Text that is not a JSON object throws, and executeRequest catches it.
	 * Example: {"a":"1"} with flag false on ".../x?operation=createBinary" gives
	 * ".../x?operation=createBinary&a=1".
	 */
	void addQueryParamsToURL(String queryParams, StringBuilder baseUrl, boolean flag) {
		if (StringUtils.isNotBlank(queryParams)) {
			if (flag) {
				baseUrl.append("?");
			} else {
				baseUrl.append("&");
			}
			JSONObject jObj = new JSONObject(queryParams);
			Iterator<String> it = jObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = EncodeUtils.encode(jObj.getString(key));
				baseUrl.append(key).append("=").append(value);
				// The separator is written only between pairs, so no "&" is left at the end.
				if (it.hasNext()) {
					baseUrl.append("&");
				}
			}
		}
	}
}
