/*
 * Parses JSON response bodies from a remote management service and builds small JSON request
 * bodies, all through static methods over org.json that keep no state between calls. Most lookups
 * follow one pattern: parse a list (a bare array or an object's content array), scan the entries
 * in order, and return the first entry whose field matches, giving null or throwing
 * MobileFabricException on a miss, depending on the method. The app lookups chain:
 * getAppIdAndSubTypeFromAppList finds the app by name and hands it to findVersionInAppObject, and
 * the id and subtype helpers reuse that pair. The publish-status method uses addDetails and
 * getStepLog to append step messages into a list the caller owns, skipping lines already there.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.AppInfo;
import com.wellato.console.tools.api.LicenseInfo;
import com.wellato.console.tools.api.MobileFabricException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static methods only; the private constructor further down stops instances from being
 * created.
 */
public final class JSONHelper {

	/**
	 * Keys of the map returned by extractEnvDetails; ENV_NAME is also the JSON field read for the
	 * environment name.
	 */
	public static final String ENV_NAME = "name";
	public static final String ENV_GUID = "guid";
	public static final String ENV_ADMIN_URL = "admin_url";
	public static final String ENV_SERVER_VERSION = "server_version";
	/**
	 * Takes two %s slots, filled with the channel and then the version by
	 * checkIfBinariesCanBeUnpublished.
	 */
	public static final String ERROR_BINARY_NOT_PUBLISHED = "Skipping unpublish as '%s' binary with version %s is not published before.";
	/**
	 * Used by getAppInfo when the app entry has no version or default_version field.
	 */
	private static final String DEFAULT_APP_VERSION = "1.0";

	/**
	 * Two-slot format used by getStepLog: the step's log text first, then its details.
	 */
	private static String PUBLISH_STEP_LOG_DETAILS = "%s. Details: %s";
	/**
	 * Field names read from each published-binary record to group app versions by channel.
	 */
	private static final String SYSTEM_APP_VERSION = "System_AppVersion";
	private static final String SYSTEM_CHANNEL_NAME = "System_ChannelName";
	/**
	 * Credential type values and field names matched inside the optional app_credentials array in
	 * getAppInfo.
	 */
	private static final String PRIMARY = "primary";
	private static final String SECONDARY = "secondary";
	private static final String KEY = "key";
	private static final String SECRET = "secret";
	private static final String TYPE = "type";

	/**
	 * Takes element 0 of the id/subtype pair, so this gives null when the app name is absent or no
	 * version entry matches.
	 */
	public static String getAppIdFromAppList(String appList, AppContext appContext) throws MobileFabricException {

		String[] appIdAndSubType = getAppIdAndSubTypeFromAppList(appList, appContext);
		if (appIdAndSubType != null) {
			return appIdAndSubType[0];
		}
		return null;
	}

	/**
	 * Looks up the base id only after a non-blank version id is found; a blank or missing id gives
	 * null rather than a half-filled pair.
	 */
	public static String[] getAppIdAndBaseIdFromAppList(String appList, AppContext appContext)
			throws MobileFabricException {

		String appId = getAppIdFromAppList(appList, appContext);
		if (StringUtils.isNotBlank(appId)) {
			String appBaseId = getAppBaseIdFromAppList(appList, appContext.getAppName());
			return new String[] { appId, appBaseId };
		}

		return null;
	}

	/**
	 * Returns the baseId of the first app whose name matches exactly, or null for a blank list or
	 * no match. The id fallback is evaluated before optString runs, so the matched entry must
	 * carry an id even when it has a baseId, or a JSONException escapes.
	 */
	public static String getAppBaseIdFromAppList(String appList, String appName) throws MobileFabricException {
		if (StringUtils.isNotBlank(appList)) {
			JSONArray array = new JSONObject(appList).getJSONArray("content");

			for (int i = 0; i < array.length(); i++) {
				JSONObject appObj = array.getJSONObject(i);
				if (appObj.getString("name").equals(appName)) {
					return appObj.optString("baseId", appObj.getString("id"));
				}
			}
		}

		return null;
	}

	public static String getAppSubTypeFromAppList(String appList, AppContext appContext) throws MobileFabricException {

		String[] appIdAndSubType = getAppIdAndSubTypeFromAppList(appList, appContext);
		if (appIdAndSubType != null) {
			return appIdAndSubType[1];
		}
		return null;
	}

	/**
	 * serviceList is a bare JSON array; each entry's name is compared exactly with serviceVersion
	 * and the first match's id is returned, or null for a blank list or no match.
	 */
	public static String getServiceIdFromServiceList(String serviceList, String serviceVersion) throws MobileFabricException {
	   if (StringUtils.isNotBlank(serviceList)) {
	     JSONArray array = new JSONArray(serviceList);

	     for (int index = 0; index < array.length(); index++) {
	       JSONObject service = array.getJSONObject(index);
	       if (service.getString("name").equals(serviceVersion)) {
	         return service.getString("id");
	       }
	     }
	   }
	   return null;
	}

	/**
	 * Matches only the first app whose name equals the context's app name and returns the version
	 * lookup's result directly, so a name match with no matching version still yields null; later
	 * apps with the same name are never reached.
	 */
	public static String[] getAppIdAndSubTypeFromAppList(String appList, AppContext appContext)
			throws MobileFabricException {
		if (StringUtils.isNotBlank(appList)) {
			JSONArray array = new JSONObject(appList).getJSONArray("content");

			for (int i = 0; i < array.length(); i++) {
				JSONObject appObj = array.getJSONObject(i);
				if (appObj.getString("name").equals(appContext.getAppName())) {
					return findVersionInAppObject(appObj, appContext.getAppVersion());
				}
			}
		}

		return null;
	}

	/**
	 * Unlike the app lookups, the name match here ignores case and a miss throws instead of
	 * returning null, so "dev" finds an entry named "Dev".
	 */
	public static JSONObject getEnvironmentFromEnvironmentList(String environmentList, String environmentName)
			throws MobileFabricException {
		if (StringUtils.isNotBlank(environmentList)) {
			JSONArray array = new JSONArray(environmentList);

			for (int i = 0; i < array.length(); i++) {
				JSONObject envObj = array.getJSONObject(i);
				if (envObj.getString("name").equalsIgnoreCase(environmentName)) {
					return envObj;
				}
			}
		}

		throw new MobileFabricException("Failed to find the environment: " + environmentName);
	}

	/**
	 * Picks the first environment of the account that allows cloud builds. The id is compared as
	 * text, so account 42 must appear as "42". The && short-circuits, so allow_cloud_build is only
	 * read on entries of that account, and a missing one there throws JSONException.
	 */
	public static JSONObject getBuildEnvironmentFromEnvironmentList(long accountId, String environmentList)
			throws MobileFabricException {

		if (StringUtils.isNotBlank(environmentList)) {

			JSONArray array = new JSONArray(environmentList);

			for (int i = 0; i < array.length(); i++) {
				JSONObject envObj = array.getJSONObject(i);

				if (envObj.getString("account_id").equals(String.valueOf(accountId))
						&& (envObj.getBoolean("allow_cloud_build"))) {
					return envObj;
				}
			}
		}

		throw new MobileFabricException("Failed to find environment to run build");
	}

	/**
	 * Returns the account entry whose account_id equals the given id as text, and throws when the
	 * list is blank or holds no such entry.
	 */
	public static JSONObject verifyAccessToAccount(String accountList, long accountId) throws MobileFabricException {

		if (StringUtils.isNotBlank(accountList)) {

			JSONArray accounts = new JSONArray(accountList);
			String accountIdStr = String.valueOf(accountId);

			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				if (accountIdStr.equalsIgnoreCase(account.getString("account_id"))) {
					return account;
				}
			}
		}

		throw new MobileFabricException("Specified account does not exist or user does not have permission.");
	}

	/**
	 * Serialises a two-field login body and returns the JSON text rather than the object.
	 */
	public static String getUserPasswordPayload(final String userId, final String password) {
		JSONObject loginPayload = new JSONObject();
		loginPayload.put("userid", userId);
		loginPayload.put("password", password);
		return loginPayload.toString();
	}

	/**
	 * Same body plus the account id under account-id, written as a string, so 42 becomes "42".
	 */
	public static String getProviderLoginPayload(final String userId, final String password, final long accountId) {
		JSONObject loginPayload = new JSONObject();
		loginPayload.put("userid", userId);
		loginPayload.put("password", password);
		loginPayload.put("account-id", String.valueOf(accountId));
		return loginPayload.toString();
	}

	/**
	 * Reads claims_token.value; a parse error or missing field is rewrapped with its cause, while
	 * a blank response throws the same message without one.
	 */
	public static String getTokenFromAuthenticationResponse(String response) throws MobileFabricException {
		if (StringUtils.isNotBlank(response)) {
			try {
				return new JSONObject(response).getJSONObject("claims_token").getString("value");
			} catch (JSONException je) {
				throw new MobileFabricException("Failed to parse Identity Services response.", je);
			}
		}

		throw new MobileFabricException("Failed to parse Identity Services response.");
	}

	/**
	 * This response carries the token directly under data, not nested like the claims_token shape
	 * above.
	 */
	public static String getTokenFromProviderLoginResponse(String response) throws MobileFabricException {
		if (StringUtils.isNotBlank(response)) {
			try {
				return new JSONObject(response).getString("data");
			} catch (JSONException je) {
				throw new MobileFabricException("Failed to parse Identity Services response.", je);
			}
		}

		throw new MobileFabricException("Failed to parse Identity Services response.");
	}

	/**
	 * Builds a text report from the first content entry: a default-version line, then one line per
	 * key of versions. Only inprogress and error are renamed; any other status reads as Published.
	 * For default 1.0 and versions {"1.0":{"publish_status":"error"}} the result is "Default
	 * version : 1.0\nVersion 1.0 : Error\n". Line order follows the key iterator of the versions
	 * object, which this code does not sort.
	 */
	public static String getPublishSummaryOfAllVersionsOfApp(String response) {
		JSONObject appInfo = (new JSONObject(response)).getJSONArray("content").getJSONObject(0);
		String consolidatedStatus = "Default version : " + appInfo.getString("default_version") + "\n";
		JSONObject publishedVersionInfo = appInfo.getJSONObject("versions");
		Iterator<String> versionSet = publishedVersionInfo.keys();
		while (versionSet.hasNext()) {
			String version = versionSet.next();
			String publishStatus = publishedVersionInfo.getJSONObject(version).getString("publish_status");
			String friendlyPublishStatusStr = "Published";
			switch (publishStatus) {
			case "inprogress":
				friendlyPublishStatusStr = "In Progress";
				break;
			case "error":
				friendlyPublishStatusStr = "Error";
				break;
			default:
			}
			consolidatedStatus = consolidatedStatus + "Version " + version + " : " + friendlyPublishStatusStr + "\n";
		}
		return consolidatedStatus;
	}

	/**
	 * Null means the version may be unpublished; otherwise a reason. Only the default version is
	 * blocked, and only while other versions exist: with 1.0 and 2.0 published and default 1.0,
	 * asking for 1.0 gives the message, while with 1.0 alone it gives null.
	 */
	public static String checkIfAppVersionCanBeUnpublished(String publishedAppInfo, String appVersion) {
		JSONObject appInfo = (new JSONObject(publishedAppInfo)).getJSONArray("content").getJSONObject(0);
		String nullOrMsg = null;
		if (appInfo.getString("default_version").equals(appVersion)) {
			JSONObject publishedVersionInfo = appInfo.getJSONObject("versions");
			Set<String> versionSet = publishedVersionInfo.keySet();
			if (versionSet.size() > 1) {
				nullOrMsg = "Version " + appVersion + " cannot be unpublished as it is the current default version";
			}
		}
		return nullOrMsg;
	}

	/**
	 * Null means every channel/version pair in clientBinaryMeta is published; otherwise a message.
	 * A missing or empty records array returns "Not Published" before clientBinaryMeta is even
	 * parsed.
	 */
	public static String checkIfBinariesCanBeUnpublished(String publishedBinariesResponse, String clientBinaryMeta) {
		JSONArray records = new JSONObject(publishedBinariesResponse).optJSONArray("records");
		if (records == null || records.length() == 0) {
			return "Not Published";
		}

		// Collects published versions per channel; a record lacking either field is filed under an
		// empty string, since optString gives "" for absent keys.
		Map<String, List> publishedChannels = new HashMap<String, List>();
		for (int i = 0; i < records.length(); i++) {
			JSONObject jsonObject = records.getJSONObject(i);
			String channelName = jsonObject.optString(SYSTEM_CHANNEL_NAME);
			if (!publishedChannels.containsKey(channelName)) {
				List<String> versionsList = new ArrayList<>();
				publishedChannels.put(channelName, versionsList);
			}
			publishedChannels.get(channelName).add(jsonObject.optString(SYSTEM_APP_VERSION));
		}

		// clientBinaryMeta maps channel to version, and the first pair not found ends the method;
		// e.g. {"android":"2.0"} with android published only at 1.0 returns the skipping message
		// for android and 2.0.
		JSONObject clientBinaryJSON = new JSONObject(clientBinaryMeta);
		Iterator keys = clientBinaryJSON.keys();
		while (keys.hasNext()) {
			String channel = (String) keys.next();
			String version = clientBinaryJSON.optString(channel);
			if (!publishedChannels.containsKey(channel) || !publishedChannels.get(channel).contains(version)) {
				return String.format(ERROR_BINARY_NOT_PUBLISHED, channel, version);
			}
		}

		return null;
	}

	/**
	 * Maps the first app entry's publish_status to In Progress, Error or Published and, in every
	 * branch, appends that status's step summaries to stepDetails. Because lines already in the
	 * list are skipped, the same list can be passed to repeated polls without duplicates. isEAS
	 * selects the nativeSummary array instead of summary.
	 */
	public static String queryPublishUnpublishStatusOfApp(String response, List<String> stepDetails,
			boolean isEAS) {
		String summaryKey = isEAS ? "nativeSummary" : "summary";
		JSONObject appInfo = (new JSONObject(response)).getJSONArray("content").getJSONObject(0);
		String publishStatus = appInfo.getString("publish_status");
		if (publishStatus.equals("inprogress")) {
			// publish_meta holds a JSON document stored as a string, so it is parsed a second
			// time.
			JSONObject publishMeta = new JSONObject(appInfo.getString("publish_meta"));
			addDetails(stepDetails, summaryKey, publishMeta);
			String nextStep = publishMeta.optString("nextStepDesc");
			String executingStep = "Executing: " + nextStep;
			// The executing line goes after the summaries and only once per distinct step text; an
			// empty or missing nextStepDesc adds nothing.
			if (StringUtils.isNotBlank(nextStep) && !stepDetails.contains(executingStep))stepDetails.add(executingStep);
			return "In Progress";
		} else if (publishStatus.equals("error")) {
			JSONObject publishMeta = new JSONObject(appInfo.getString("publish_meta"));
			addDetails(stepDetails, summaryKey, publishMeta);
			return "Error";
		}
		// Any status other than inprogress or error lands here, still requiring publish_meta and
		// the summary array.
		JSONObject publishMeta = new JSONObject(appInfo.getString("publish_meta"));
		addDetails(stepDetails, summaryKey, publishMeta);
		return "Published";
	}

	/**
	 * The summary array is required, so a missing key throws JSONException to the caller. Lines
	 * are appended in array order, and the contains check against the whole list keeps each one
	 * unique.
	 */
	private static void addDetails(List<String> stepDetails, String summaryKey, JSONObject publishMeta) {
		JSONArray summary = publishMeta.getJSONArray(summaryKey);
		for (int index = 0; index < summary.length(); index++) {
			JSONObject summaryJSON = summary.getJSONObject(index);
			String stepLog = getStepLog(summaryJSON);
			if (!stepDetails.contains(stepLog)) {
				stepDetails.add(stepLog);
			}
		}
	}

	/**
	 * Successful steps log only their text unless details start with [Warning]; failures and
	 * warnings append details, so log "Deploy" with details "[Warning] slow" gives "Deploy.
	 * Details: [Warning] slow". A missing success field counts as false.
	 */
	private static String getStepLog(JSONObject summaryJSON) {
		String logSummary = summaryJSON.getString("log");
		String stepLog = summaryJSON.optBoolean("success") && !summaryJSON.optString("details").startsWith("[Warning]") ?
				logSummary :
				String.format(PUBLISH_STEP_LOG_DETAILS, logSummary, summaryJSON.optString("details"));
		return stepLog;
	}

	/**
	 * Expects a JSON object with a string runId; anything else surfaces as an unchecked
	 * JSONException.
	 */
	public static String getRunId(String runIdJson) {
		JSONObject runIdObject = new JSONObject(runIdJson);

		return runIdObject.getString("runId");
	}

	/**
	 * Starts from appkey and appsecret of the first content entry and lets app_credentials
	 * override them: a primary entry replaces that pair, a secondary entry fills the secondary
	 * pair, other types are ignored, and a later entry of the same type wins. Secondary values
	 * stay empty strings when absent. The service URL comes from the outer object's _links, not
	 * from the content entry.
	 */
	public static AppInfo getAppInfo(final String response) {
		JSONObject appInfoObject = new JSONObject(response);
		JSONObject appContent = appInfoObject.getJSONArray("content").getJSONObject(0);
		String appKey = appContent.getString("appkey");
		String appSecret = appContent.getString("appsecret");
		String secAppKey = "";
		String secAppSecret = "";
		JSONArray appCredentials = appContent.optJSONArray("app_credentials");
		if (appCredentials != null) {
			for (int i = 0; i < appCredentials.length(); i++) {
				JSONObject appCredentialsObject = appCredentials.getJSONObject(i);
				if (PRIMARY.equals(appCredentialsObject.getString(TYPE))) {
					appKey = appCredentialsObject.getString(KEY);
					appSecret = appCredentialsObject.getString(SECRET);
				} else if (SECONDARY.equals(appCredentialsObject.getString(TYPE))) {
					secAppKey = appCredentialsObject.getString(KEY);
					secAppSecret = appCredentialsObject.getString(SECRET);
				}
			}
		}
		// Absent version fields fall back to DEFAULT_APP_VERSION, so such an app reports 1.0 for
		// both.
		String appVersion = appContent.optString("version", DEFAULT_APP_VERSION);
		String appDefaultVersion = appContent.optString("default_version", DEFAULT_APP_VERSION);
		String serviceUrl = appInfoObject.getJSONObject("_links").getJSONObject("service_url").getString("href");
		return new AppInfo(appKey, appSecret, secAppKey, secAppSecret, serviceUrl, appVersion, appDefaultVersion);
	}

	/**
	 * A nonzero code means not activated and only the message is kept; code 0 requires
	 * info.license_info, whose fields are copied through getEmptyIfNull. Any JSON error, including
	 * a missing code, becomes MobileFabricException.
	 */
	public static LicenseInfo getLicenseInfo(String licenseJson) throws MobileFabricException {
		LicenseInfo license = new LicenseInfo();

		try {
			JSONObject jsonObj = new JSONObject(licenseJson);

			int code = jsonObj.getInt("code");
			if (code != 0) {
				license.setActivated(false);
				// An absent or non-string message becomes an empty string.
				license.setMessage(getEmptyIfNull(jsonObj, "message"));
				return license;
			}

			JSONObject licenseInfoObject = jsonObj.getJSONObject("info").getJSONObject("license_info");
			license.setActivated(true);
			license.setMessage(getEmptyIfNull(jsonObj, "message"));
			license.setEnvironmentType(getEmptyIfNull(licenseInfoObject, "env_type"));
			license.setLicenseCapacity(getEmptyIfNull(licenseInfoObject, "licensed_capacity"));
			license.setLicenseType(getEmptyIfNull(licenseInfoObject, "license_capacity_unit"));
			license.setSubscriptionStartDate(getEmptyIfNull(licenseInfoObject, "subscription_start_date"));
			license.setSubscriptionEndDate(getEmptyIfNull(licenseInfoObject, "subscription_end_date"));
			license.setLastLicenseValidation(getEmptyIfNull(licenseInfoObject, "last_updated_date"));
			license.setLicenseConfiguredBy(getEmptyIfNull(licenseInfoObject, "licensed_by_user"));
			return license;
		} catch (JSONException je) {
			throw new MobileFabricException("Failed to parse license response.", je);
		}
	}

	/**
	 * status may be a string or a boolean: strings pass only as starting or started, booleans only
	 * as true. A failure throws the response's own message; if message is absent, or status is
	 * missing or of another type, the JSONException is rewrapped as a parse failure instead.
	 */
	public static void handlePublishResponse(String response) throws MobileFabricException {
		try {
			JSONObject responseObject = new JSONObject(response);
			Object obj = responseObject.get("status");

			if (obj instanceof String) {
				String publishStatus = responseObject.getString("status");

				if (!publishStatus.equals("starting") && !publishStatus.equals("started")) {
					// something went wrong
					throw new MobileFabricException(responseObject.getString("message"));
				}
			} else {
				boolean status = responseObject.getBoolean("status");

				if (!status) {
					throw new MobileFabricException(responseObject.getString("message"));
				}
			}
		} catch (JSONException je) {
			throw new MobileFabricException("Failed to parse publish response.", je);
		}
	}

	/**
	 * Same rule as the boolean branch above: status must read as true, otherwise the service
	 * message is thrown, and a missing field becomes a parse failure.
	 */
	public static void handlePromoteResponse(String response) throws MobileFabricException {
		try {
			JSONObject responseObject = new JSONObject(response);
			boolean status = responseObject.getBoolean("status");

			if (!status) {
				throw new MobileFabricException(responseObject.getString("message"));
			}
		} catch (JSONException je) {
			throw new MobileFabricException("Failed to parse promote response.", je);
		}
	}

	/**
	 * Returns the first content entry whose version equals appVersion exactly, or null; appVersion
	 * is the receiver of equals, so it must not be null.
	 */
	public static JSONObject getClientBinaryContentInfoForGivenVersion(String appAssetInfo, String appVersion) throws MobileFabricException {
		JSONObject appAssetInfoJson = new JSONObject(appAssetInfo);
		JSONArray contentArray = appAssetInfoJson.getJSONArray("content");

		if (contentArray.length() > 0) {
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject clientBinaryInfo = contentArray.getJSONObject(i);

				if (appVersion.equals(clientBinaryInfo.getString("version"))) {
					return clientBinaryInfo;
				}
			}
		}

		return null;
	}

	// returns the href exactly as it appears in the json
	public static String getClientBinaryArtifactsUrlForGivenPlatformAndVersion(JSONObject clientBinaryInfo) throws MobileFabricException {
		// _links and self must both be present objects, else an unchecked JSONException is raised
		// rather than MobileFabricException.
		JSONObject linksInfoJson = clientBinaryInfo.getJSONObject("_links");
		JSONObject hrefInfoJson = linksInfoJson.getJSONObject("self");

		return hrefInfoJson.getString("href");
	}

	/**
	 * Missing keys and non-string values such as numbers or JSON null all map to "", so a numeric
	 * licensed_capacity reads as empty.
	 */
	private static String getEmptyIfNull(JSONObject json, String key) {
		if (!json.has(key)) {
			return "";
		}
		Object value = json.get(key);
		return value instanceof String ? (String) value : "";
	}

	/**
	 * Input is a bare array; collects environmentId from entries whose publishStatus is Published
	 * in any case. Blank input throws, while an empty array returns an immutable empty list
	 * instead of the mutable one built in the loop.
	 */
	public static List<String> getNativePublishedEnvironmentList(String appNativePublishedEnvironmentInfo) 
					throws MobileFabricException {
		if (StringUtils.isNotBlank(appNativePublishedEnvironmentInfo)) {
			List<String> nativePublishedEnvironmentList = new ArrayList<String>();
			JSONArray appNativePublishedEnvironmentInfoJsonArray = new JSONArray(appNativePublishedEnvironmentInfo);
			if (appNativePublishedEnvironmentInfoJsonArray.length() > 0) {
				for (int i = 0; i < appNativePublishedEnvironmentInfoJsonArray.length(); i++) {
					JSONObject nativePublishedEnvironmentInfoJsonObj = appNativePublishedEnvironmentInfoJsonArray.getJSONObject(i);
					if ("Published".equalsIgnoreCase(nativePublishedEnvironmentInfoJsonObj.getString("publishStatus"))) {
						nativePublishedEnvironmentList.add(nativePublishedEnvironmentInfoJsonObj.getString("environmentId"));
					}
				}
				return nativePublishedEnvironmentList;
			}
			return Collections.emptyList();
		} else {
			throw new MobileFabricException("Failed to parse the native published environment response");
		}
	}

	/**
	 * Same rules as the native variant, but reads the content array of an object and uses the
	 * publish_status and envguid fields.
	 */
	public static List<String> getWebPublishedEnvironmentList(String appWebPublishedEnvironmentInfo)
					throws MobileFabricException {
		if (StringUtils.isNotBlank(appWebPublishedEnvironmentInfo)) {
			List<String> webPublishedEnvironmentList = new ArrayList<String>();
			JSONObject webPublishedEnvironmentInfoJson = new JSONObject(appWebPublishedEnvironmentInfo);
			JSONArray appWebPublishedEnvironmentInfoJsonArray = webPublishedEnvironmentInfoJson.getJSONArray("content");
			if (appWebPublishedEnvironmentInfoJsonArray.length() > 0) {
				for (int i = 0; i < appWebPublishedEnvironmentInfoJsonArray.length(); i++) {
					JSONObject webPublishedEnvironmentInfoJsonObj = appWebPublishedEnvironmentInfoJsonArray.getJSONObject(i);
					if ("published".equalsIgnoreCase(webPublishedEnvironmentInfoJsonObj.getString("publish_status"))) {
						webPublishedEnvironmentList.add(webPublishedEnvironmentInfoJsonObj.getString("envguid"));
					}
				}
				return webPublishedEnvironmentList;
			}
			return Collections.emptyList();
		} else {
			throw new MobileFabricException("Failed to parse the web published environment response");
		}
	}

	/**
	 * Returns the name of the entry whose environment_guid matches exactly; blank input throws, no
	 * match returns null, and environmentGuid must be non-null.
	 */
	public static String getEnvironmentNameFromEnvironmentGuid(String environments, String environmentGuid) throws MobileFabricException {
		if (StringUtils.isNotBlank(environments)) {
			JSONArray environmentInfoArray = new JSONArray(environments);
			if (environmentInfoArray.length() > 0) {
				for (int i = 0; i < environmentInfoArray.length(); i++) {
					JSONObject environmentInfoJsonObj = environmentInfoArray.getJSONObject(i);
					if (environmentGuid.equals(environmentInfoJsonObj.getString("environment_guid"))) {
						return environmentInfoJsonObj.getString("name");
					}
				}
			}
			return null;
		} else {
			throw new MobileFabricException("Failed to parse the environments response");
		}
	}

   /**
    * Maps each environment guid to its base URL for featureType, kept only when base_urls has that
    * exact key and the features list has an entry of that name, in any case, with status
    * provisioned. E.g. "server" with base_urls {"server":"u"} and feature
    * {"name":"Server","status":"Provisioned"} gives guid to u. Every entry needs environment_guid,
    * base_urls and features, even when skipped, since all three are read first.
    */
   public static Map<String, String> getEnvironmentsListByFeature(String environmentList, String featureType) throws MobileFabricException {
      Map<String, String> environmentsListByFeature = new HashMap<String, String>();
      
      if (StringUtils.isNotBlank(environmentList)) {
         JSONArray environmentsListArray = new JSONArray(environmentList);
         for (int i = 0; i < environmentsListArray.length(); i++) {
            JSONObject envObj = environmentsListArray.getJSONObject(i);
            String envGuid = envObj.getString("environment_guid");
            JSONObject baseUrlObj = envObj.getJSONObject("base_urls");
            JSONArray featuresInfo = envObj.getJSONArray("features");
            if (baseUrlObj.has(featureType)) {
               for (int j = 0; j < featuresInfo.length(); j++) {
                  JSONObject featuresObj = (JSONObject) featuresInfo.getJSONObject(j);
                  if (featuresObj.getString("name").equalsIgnoreCase(featureType) 
                     && featuresObj.getString("status").equalsIgnoreCase("provisioned")) {
                     environmentsListByFeature.put(envGuid, baseUrlObj.getString(featureType));
                     // The first matching feature is enough; any further match would only put the
                     // same URL again.
                     break;
                  }
               }
            }
         }
      } else {
         throw new MobileFabricException("Failed to get environments for given cloud account");
      }
      
      return environmentsListByFeature;
   }

    /**
     * Name and guid are always set; the server version and admin URL are added only when a feature
     * named server, in any case, exists. admin_consoles is then required, while its server entry
     * defaults to empty.
     */
    public static Map<String, String> extractEnvDetails(JSONObject envDetails) {
        Map<String, String> details = new HashMap<>();
        details.put(ENV_NAME, envDetails.getString(ENV_NAME));
        details.put(ENV_GUID, envDetails.getString("environment_guid"));

        JSONArray features = envDetails.getJSONArray("features");

        for (int index = 0; index < features.length(); index++) {
            JSONObject feature = features.getJSONObject(index);
            String name = feature.getString("name").toLowerCase();
            if (name.equals("server")) {
                details.put(ENV_SERVER_VERSION, feature.getString("version"));
                JSONObject consoleUrls = envDetails.getJSONObject("admin_consoles");
                details.put(ENV_ADMIN_URL, consoleUrls.optString("server"));
                break;
            }
        }

        return details;
    }
    
	/**
	 * Reads appid from the first content entry; an empty content array throws JSONException.
	 */
	public static String getAuthAppIdFromServiceDoc(String serviceDoc) {
		JSONObject json = new JSONObject(serviceDoc);
		JSONArray content = json.getJSONArray("content");
		// Assuming there will always be one App
		JSONObject appInfo = content.getJSONObject(0);
		return appInfo.getString("appid");
	}
	
	/**
	 * Matches names that start with binaryName followed by a dot, so "app" matches app.zip and
	 * app.v2.apk but not app or apple.ipa. Returns the matches in array order, or an empty list.
	 */
	public static List<JSONObject> getExistingClientBinariesWithName(String binaryName, String clientBinaryResponse){
	  JSONObject json = new JSONObject(clientBinaryResponse);
	  JSONArray binaryArray = json.getJSONArray("content");
	  List<JSONObject> foundBinaries = new ArrayList<>();
	  for (int i = 0; i < binaryArray.length(); i++) {
	    JSONObject cBinary = binaryArray.getJSONObject(i);
	    if(cBinary.getString("name").startsWith(binaryName + ".")){
	      foundBinaries.add(cBinary);
	    }
	  }
	  return foundBinaries;
	}

	private JSONHelper() {}

	/**
	 * Without a versions array the app itself is the only candidate, so its id is returned
	 * whatever version was asked for. Otherwise each version's raw name is compared with equals,
	 * so a name stored as a JSON number never equals a string such as "1.0". The subtype always
	 * comes from the app, empty when absent, and no match gives null.
	 */
	private static String[] findVersionInAppObject(JSONObject appObject, String appVersion) {

	    JSONArray appVersions = appObject.optJSONArray("versions");
		if (appVersions == null) { 
		    // no versions array, fall back to the app's own id
		    return new String[] { appObject.getString("id"), appObject.optString("subType") };
		}
		else {
		  for (int versionIndex = 0; versionIndex < appVersions.length(); versionIndex++) {
			  JSONObject appVersionObj = appVersions.getJSONObject(versionIndex);
			  if (appVersionObj.get("name").equals(appVersion)) {
				  return new String[] { appVersionObj.getString("id"), appObject.optString("subType") };
			  }
		  }
		}
		 
		return null;
	}

	/**
	 * Adds one entry to objectSvcMeta mapping each table name to its table object, keyed by the
	 * appId of the last table only; earlier appId values are not read. An empty tables list leaves
	 * objectSvcMeta unchanged, and a repeated table name keeps the last table.
	 */
	public static void parseMetaFromObjectServiceResponse(String responseBody,
			JSONObject objectSvcMeta) {
		JSONObject appsResponse = new JSONObject(responseBody);
		JSONArray tablesList = appsResponse.getJSONObject("Metadata")
				.getJSONArray("tables");
		if (tablesList.length() > 0) {
			JSONObject keyInfoArray = new JSONObject();
			JSONObject objMetaArray = null;
			for (int index = 0; index < tablesList.length(); index++) {
				objMetaArray = tablesList.getJSONObject(index);
				keyInfoArray.put(objMetaArray.getString("name"), objMetaArray);
			}
			objectSvcMeta.put(objMetaArray.getString("appId"), keyInfoArray);
		}
	}

	/**
	 * Builds {"objectsvc_verbs_meta":{service:{object:{"verbs":[{operation,serviceid}]}}}} from
	 * the content array. Containers are put into their parents before being filled; this works
	 * because org.json stores the references, so later puts appear in the output. Missing or empty
	 * content gives an empty objectsvc_verbs_meta, and a service without objects maps to an empty
	 * object.
	 */
	public static String getVerbsMetaFromObjectServiceResponse(
			String objectServiceVerbsResponse) {
		JSONObject objectsvcVerbsMeta = new JSONObject();

		JSONObject metaJSON = new JSONObject();
		objectsvcVerbsMeta.put("objectsvc_verbs_meta", metaJSON);
		JSONObject responseJSON = new JSONObject(objectServiceVerbsResponse);
		JSONArray contentArray = responseJSON.optJSONArray("content");
		if (contentArray != null && contentArray.length() > 0) {
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject service = contentArray.getJSONObject(i);
				JSONObject objectsMeta = new JSONObject();
				metaJSON.put(service.getString("name"), objectsMeta);
				if (service.has("objects")) {
					JSONArray jsonArray = service.getJSONArray("objects");

					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject verbsJSONMeta = new JSONObject();
						JSONArray verbsMeta = new JSONArray();
						verbsJSONMeta.put("verbs", verbsMeta);

						JSONObject objectJSON = jsonArray.getJSONObject(j);
						objectsMeta.put(objectJSON.getString("name"),
								verbsJSONMeta);
						JSONObject verbsJSON = objectJSON
								.getJSONObject("verbs");
						// Verb order in each array follows this key iterator; serviceid is the
						// name inside each verb's operationConfig.
						Iterator keysIterator = verbsJSON.keys();
						while (keysIterator.hasNext()) {
							String verbName = (String) keysIterator.next();
							JSONObject verbInfoJSONObject = verbsJSON
									.getJSONObject(verbName);
							String serviceId = verbInfoJSONObject.getJSONObject(
									"operationConfig").getString("name");
							JSONObject verbInfoJSON = new JSONObject();
							verbInfoJSON.put("operation", verbName);
							verbInfoJSON.put("serviceid", serviceId);
							verbsMeta.put(verbInfoJSON);
						}
					}
				}
			}
		}
		return objectsvcVerbsMeta.toString();
	}
}
