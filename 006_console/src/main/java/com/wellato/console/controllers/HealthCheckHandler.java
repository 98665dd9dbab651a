/*
 * Runs server health checks and keeps their results per tenant for a limited time.
 * getHealthCheckPage puts the admin check's bean list into a request attribute for the
 * "healthcheck" view. getHealthCheckIncludingApps writes a JSON report built by checkHealth to the
 * response. Both read a last-update timestamp from the shared map, ask isHealthCheckCacheUpdated
 * whether it has expired, and recompute when it has or when force=true is sent. Fresh results come
 * from the environment's AppHealthCheck, which is given the "cacheDirector" attribute of the
 * injected servlet context.
 */
package com.wellato.console.controllers;

import com.google.gson.Gson;
import com.wellato.console.utilities.ServerConsoleEnvironment;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.healthcheck.AppHealthCheck;
import com.solvavo.middleware.healthcheck.AppHealthCheckBean;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.BuildProperties;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

/**
 * Results are kept in a static map shared by every request and tenant, under keys that carry the
 * tenant id.
 */
@Component
class HealthCheckHandler {
    private static final Logger LOGGER = Logger.getLogger(HealthCheckHandler.class);

    private static final String ADMIN_HEALTHCHECK = "admin_healthCheck";
    private static final String APPS_HEALTHCHECK = "apps_healthCheck";
    private static final String ADMIN_LAST_UPDATE_TIME = "admin_lastUpdate_time";
    private static final String APPS_LAST_UPDATE_TIME = "apps_lastUpdate_time";

    private static final String FORCE = "force";
    private static final String INCLUDE_APPS_FLAG = "includeApps";

    /**
     * 300000 ms is five minutes; this default applies only when the request has no tenant bean.
     */
    static final String DEFAULT_CACHE_TIMEOUT_IN_MILLS = Long.toString(300000);

    /**
     * Each single get, put and remove is synchronized, but each handler's read-then-refresh
     * sequence is not, so concurrent requests may each compute a result and the last put is kept.
     */
    private static final Map<String, Object> HEALTH_CHECK_CACHE = Collections.synchronizedMap(new HashMap<>());

    @Autowired
    private ServletContext context;

    /**
     * Returns true when the cached result is stale. With a tenant, the duration comes from its
     * HEALTH_CHECK_CACHE_DURATION property; NumberUtils.toLong turns a missing or non-numeric
     * value into 0, which makes every call stale. With 300000 and a last update 1000 ms ago, 1000
     * >= 300000 is false and the cache is used; a timestamp of 0 is always stale.
     */
    boolean isHealthCheckCacheUpdated(TenantBean<AppCache> tenantBean, long lastUpdateTimeStamp) {

        String cacheDuration = (tenantBean != null)
                ? tenantBean.getEnvProperty(EnvironmentProperties.HEALTH_CHECK_CACHE_DURATION.name())
                : DEFAULT_CACHE_TIMEOUT_IN_MILLS;
        long lcacheDuration = NumberUtils.toLong(cacheDuration);
        LOGGER.D().debugLog(Logger.T, "Health check refresh duration {}", lcacheDuration);
        long currentTimeStamp = System.currentTimeMillis();
        LOGGER.D().debugLog(Logger.T, "Last updated time stamp difference {}", (currentTimeStamp - lastUpdateTimeStamp));
        return (currentTimeStamp - lastUpdateTimeStamp) >= lcacheDuration;
    }

    String getHealthCheckPage(HttpServletRequest request, HttpServletResponse response) {
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            // Without a tenant the key suffix is "|null", so all tenantless requests share one
            // entry; for tenant "t1" the suffix is "|t1".
            String tenantKey = "|" + (tenantBean != null ? tenantBean.getTenantId() : null);
            List<AppHealthCheckBean> messageList = null;
            // A missing timestamp counts as 0, so the first request for a tenant always computes
            // fresh results.
            long lastUpdateDur = (HEALTH_CHECK_CACHE.get(ADMIN_LAST_UPDATE_TIME + tenantKey) != null)
                    ? (long) HEALTH_CHECK_CACHE.get(ADMIN_LAST_UPDATE_TIME + tenantKey)
                    : 0;
            boolean forceFlag =
                    "true".equalsIgnoreCase(request.getParameter(FORCE)) || isHealthCheckCacheUpdated(tenantBean, lastUpdateDur);
            // ignorequeue is passed to the check but is not part of this cache key, so a cached
            // list may come from a request with the other setting.
            boolean ignoreQueueFlag = "true".equalsIgnoreCase(request.getParameter("ignorequeue"));
            AppHealthCheck healthCheck = ServerConsoleEnvironment.getEnv().getAppHealthCheck();
            LOGGER.D().debugLog(Logger.T, "health check update flag {}", forceFlag);
            Object cachedList = HEALTH_CHECK_CACHE.get(ADMIN_HEALTHCHECK + tenantKey);
            if (cachedList != null && !forceFlag) {
                messageList = (List<AppHealthCheckBean>) cachedList;
                LOGGER.D().debugLog(Logger.T, "ADMIN health check returned from cache ");
            } else {
                LOGGER.D().debugLog(Logger.T, "fetching results from server env.");
                // The old entry is removed before recomputing, so if the check throws, no old list
                // remains and the next request computes again.
                HEALTH_CHECK_CACHE.remove(ADMIN_HEALTHCHECK + tenantKey);
                CacheDirector cacheDirector = (CacheDirector) context.getAttribute("cacheDirector");
                messageList = healthCheck.getAppHealthCheckBeanList(true, ignoreQueueFlag, tenantBean, cacheDirector);
                HEALTH_CHECK_CACHE.put(ADMIN_HEALTHCHECK + tenantKey, messageList);
                HEALTH_CHECK_CACHE.put(ADMIN_LAST_UPDATE_TIME + tenantKey, System.currentTimeMillis());
            }
            // The healthcheck view reads this attribute; after an exception the attribute stays
            // unset, while the same view name is still returned.
            request.setAttribute("healthMessageList", messageList);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception occurred for admin health check ", e);
        }

        return "healthcheck";
    }

    /**
     * Writes the JSON itself and returns null, so Spring MVC renders no view; on failure this
     * method sets only status 500 and writes no body.
     */
    ModelAndView getHealthCheckIncludingApps(HttpServletRequest request, HttpServletResponse response) {
        String appsJson = null;
        try {
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            boolean includeApps = "true".equalsIgnoreCase(request.getParameter(INCLUDE_APPS_FLAG));
            boolean ignoreQueueFlag = "true".equalsIgnoreCase(request.getParameter("ignorequeue"));
            String tenantKey = "|" + (tenantBean != null ? tenantBean.getTenantId() : null);
            // Built like the cache key below, so each tenant and flag combination keeps its own
            // expiry time.
            String lastUpdateKey = APPS_LAST_UPDATE_TIME + tenantKey + "|" + includeApps + "|" + ignoreQueueFlag;
            Object lastUpdate = HEALTH_CHECK_CACHE.get(lastUpdateKey);
            long lastUpdateDur= (lastUpdate != null)
                    ? (long) lastUpdate
                    :0;
            boolean forceFlag = "true".equalsIgnoreCase(request.getParameter(FORCE)) || isHealthCheckCacheUpdated(tenantBean, lastUpdateDur);
            LOGGER.D().debugLog(Logger.T, "health check update flag {}", forceFlag);
            // The tenant id and both flags are part of the key, e.g. "apps_healthCheck|t1|true|false",
            // so tenants and variants never share results, and each keeps its own last-update time.
            String cacheKey = APPS_HEALTHCHECK + tenantKey + "|" + includeApps + "|" + ignoreQueueFlag;
            if (!forceFlag) {
                appsJson = (String) HEALTH_CHECK_CACHE.get(cacheKey);
                LOGGER.D().debugLog(Logger.T, "apps health check returned from cache {}", appsJson);
            }
            // A forced request skips the cache read and leaves appsJson null, so this branch runs;
            // an unforced request runs it only when the entry is missing or blank.
            if (StringUtils.isBlank(appsJson)) {
                HEALTH_CHECK_CACHE.remove(cacheKey);
                appsJson = checkHealth(request, tenantBean, forceFlag, includeApps, ignoreQueueFlag);
                LOGGER.D().debugLog(Logger.T, "apps health check results {}", appsJson);
                HEALTH_CHECK_CACHE.put(cacheKey, appsJson);
                HEALTH_CHECK_CACHE.put(lastUpdateKey, System.currentTimeMillis());
            }
            response.setContentType("application/json");
            response.getWriter().write(appsJson);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "error while checking apps healthcheck ", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return null;
    }

    /**
     * Builds the report. "healthDetail" holds the map handed to adminHealthCheck, and
     * "healthCheck" is "PASSED" or "FAILED" from its result. "apps" is added only when includeApps
     * is true, and "version" holds the build version, as in
     * {"healthCheck":"PASSED","healthDetail":{...},"version":"..."}.
     */
    private String checkHealth(HttpServletRequest request, TenantBean<AppCache> tenantBean, boolean forceFlag,
            boolean includeApps, boolean ignoreQueueFlag) throws Exception {
        AppHealthCheck healthCheck = ServerConsoleEnvironment.getEnv().getAppHealthCheck();
        JSONObject finalJson = new JSONObject();
        CacheDirector cacheDirector = (CacheDirector) context.getAttribute("cacheDirector");
        List<AppHealthCheckBean> messageList = healthCheck.getAppHealthCheckBeanList(true, ignoreQueueFlag, tenantBean, cacheDirector);
        Map<String, String> healthcheckMap = new HashMap<>();
        // healthcheckMap is handed to adminHealthCheck before it is put into the JSON, so whatever
        // that call adds appears under "healthDetail".
        boolean status = healthCheck.adminHealthCheck(healthcheckMap, messageList);
        finalJson.put("healthDetail", healthcheckMap);
        if (status) {
            finalJson.put("healthCheck", "PASSED");
        } else {
            finalJson.put("healthCheck", "FAILED");
        }

        if (includeApps) {
            String baseURL = ServiceUtil.getBaseURL(request);
            // The same forceFlag that bypassed this class's cache is passed on to the app checks.
            List<JSONObject> results = healthCheck.getAppHealthCheckJSON(forceFlag, baseURL, tenantBean);
            List<Map<String, Object>> allServicesSAASHealthCheck = healthCheck.getAllServicesSAASHealthCheck(tenantBean);
            // Storage results, when there are any, go through Gson into a JSONObject and are
            // appended as one extra element {"storage_health": [...]} at the end of the apps list.
            if (allServicesSAASHealthCheck != null && !allServicesSAASHealthCheck.isEmpty()) {
                Map<String, Object> map = new HashMap<>();
                map.put("storage_health", allServicesSAASHealthCheck);
                results.add(new JSONObject(new Gson().toJson(map)));
            }

            finalJson.put("apps", results);
        }
        String buildNumber = BuildProperties.getInstance(request.getSession().getServletContext()).getBuildVersion();
        finalJson.put("version", buildNumber);

        return finalJson.toString();
    }
}
