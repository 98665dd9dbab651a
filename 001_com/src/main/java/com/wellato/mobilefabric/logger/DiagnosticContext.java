package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.fendenor.Logger;

import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;

/**
 * Diagnostic contexts are objects that associates additional data(Key,Value) with each thread.
 * When Logging framework create individual log messages, each message is associated with information from the diagnostic context of the running thread.
 * This provides a framework by which you can more finely observe the execution of individual threads.
 * 
 */
public final class DiagnosticContext {
    
    private static final Logger LOGGER = Logger.getLogger(DiagnosticContext.class);
    /**
     * Matches one "stage=value" entry plus its trailing comma, if any. For example,
     * "a=1,stage=x,b=2" becomes "a=1,b=2".
     */
    private static final Pattern STAGE_PATTERN = Pattern.compile("(?:^|(?<=,))(stage=)([^,]*)(,|)");
     
    
    /**
     * @deprecated Replaced by {@link #setRequestId(String)}
     * @param ndcContext - request id
     */
    @Deprecated
    public static void add(String ndcContext) {
        setRequestId(ndcContext);
    }
    
    /**
     * Stores the pair under its own key and also appends "key=value" to CustomFields. Calling
     * again with the same key replaces its own entry but appends a second pair to CustomFields.
     */
    public static void addCustomFields(String key, String value) {
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("key cannot be null or empty");
        } else if (key.equals("CustomFields")) {
            throw new IllegalArgumentException("Usage of Key " + key + " is not permitted");
        }
        if (value == null) {
            // A null value is recorded as the text "null".
            value = "null";
        }
        addEntryIntoMap(key, value);
        buildCustomFieldsAsAString(key, value);
        
    }
    
    public static String getRequestId() {
        return ThreadContext.containsKey("X-Voltmx-RequestId") ? ThreadContext.get("X-Voltmx-RequestId") : StringUtils.EMPTY;
    }
    
    public static void addFromRequest(ServletRequest request) {
        setRequestId(request);
        setDeviceSessionId(request);
    }
    
    /**
     * Sets the request id for the current context.
     * @param requestId - requestId set the request id, must not be {@code null}, empty or blank.
     */
    public static void setRequestId(String requestId) {
        if (StringUtils.isBlank(requestId)) {
            throw new IllegalArgumentException("RequestId cannot be null or empty");
        }
        addEntryIntoMap("X-Voltmx-RequestId", requestId);
    }
    
    /**
     * Sets the Request Id for the current context from the servlet request.
     * A new id is generated when the request carries none.
     */
    public static String setRequestId(ServletRequest req) {
        // The request attribute wins over the header. The header is read only when the attribute
        // is blank, and in that case the request must be an HttpServletRequest.
        String requestId = getFromAttributeOrHeader(req, "requestID",
                "X-Voltmx-RequestId");
        
        // Storing the resolved id as an attribute makes later calls on the same request return the
        // same id, so a UUID is generated at most once per request.
        if (StringUtils.isBlank((String) req.getAttribute("requestID"))) {
            if (StringUtils.isBlank(requestId)) {
                requestId = UUID.randomUUID().toString();
                LOGGER.D().debugLog(Logger.T, "Generated RequestId : {}", requestId);
            }
            req.setAttribute("requestID", requestId);
        }

        addEntryIntoMap("X-Voltmx-RequestId", requestId);
        return requestId;
    }
    
    
    /**
     * Get the device session id for the current context.
     */
    public static String getDeviceSessionId() {
        return ThreadContext.containsKey("X-Voltmx-Device-SessionId") ? ThreadContext
                .get("X-Voltmx-Device-SessionId") :
                StringUtils.EMPTY;
    }
    
    /**
     * Set the device session id for the current context.
     * @param deviceSessionId - setdevice session id, must not be {@code null}, empty or blank.
     */
    public static void setDeviceSessionId(String deviceSessionId) {
        if (StringUtils.isBlank(deviceSessionId)) {
            throw new IllegalArgumentException("deviceSessionId cannot be null or empty");
        }
        addEntryIntoMap("X-Voltmx-Device-SessionId", deviceSessionId);
    }
    
    /**
     * Get device session id from the servlet request and set the device session id for the current context.
     * Returns an empty string when the request carries none.
     */
    public static String setDeviceSessionId(ServletRequest req) {
        String deviceSessionId = getFromAttributeOrHeader(req, "deviceSessionID",
                "X-Voltmx-Device-SessionId");
        
        if (StringUtils.isBlank((String) req.getAttribute("deviceSessionID"))) {
            // Unlike the request id, no device id is generated here: the ThreadContext is left
            // unchanged and an empty string is returned.
            if (StringUtils.isBlank(deviceSessionId)) {
                return StringUtils.EMPTY;
            }
            req.setAttribute("deviceSessionID", deviceSessionId);
        }
        addEntryIntoMap("X-Voltmx-Device-SessionId", deviceSessionId);
        return deviceSessionId;
    }
    
    /**
     * Sets the Stage name for the current context.
     * @param stageName - stage name, must not be {@code null}, empty or blank.
     */
    public static void setStageName(String stageName) {
        if (StringUtils.isBlank(stageName)) {
            throw new IllegalArgumentException("Stage name cannot be null or empty");
        }
        // Removing the old stage first keeps at most one stage entry in CustomFields.
        removeStageFromCustomFieldAndThreadContext();
        addEntryIntoMap("stage", stageName);
        buildCustomFieldsAsAString("stage", stageName);
    }
    
    public static void removeStageName() {
        ThreadContext.remove("stage");
        removeStageFromCustomFieldAndThreadContext();
    }
    
    /**
     * Clears every key and the stack for this thread, including entries not set by this class.
     */
    public static void remove() {
        ThreadContext.clearAll();
    }
    
    private static void addEntryIntoMap(String key, String value) {
        ThreadContext.put(key, value);
    }
    
    
    /**
     * With CustomFields "a=1", adding stage x gives "a=1,stage=x"; with no CustomFields it gives
     * "stage=x".
     */
    private static void buildCustomFieldsAsAString(String key, String value) {
        String keyValue = key + "=" + value;
        String customFields = ThreadContext.get("CustomFields");
        if (StringUtils.isBlank(customFields)) {
            addEntryIntoMap("CustomFields", keyValue);
        } else {
            addEntryIntoMap("CustomFields",
                    customFields + "," + keyValue);
        }
        
    }
    
    private static void removeStageFromCustomFieldAndThreadContext() {
        String customFields = ThreadContext.get("CustomFields");
        if (StringUtils.isNotBlank(customFields)) {
            customFields = STAGE_PATTERN.matcher(customFields).replaceAll(StringUtils.EMPTY);
            // When the stage entry was last, the pattern leaves the preceding comma behind. For
            // example, "a=1,stage=x" becomes "a=1," and then "a=1".
            customFields = StringUtils.removeEnd(customFields, ",");
            ThreadContext.put("CustomFields", customFields);
        }
        
    }
    
    private static String getFromAttributeOrHeader(
            ServletRequest req,
            String attributeKey,
            String headerName) {
        String attributeValue = (String) req.getAttribute(attributeKey);
        LOGGER.D().debugLog(Logger.T, "{}: {}", attributeKey, attributeValue);
        if (StringUtils.isBlank(attributeValue)) {
            attributeValue = ((HttpServletRequest) req).getHeader(headerName);
            LOGGER.D().debugLog(Logger.T, "{} header: {}", attributeKey, attributeValue);
        }
        return attributeValue;
    }
    
    private DiagnosticContext() {

    }
}
