package com.wellato.mobilefabric.logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;

/**
 * An AsyncLoggerContext instance is used to pass values in the log4j 2 thread context to an
 * asynchronous logger thread.
 */
public final class AsyncLoggerContext {
    /**
     * Values are captured on the creating thread at construction time, and apply() copies them
     * onto another thread.
     */
    private final String requestId;
    private final String npAppContextId;
    private final String deviceId;
    private final Map<String, String> filterKeysToDynLevel = new HashMap<>();
    
    /**
     * Creates a context that can be used to apply context values to a ThreadContext object (thread
     * local) used by an asynchronous log appender.
     * 
     * @param filterKeys The keys for filters (dynamic log criteria) in the current context
     * @return an instance of the context
     */
    public static AsyncLoggerContext create(String... filterKeys) {
        return new AsyncLoggerContext(filterKeys);
    }
    
    private AsyncLoggerContext(String[] filterKeys) {
        String konyRequestId = null;
        if (ThreadContext.containsKey("X-Voltmx-RequestId")) {
            konyRequestId = ThreadContext.get("X-Voltmx-RequestId");
        }
        
        // Only the top entry of the context stack is captured, not the whole stack.
        npAppContextId = ThreadContext.peek();
        requestId = konyRequestId;
        deviceId = ThreadContext.get("X-Voltmx-Device-SessionId");
        
        // A key absent from the context is stored with a null value, which apply() skips.
        // Duplicate keys keep a single entry.
        for (String filterKey : filterKeys) {
            filterKeysToDynLevel.put(filterKey, ThreadContext.get(filterKey));
        }
    }
    
    /**
     * Applies the context values to the ThreadContext object (thread local) used by an asynchronous
     * log appender.
     */
    public void apply() {
        // Blank values are skipped, so apply() never writes empty entries.
        if (StringUtils.isNotBlank(requestId)) {
            ThreadContext.put("X-Voltmx-RequestId", requestId);
        }
        
        if (StringUtils.isNotBlank(npAppContextId)) {
            ThreadContext.push(npAppContextId);
        }
        
        if (StringUtils.isNotBlank(deviceId)) {
            ThreadContext.put("X-Voltmx-Device-SessionId", deviceId);
        }
        
        for (Map.Entry<String, String> filter : filterKeysToDynLevel.entrySet()) {
            if (StringUtils.isNotBlank(filter.getValue())) {
                ThreadContext.put(filter.getKey(), filter.getValue());
            }
        }
    }
    
    /**
     * Clears (removes) the context values set by {@link #apply()}.
     */
    public void clear() {
        // This removes the whole stack, not just the entry pushed by apply().
        if (ThreadContext.getDepth() > 0) {
            ThreadContext.removeStack();
        }
        
        // These keys are removed even if apply() did not set them, including values this thread
        // set itself.
        ThreadContext.remove("X-Voltmx-RequestId");
        ThreadContext.remove("X-Voltmx-Device-SessionId");
        
        for (String filterKey : filterKeysToDynLevel.keySet()) {
            ThreadContext.remove(filterKey);
        }
    }
    
}
