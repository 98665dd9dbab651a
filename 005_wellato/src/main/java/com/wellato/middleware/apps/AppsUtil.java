/*
 * Static helpers for serving web apps. They copy stored app configuration fields onto a
 * KonyAppConfig, find an app's config in the HTTP session before falling back to the tenant's
 * cache, and split request paths to find the resource part and its extension. The extension is
 * then looked up in a JSON content-type mapping held in configuration. getKonyAppConfig reads the
 * session attribute named by getAppConfigKey, so code that stores a per-session config must use
 * that same key.
 */
package com.wellato.middleware.apps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.middleware.apps.tenancy.AppConfigCache;
import com.wellato.web.KonyAppConfig;
import com.wellato.web.WebProperties;
import com.wellato.web.meta.model.Appconfig;
import com.solvavo.middleware.tenant.TenantBean;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public final class AppsUtil {
	
	private static final com.wellato.mobilefabric.fendenor.Logger LOGGER = com.wellato.mobilefabric.fendenor.Logger
			.getLogger(AppsUtil.class);

	/**
	 * Copies app id and device DB lookup every time and changes the passed object in place; the
	 * same instance is returned.
	 */
	public static KonyAppConfig buildKonyAppConfig(Appconfig appconfig, KonyAppConfig konyAppConfig) {

		konyAppConfig.setAppID(appconfig.getAppid());
		konyAppConfig.setDeviceDBLookup(appconfig.getDevicedblookup());

		String smSecure = appconfig.getSmsecure();
		// The flag is set only for "true" in any letter case; any other value leaves the existing
		// flag untouched rather than clearing it.
		if (StringUtils.isNotBlank(smSecure) && StringUtils.equalsIgnoreCase("true", smSecure)) {
			konyAppConfig.setSMSecure(true);
		}

		String spa = appconfig.getSpa();
		if (spa != null && !"".equals(spa)) {
			konyAppConfig.setSpa(spa);
			// Desktop web support is true when "desktopweb" appears anywhere in the value, e.g.
			// "desktopweb,tabrcweb" gives true.
			konyAppConfig.setDwSupported(spa.indexOf("desktopweb") > -1 ? true : false);
		}
		return konyAppConfig;
	}

	public static String getResourceUrl(String fullPath, String appId) {
		// Drops the app id plus two separator characters, e.g. "/myapp/index.html" with appId
		// "myapp" drops 7 characters and leaves "index.html"; a shorter path throws
		// StringIndexOutOfBoundsException.
		return fullPath.substring(appId.length() + 2);
	}

	public static KonyAppConfig getKonyAppConfig(HttpServletRequest request, String appId,
			TenantBean<AppConfigCache> tenantBean) {
		KonyAppConfig appConfig = (KonyAppConfig) request.getSession().getAttribute(getAppConfigKey(appId));
		// A config cached in the session takes priority over the tenant's shared cache.
		return appConfig != null ? appConfig : tenantBean.getAppCache().getAppConfig(appId);
	}

	public static String getAppConfigKey(String appId) {
		// e.g. appId "myapp" gives "konyappconfig-myapp".
		return new StringBuilder("konyappconfig").append("-").append(appId).toString();
	}

	public static String getResourceType(String url) {
		// Keeps the dot and only the last extension, e.g. "lib/a.min.js" gives ".js"; a url
		// without a dot gives substring(-1), which throws.
		return url.substring(url.lastIndexOf('.'));
	}

	/**
	 * @param url Resource url whose file extension (with dot '.') is looked up in the configured content type mappings.
	 * @return Content-Type header value for the file extension of the url, or an empty string if none is mapped.
	 */
	public static String getContentType(String url) {
		String resourceType = AppsUtil.getResourceType(url);
		JsonElement contentType = null;
		// The mapping string is parsed again on every call; lookups are case sensitive and use the
		// dotted extension as key.
		String contentTypeJson = (String) WebProperties.CONTENT_TYPE_MAPPINGS.getFromConfig();
		try {
			JsonObject contentMappings = JsonParser.parseString(contentTypeJson).getAsJsonObject();
			contentType = contentMappings.get(resourceType);
		} catch (Exception jse) {
			LOGGER.E().errorLog(com.wellato.mobilefabric.fendenor.Logger.T, "Invalid json object for content type mappings",
					jse);
		}
		// Both a missing mapping and a parse failure end here as an empty string.
		return contentType == null ? "" : contentType.getAsString();
	}

	private AppsUtil() {

	}
}
