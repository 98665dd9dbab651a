package com.wellato.console.utilities;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.utility.HttpMethodUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.simple.JSONValue;

/**
 * Static helpers that send HTTP requests through HttpMethodUtils and return the response either as
 * raw text or wrapped in a JSON summary.
 */
public final class ServiceInvoker {
	
	private static final Logger LOGGER = Logger.getLogger(ServiceInvoker.class);
	
    /**
     * Excluded headers which should not be exposed to calling client application
     */
    private static final String[] EXCLUDE_HEADERS = { "x-kony-authorization" };
    private static final List<String> EXCLUDE_HEADERS_LIST = Arrays.asList(EXCLUDE_HEADERS);

	/**
	 * Method to execute the registered service definition by using GET method.
	 * 
	 * @param urlString
	 * @param message
	 * @param headerMap
	 * @param requestEncoding
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getResponseByGet(String urlString, String message, Map<String, String> headerMap, String requestEncoding, CookieStore cookieStore) throws IOException, JSONException {
		try {
			// The message goes onto the query string exactly as given, so the caller must supply
			// it already encoded, such as "a=1&b=2".
			if (StringUtils.isNotBlank(message)) {
				urlString = urlString + "?" + message;
			}
			// A blank message leaves the URL unchanged.
			HttpGet get = new HttpGet(urlString);
			populateHeaders(get, headerMap);
			return executeHttpMethod(get, requestEncoding, cookieStore);
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Method to execute the registered service definition by using POST method.
	 * 
	 * @param urlString
	 * @param message
	 * @param headerMap
	 * @param requestEncoding
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getResponseByPost(String urlString, String message, Map<String, String> headerMap, String requestEncoding, CookieStore cookieStore) throws IOException, JSONException {
		try {
			HttpPost post = new HttpPost(urlString);
			populateHeaders(post, headerMap);
			// When the message is blank, no entity is built, and the request is sent without a
			// body.
			HttpEntity entity = buildMessageEntity(message, requestEncoding);
			if (entity != null) {
				post.setEntity(entity);
			}
			return executeHttpMethod(post, requestEncoding, cookieStore);
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Method to execute the registered service definition by using PUT method.
	 * 
	 * @param urlString
	 * @param message
	 * @param headerMap
	 * @param requestEncoding
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 **/
	public static String getResponseByUpdate(String urlString, String message, Map<String, String> headerMap, String requestEncoding, CookieStore cookieStore) throws IOException, JSONException {
		try {
			HttpPut put = new HttpPut(urlString);
			populateHeaders(put, headerMap);
			HttpEntity entity = buildMessageEntity(message, requestEncoding);
			if (entity != null) {
				put.setEntity(entity);
			}
			return executeHttpMethod(put, requestEncoding, cookieStore);
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Method to execute the registered service definition by using DELETE method.
	 * 
	 * @param urlString
	 * @param message
	 * @param headerMap
	 * @param requestEncoding
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String getResponseByDelete(String urlString, String message, Map<String, String> headerMap, String requestEncoding, CookieStore cookieStore) throws IOException, JSONException {
		try {
			// As with GET, the message is used as a raw query string and is never sent as a body.
			if (StringUtils.isNotBlank(message)) {
				urlString = urlString + "?" + message;
			}
			HttpDelete del = new HttpDelete(urlString);
			populateHeaders(del, headerMap);
			return executeHttpMethod(del, requestEncoding, cookieStore);
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Executes a GET request against the URL and returns the response body.
	 * 
	 * @param urlString
	 * @param headerMap
	 * @return
	 * @throws IOException
	 */
	public static String executeGETMethod(String urlString, Map<String, String> headerMap) throws IOException {
		try {
			HttpGet get = new HttpGet(urlString);
			populateHeaders(get, headerMap);
			// A new cookie store for each call means no cookies carry over between calls to this
			// method.
			CookieStore cookieStore = new BasicCookieStore();
			// Unlike executeHttpMethod, this returns the raw body and gives null when there is no
			// response or no entity.
			HttpResponse httpResponse = HttpMethodUtils.executeHttpRequest(get, StandardCharsets.UTF_8.name(), cookieStore);
			if (httpResponse == null) {
				return null;
			}
			HttpEntity responseEntity = httpResponse.getEntity();
			if (responseEntity == null) {
				return null;
			}
			return EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Executes a POST request with the given body against the URL and returns
	 * the response body.
	 * 
	 * @param urlString
	 * @param headerMap
	 * @param postBody
	 * @return
	 * @throws IOException
	 */
	public static String executePOSTMethod(String urlString, Map<String, String> headerMap, String postBody) throws IOException {
		try {
			HttpPost post = new HttpPost(urlString);
			populateHeaders(post, headerMap);
			HttpEntity entity = buildMessageEntity(postBody, StandardCharsets.UTF_8.name());
			if (entity != null) {
				post.setEntity(entity);
			}
			HttpResponse httpResponse = HttpMethodUtils.executeHttpRequest(post, StandardCharsets.UTF_8.name(), new BasicCookieStore());
			if (httpResponse == null) {
				return null;
			}
			HttpEntity responseEntity = httpResponse.getEntity();
			return responseEntity != null ? EntityUtils.toString(responseEntity, StandardCharsets.UTF_8) : null;
		} catch (IOException ex) {
			LOGGER.E().errorLog(Logger.T, "MW9001 IOException occurred while obtaining post response ", ex);
			throw ex;
		}
	}

	/**
	 * Method to execute the given HttpRequestBase service
	 * 
	 * @param uriRequest
	 * @param requestEncoding
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static String executeHttpMethod(HttpRequestBase uriRequest, String requestEncoding, CookieStore cookieStore) throws IOException, JSONException {
		// requestEncoding only affects sending. The response body below is always decoded as
		// UTF-8.
		HttpResponse httpResponse = HttpMethodUtils.executeHttpRequest(uriRequest, requestEncoding, cookieStore);
		Header[] responseHeaders = null;
		String httpStatus = StringUtils.EMPTY;
		String responseBody = StringUtils.EMPTY;
		// With no response, Status and responseBody stay empty strings and responseHeaders becomes
		// an empty map, so callers always get all four keys.
		if (httpResponse != null) {
			responseHeaders = httpResponse.getAllHeaders();
			httpStatus = String.valueOf(httpResponse.getStatusLine().getStatusCode());
			HttpEntity responseEntity = httpResponse.getEntity();
			responseBody = responseEntity != null ? EntityUtils.toString(responseEntity, StandardCharsets.UTF_8.name()) : StringUtils.EMPTY;
		}
		// Request headers are read after execution, from the same request object that was sent.
		return prepareJSONResponse(uriRequest.getAllHeaders(), responseHeaders, responseBody, httpStatus);
	}

	/**
	 *
	 * Creates JSONObject to return the values which includes Response headers, payload.
	 *
	 */
	@SuppressWarnings("unchecked")
    public static String prepareJSONResponse(Header[] requestHeaders, Header[] responseHeaders, String responseBody, String httpStatusCode) throws JSONException {
		Map<String, Object> outputMap = new HashMap<>();
		outputMap.put("Status", httpStatusCode);
		outputMap.put("responseBody", responseBody);
		outputMap.put("requestHeaders", converToHeadersMap(requestHeaders));
		outputMap.put("responseHeaders", converToHeadersMap(responseHeaders));
		return JSONValue.toJSONString(outputMap);
	}

    /**
     * 
     * @param headers
     * @return Map<String, String>
     * @throws JSONException
     */
    private static Map<String, String> converToHeadersMap(Header[] headers) throws JSONException {
        Map<String, String> headerOutputMap = new HashMap<>();
        if (null != headers) {
            for (Header header : headers) {
                String headerName = header.getName();
                // Matching is case-insensitive, so "X-Kony-Authorization" is also dropped. This
                // applies to request and response headers alike.
                if (!EXCLUDE_HEADERS_LIST.contains(headerName.toLowerCase())) {
                    LOGGER.D().debugLog(Logger.T, "Response header : {} : {}", new Object[] { headerName, header.getValue() });
                    // Repeated header names collapse into a single entry, and the last value wins.
                    headerOutputMap.put(headerName, header.getValue());
                }
            }
        }
        return headerOutputMap;
    }

	/**
	 * Add the headers into the request.
	 * 
	 * @param request
	 * @param headerMap
	 *            - key as header name and value for header key
	 */
	public static void populateHeaders(HttpUriRequest request, Map<String, String> headerMap) {
		if (headerMap != null) {
			Iterator<Entry<String, String>> headerItr = headerMap.entrySet().iterator();
			while (headerItr.hasNext()) {
				Entry<String, String> headerEntry = headerItr.next();
				// addHeader appends rather than replaces, so a header already on the request is
				// sent twice. A null map adds nothing.
				request.addHeader(headerEntry.getKey(), headerEntry.getValue());
			}
		}
	}

	public static HttpEntity buildMessageEntity(String message, String requestEncoding) throws UnsupportedEncodingException {
		// StringEntity throws UnsupportedEncodingException for an unknown charset name. Callers
		// catch it as an IOException, log it and rethrow it.
		return StringUtils.isNotBlank(message) ? new StringEntity(message, requestEncoding) : null;
	}
	
    private ServiceInvoker() {

    }
}
