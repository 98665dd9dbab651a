package com.solvavo.middleware.throttle;

import com.solvavo.middleware.registry.vo.ConfigParam;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The throttling settings of a service: the total request rate limit and the limit per client IP
 * (config params totalRateLimit and rateLimitPerIP).
 */
public final class ThrottleUtil {

    static final String TOTAL_RATE_LIMIT = "totalRateLimit";
    static final String RATE_LIMIT_PER_IP = "rateLimitPerIP";

    private ThrottleUtil() {
    }

    /**
     * @return the throttling config params of a service by name
     */
    public static Map<String, String> getMapFromConfig(final List<ConfigParam> configParams) {
        final Map<String, String> config = new LinkedHashMap<>();
        for (ConfigParam configParam : configParams) {
            if (TOTAL_RATE_LIMIT.equals(configParam.getName()) || RATE_LIMIT_PER_IP.equals(configParam.getName())) {
                config.put(configParam.getName(), configParam.getValue());
            }
        }
        return config;
    }

    /**
     * @return the limits the runtime configuration sets, by config param name
     */
    public static Map<String, String> getMapFromConfig(final RunTimeConfig runTimeConfig) {
        final Map<String, String> config = new LinkedHashMap<>();
        if (runTimeConfig.getTotalRateLimit() != null) {
            config.put(TOTAL_RATE_LIMIT, runTimeConfig.getTotalRateLimit());
        }
        if (runTimeConfig.getRateLimitPerIP() != null) {
            config.put(RATE_LIMIT_PER_IP, runTimeConfig.getRateLimitPerIP());
        }
        return config;
    }
}
