/*
 * Plain bean that carries an app version's throttling as strings; ThrottleUtil reads the two
 * limits and copies only the non-null ones into its map.
 */
package com.solvavo.middleware.throttle;

/**
 * The runtime throttling of a published app version, as the console's services page sends it.
 */
public class RunTimeConfig {

    private String appId;
    private String appVersion;
    /**
     * Kept as text and never parsed here; null means the limit is unset, and ThrottleUtil then
     * leaves it out of the map.
     */
    private String totalRateLimit;
    private String rateLimitPerIP;

    public String getAppId() {
        return appId;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
    }

    public String getTotalRateLimit() {
        return totalRateLimit;
    }

    public void setTotalRateLimit(final String totalRateLimit) {
        this.totalRateLimit = totalRateLimit;
    }

    public String getRateLimitPerIP() {
        return rateLimitPerIP;
    }

    public void setRateLimitPerIP(final String rateLimitPerIP) {
        this.rateLimitPerIP = rateLimitPerIP;
    }
}
