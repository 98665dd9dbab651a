/*
 * Moves per-user console session state between the HTTP session and a shared cache kept under a
 * tenant-qualified cache id, and adds helpers around that lifecycle. populateSession copies a
 * cached map into the HttpSession and records both the raw and the tenant cache id as request
 * attributes. storeDataToCache later reads the tenant id back from that request attribute, merges
 * the session attributes over whatever is already cached, and writes the result back with the
 * configured expiry. Other helpers seed CSRF values into the session, build an OAuth service from
 * tenant settings, remove cache entries, invalidate sessions, expire cookies and wrap servlet
 * requests and responses.
 */
package com.wellato.console.admin.util;

import com.wellato.console.paas.oauth.AccountsAPIHelper;
import com.wellato.mobilefabric.cache.CacheConstants;
import com.wellato.mobilefabric.cache.FabricCache;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.cache.CacheProperties;
import com.solvavo.middleware.cache.CacheUtils;
import com.solvavo.middleware.common.AbstractResponseWrapper;
import com.solvavo.middleware.common.CookieServletRequestWrapper;
import com.solvavo.middleware.common.CookieServletResponseWrapper;
import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.common.KHttpServletResponseWrapper;
import com.solvavo.middleware.core.request.AbstractRequestWrapper;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.CacheCompressUtil;
import com.solvavo.middleware.utilities.Enumerations;
import com.solvavo.middleware.utilities.MaskUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.scribe.oauth.OAuthService;

/**
 * Class to hold basic operations on session/kuber cache.
 *
 */
public final class SessionUtils {

    private static final Logger LOGGER = Logger.getLogger(SessionUtils.class);

    // parameter names
    public static final String SERVER_CONSOLE_CACHE_ID        = "SERVERCONSOLECACHEID";
    /**
     * Request attribute holding the tenant-qualified key; populateSession sets it and
     * storeDataToCache reads it back to decide where to write.
     */
    public static final String SERVER_CONSOLE_TENANT_CACHE_ID = "SERVERCONSOLETENANTCACHEID";
    public static final String OAUTH_CALLBACK_URL             = "oauth_callback_url";

    // SESSION ATTRIBUTES
    public static final String CSRF_HEADER                    = "csrf_header";
    /**
     * setCsrfTokenToSession stores these fixed values under CSRF_HEADER and CSRF_PARAMETER, next
     * to the random token it stores under CSRF_TOKEN.
     */
    public static final String CSRF_HEADER_VALUE              = "X-CSRF-TOKEN";
    public static final String CSRF_PARAMETER                 = "csrf_parameter";
    public static final String CSRF_PARAMETER_VALUE           = "_csrf";
    public static final String CSRF_TOKEN                     = "csrf_token";
    public static final String LOGIN_ERROR                    = "loginerror";

    /**
     * Puts data to session from cache and stores cache id to session.
     *
     * @param request
     * @param cacheId
     */
    public static boolean populateSession(HttpServletRequest request, String cacheId) {
        // Stays false for a null request, a blank cacheId or a cache miss, so true means session
        // attributes were actually loaded.
        boolean isDataExistInCache = false;

        if (request != null && StringUtils.isNotBlank(cacheId)) {
            FabricCache<String, Object> cache = CacheUtils.getCacheDirector(request).getCache();
            // The cache is read and written under this derived key, not under the raw cacheId.
            String tenantCacheId = TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier(cacheId);
            LOGGER.D().debugLog(Logger.T, "Generated tenantCacheId: {} for cacheId: {}", tenantCacheId, cacheId);
            // Both ids are set before the lookup, so even on a cache miss a later storeDataToCache
            // writes under this tenant key.
            request.setAttribute(SERVER_CONSOLE_CACHE_ID, cacheId);
            request.setAttribute(SERVER_CONSOLE_TENANT_CACHE_ID, tenantCacheId);
            Map<String, Object> sessionData = retrieveFromCache(tenantCacheId, cache);
            LOGGER.D().debugLog(Logger.T, "Data retrieved for tenantCacheId: {}.", tenantCacheId);

            if (sessionData != null) {
                // getSession() creates a session if none exists yet, so a cache hit always leaves
                // the request with a session.
                HttpSession httpSession = request.getSession();
                for (String key : sessionData.keySet()) {
                    Object value = sessionData.get(key);
                    // Cached values overwrite session attributes of the same name; attributes
                    // absent from the cached map are left as they are.
                    httpSession.setAttribute(key, value);
                    // The value is masked before logging.
                    MaskUtils.logDebugWithMasking("Populating http session from cache.", key, String.valueOf(value));
                }
                isDataExistInCache = true;
            } else {
                // On a miss the session is not created or changed and the method returns false.
                LOGGER.W().warnLog(Logger.T, "No data retrieved from cache for tenantCacheId: {}", tenantCacheId);
            }
        }

        return isDataExistInCache;
    }

    /**
     * Stores the Session data to cache.
     *
     *
     * @param requestWrapper : AbstractRequestWrapper
     */
    public static void storeDataToCache(AbstractRequestWrapper requestWrapper) {
        FabricCache<String, Object> cache = CacheUtils.getCacheDirector(requestWrapper).getCache();
        // getSession(false) does not create a session; with no session, nothing is written to the
        // cache.
        HttpSession session = requestWrapper.getSession(false);
        if (session != null) {
            // Null if the tenant attribute was never set on this request.
            String tenantCacheId = (String) requestWrapper.getAttribute(SessionUtils.SERVER_CONSOLE_TENANT_CACHE_ID);
            LOGGER.D().debugLog(Logger.T, "Storing data to cache with tenantCacheId : {}.", tenantCacheId);
            Map<String, Object> sessionData = Enumerations.toMap(session.getAttributeNames(), session::getAttribute);
            // Session values win over cached ones for the same key, and cached keys missing from
            // the session are kept, so removing a session attribute does not remove it from the
            // cache. Example: cached {a=1, b=2} and session {b=3} are stored as {a=1, b=3}.
            Map<String, Object> cachedSession = retrieveFromCache(tenantCacheId, cache);
            if (cachedSession != null) {
                cachedSession.putAll(sessionData);
            } else {
                cachedSession = sessionData;
            }

            // The expiry is read and parsed on each call; a non-integer config value throws
            // NumberFormatException before anything is written.
            int cacheExpiry = Integer.parseInt(CacheProperties.CACHE_EXPIRY.getFromConfig());
            LOGGER.D().debugLog(Logger.T, "Configured cache expiry time: {}", cacheExpiry);
            // CacheCompressUtil decides per map whether to use the compressing insert or the plain
            // insert.
            if (CacheCompressUtil.isCompressionRequired(cachedSession)) {
                cache.compressAndInsertIntoCache(tenantCacheId, cachedSession, cacheExpiry);
            } else {
                cache.insertIntoCache(tenantCacheId, cachedSession, cacheExpiry);
            }
            LOGGER.D().debugLog(Logger.T, "Data stored to cache with tenant Cache id: {}.", tenantCacheId);
        }
    }

    /**
     * Returns Scribe OAuth service object.
     *
     * @param callBackUrl
     * @return {@link OAuthService}
     */
    public static OAuthService getOAuthService(String callBackUrl, TenantBean<AppCache> tenantBean) {
        // The consumer key and secret come from the tenant's environment properties rather than
        // from the caller.
        return AccountsAPIHelper.getOAuthService(tenantBean.getEnvProperty(EnvironmentProperties.CONSUMER_API_KEY.name()),
                tenantBean.getEnvProperty(EnvironmentProperties.CONSUMER_API_SECRET.name()),
                callBackUrl,
                tenantBean);
    }

    /**
     * Generates and set csrf token to current session.
     *
     * @param session
     */
    public static void setCsrfTokenToSession(HttpSession session) {
        if (session != null) {
            // A fresh random UUID on every call, replacing any token already in the session.
            String csrfToken = UUID.randomUUID().toString();
            LOGGER.D().debugLog(Logger.T, "generated csrf token for current session.");
            session.setAttribute(CSRF_HEADER, CSRF_HEADER_VALUE);
            session.setAttribute(CSRF_PARAMETER, CSRF_PARAMETER_VALUE);
            session.setAttribute(CSRF_TOKEN, csrfToken);
            LOGGER.D().debugLog(Logger.T, "csrf token stored to session.");
        }
    }

    /**
     * removes data from cache for given cacheid
     *
     * @param request
     * @param cacheId
     * @return
     */
    public static boolean removeDataFromCache(HttpServletRequest request, String cacheId) {
        LOGGER.D().debugLog(Logger.T, "Removing data from Cache for cache id: {}.", cacheId);
        // Returns false without touching the cache for a null request or blank id; otherwise it
        // returns the cache's own removal result.
        return request != null && StringUtils.isNotBlank(cacheId)
                && CacheUtils.getCacheDirector(request).getCache().removeFromCache(cacheId);
    }

    /**
     * Invalidates current http session if it is not null.
     *
     * @param httpSession
     */
    public static void cleanUpSession(HttpSession httpSession) {
        if (httpSession != null) {
            // Per the servlet API, invalidating an already invalidated session throws
            // IllegalStateException.
            httpSession.invalidate();
            LOGGER.D().debugLog(Logger.T, "Invalidated HTTP session");
        }
    }

    /**
     * Cleans up cookies.
     *
     * @param httpServletRequest
     */
    public static void clearCookies(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
            String cookieName) {
        if (StringUtils.isNotBlank(cookieName)) {
            // remove cookie
            Cookie[] cookies = httpServletRequest.getCookies();
            // getCookies() returns null when the request carries no cookies, hence the null check
            // in the loop condition.
            for (int i = 0; cookies != null && i < cookies.length; i++) {
                Cookie cookie = cookies[i];
                if (cookieName.equals(cookie.getName())) {
                    // A max age of zero tells the browser to delete the cookie; because of the
                    // break, only the first cookie with that name is expired.
                    cookie.setMaxAge(Integer.valueOf(0));
                    httpServletResponse.addCookie(cookie);
                    break;
                }
            }
        }
    }

    /**
     * Method to get the {@link AbstractRequestWrapper} object from the
     * {@link HttpServletRequest} object.
     *
     * @param request
     * @return
     */
    public static AbstractRequestWrapper getRequestWrapper(HttpServletRequest request) {
        // An existing wrapper is reused rather than wrapped a second time; any other request is
        // wrapped in a CookieServletRequestWrapper.
        return (request instanceof KHttpServletRequestWrapper) ? (KHttpServletRequestWrapper) request
                : new CookieServletRequestWrapper(request);
    }

    /**
     * Method to get the {@link AbstractResponseWrapper} object from the
     * {@link HttpServletResponse} object.
     *
     * @param response
     * @return
     */
    public static AbstractResponseWrapper getResponseWrapper(HttpServletResponse response) {
        // Same reuse rule as getRequestWrapper, applied to responses.
        return (response instanceof KHttpServletResponseWrapper) ? (KHttpServletResponseWrapper) response
                : new CookieServletResponseWrapper(response);
    }

    private static Map<String, Object> retrieveFromCache(String tenantCacheId, FabricCache<String, Object> cache) {
        // With a Redis cache (matched ignoring case), entries are read through the decompressing
        // call; other cache types use the plain read.
        if (CacheConstants.REDIS.equalsIgnoreCase(CacheProperties.CACHE_TYPE.getFromConfig())) {
            return (Map<String, Object>) cache.retrieveFromCacheAndDecompress(tenantCacheId);
        } else {
            return (Map<String, Object>) cache.retrieveFromCache(tenantCacheId);
        }
    }

    private SessionUtils() {
        // hide constructor
    }
}
