/*
 * Tracks the deletion status of apps in a static map shared by every request. addAppStatus and
 * getAppDeleteStatus write to it, and isDeleted reads it. Outside the default environment,
 * getAppDeleteStatus gets statuses over OAuth. It uses the service and token stored in the HTTP
 * session, looks up each app's guid in the tenant's applications list, then fetches that app's
 * status resource. The two remaining helpers build per-app URLs from ServiceUtil.getBaseURL.
 */
package com.wellato.console.utilities;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wellato.console.paas.beans.Application;
import com.wellato.console.paas.oauth.OAuthUtil;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.impl.DefaultEnvironment;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.scribe.model.Token;
import org.scribe.oauth.OAuthService;

public final class AppStatusUtils {
	/**
	 * Static and shared across all requests; entries persist between calls, and getAppDeleteStatus
	 * hands back a copy of this map. All access is guarded by the map's own lock.
	 */
	private static final HashMap<String, String> APP_STATUS = new HashMap<>();
	private static final Logger LOGGER = Logger.getLogger(AppStatusUtils.class);

	public static void addAppStatus(String serviceName, String status) {
		synchronized (APP_STATUS) {
			APP_STATUS.put(serviceName, status);
		}
	}

	/**
	 * Returns a snapshot of every recorded status, including ones from earlier calls, not just the
	 * requested names.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getAppDeleteStatus(ArrayList<String> appNames, HttpServletRequest request)
			throws Exception {
		HttpSession session = request.getSession();
		TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
		// In DefaultEnvironment no remote lookup is made, so the snapshot holds only statuses
		// already recorded.
		if (!(ServerConsoleEnvironment.getEnv() instanceof DefaultEnvironment)) {
			// Both values come from session attributes that must have been set during the OAuth
			// login, or the resource calls have no credentials.
			OAuthService oAuthservice = (OAuthService) session.getAttribute("konyService");
			Token accessToken = (Token) session.getAttribute("accessToken");
			String appsUrl = OAuthUtil.getApplicationsUrl(tenantBean);
			LOGGER.D().debugLog(Logger.T, "Application url {}", appsUrl);
			String statusUrl = null;
			// The full applications list is fetched and parsed again for every requested name.
			for (String appName : appNames) {
				LOGGER.D().debugLog(Logger.T, "statusUrl: {}", statusUrl);
				String appResultSet = OAuthUtil.getResource(oAuthservice, accessToken, appsUrl);
				ObjectMapper envObjectMapper = new ObjectMapper();
				// The payload may carry fields that Application lacks, so unknown properties are
				// ignored.
				envObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				List<Application> applications = envObjectMapper.readValue(appResultSet,
						new TypeReference<List<Application>>() {
						});
				String appGuid = null;
				for (Application application : applications) {
					LOGGER.D().debugLog(Logger.T, "Application Name {}", application.getName());
					LOGGER.D().debugLog(Logger.T, "Application Is_admin {}", application.isIs_admin());
					// Names are matched exactly against application_id, and admin applications are
					// skipped. An unmatched name leaves no entry.
					if (appName.equals(application.getApplication_id()) && !application.isIs_admin()) {
						appGuid = application.getApplication_guid();
						// For example, with guid g1 the status URL is the applications URL
						// followed by "/g1/status".
						statusUrl = appsUrl + "/" + appGuid + "/status";
						appResultSet = OAuthUtil.getResource(oAuthservice, accessToken, statusUrl);
						LOGGER.D().debugLog(Logger.T, "appResultSet for : {} is :{}", appName, appResultSet);
						Application appStat = envObjectMapper.readValue(appResultSet, new TypeReference<Application>() {
						});
						String status = appStat.getStatus();
						LOGGER.D().debugLog(Logger.T, "App name and status {} and {}", appName, status);
						synchronized (APP_STATUS) {
							APP_STATUS.put(appName, status);
						}
					}

				}
			}
		}
		synchronized (APP_STATUS) {
			// A copy is returned so callers can iterate it without holding the lock while other
			// threads update the map.
			return new HashMap<>(APP_STATUS);
		}

	}

	/**
	 * Scans the keys without regard to case and returns the value of the first match. It returns
	 * "Unknown" when no key matches.
	 */
	public static String isDeleted(String appName) {
		synchronized (APP_STATUS) {
			for (Map.Entry<String, String> entry : APP_STATUS.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(appName)) {
					LOGGER.D().debugLog(Logger.T, "App marked for deletion status is pending: {}", appName);
					return (String) entry.getValue();
				}
			}
		}
		return "Unknown";
	}

	/**
	 * Posts an empty body to the base URL plus appId plus "/channel". Any failure is logged and
	 * yields null instead of throwing.
	 */
	public static String getAppBuildInfo(HttpServletRequest request, String appId) {
		LOGGER.D().debugLog(Logger.T, "Inside post call to get build channel info ");
		String buildAppInfo = null;
		try {
			StringBuilder channelSevletURL = new StringBuilder(ServiceUtil.getBaseURL(request));
			channelSevletURL.append(appId).append("/").append("channel");
			LOGGER.D().debugLog(Logger.T, "CHANNEL_SERVLET URL: {}", channelSevletURL.toString());
			buildAppInfo = ServiceInvoker.executePOSTMethod(channelSevletURL.toString(), null, "");
			LOGGER.I().infoLog(Logger.T, "Response for CHANNEL_SERVLET: {}", buildAppInfo);
		} catch (Exception ex) {
			LOGGER.E().errorLog(Logger.T, "Error occurred while getting response for channel servlet ", ex);
		}
		return buildAppInfo;
	}

	/**
	 * For appId "demo" this returns the base URL followed by "demo/". There is no network call.
	 */
	public static String getAppURl(HttpServletRequest request, String appId) {
		LOGGER.D().debugLog(Logger.T, "Inside post get Build channel info : ");
		StringBuilder appUrl = new StringBuilder(ServiceUtil.getBaseURL(request));
		return appUrl.append(appId).append("/").toString();
	}
	
	private AppStatusUtils() {
		super();
	}

}
