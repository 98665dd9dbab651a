/*
 * Wraps the console tool's remote operations as HTTP calls. Most public methods build an Apache
 * HttpClient GET, POST, PUT or DELETE with a JSON, form or multipart body, send it through
 * RestHelper with the caller's auth token, and then parse the reply through JSONHelper or stream
 * it into a file. Lookup methods turn app, service and environment names into the ids and URLs
 * that later calls need, such as publish, export and documentation download. Long-running jobs
 * return poll and result links, which pollForCompletion and pollForPublishCompletion follow in
 * loops. The publish path shares progress through a CompositePublishInfo: appPublishUnpublish
 * fills it and pollForPublishCompletion reads it, so they must be called in that order.
 */
package com.wellato.console.tools.util;

import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.AppInfo;
import com.wellato.console.tools.api.ClientBinaryInfo;
import com.wellato.console.tools.api.LicenseInfo;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.cmdline.ClientBinaryValidator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;

/**
 * Has no instance fields, so one instance can serve any number of calls. The static members
 * downloadFile, validateDocGeneration and promoteDeploymentPackage need no instance.
 */
public class APIHelper {

	/**
	 * The status text must match exactly because checks use equals. pollForPublish keeps looping
	 * while the status equals PUBLISH_STATUS_IN_PROGRESS. Several queries return
	 * PUBLISH_STATUS_NOT_PUBLISHED in place of a JSON reply when nothing is published.
	 */
	public static final String PUBLISH_STATUS_NOT_PUBLISHED = "Not Published";
	public static final String PUBLISH_STATUS_IN_PROGRESS = "In Progress";
	public static final String PUBLISH_STATUS_PUBLISHED = "Published";
	public static final String PUBLISH_STATUS_ERROR = "Error";

	/**
	 * Values of the "status" field checked by pollForCompletion. FAILED_STATUS is also searched as
	 * a substring of the publish result "message" in pollForPublishCompletion.
	 */
	private static final String FAILED_STATUS = "failed";
	private static final String COMPLETED_STATUS = "completed";
	/**
	 * Turns the timeout, given in seconds, into milliseconds in pollForCompletion; for example, 30
	 * becomes 30000.
	 */
	private static final int MILLIS = 1000;

	/**
	 * Parsed as a Maven artifact version in validateDocGeneration. On cloud instances, an
	 * environment whose server_version sorts below it, such as 7.3, is refused.
	 */
	public static final String MIN_SERVER_VERSION_FOR_SWAGGER_DOC_SUPPORT = "8.0";

	/**
	 * Used only by the report download helpers, which log failures and return a result instead of
	 * throwing.
	 */
	private static final Log LOG = LogFactory.getLog(APIHelper.class);

	/**
	 * Delegates to PublishHelper with a fresh random request id on every call. Any IOException
	 * becomes a MobileFabricException that keeps the cause.
	 */
	public void appPublishUnpublish(String authToken, String url, String refererUrl, String appId,
			boolean releaseLock, String appKey, String appSecret) throws MobileFabricException {
		try {
			PublishHelper.appPublishUnpublish(authToken, url, refererUrl, appId, UUID.randomUUID().toString(),
					releaseLock, appKey, appSecret);
		} catch (IOException e) {
			throw new MobileFabricException("Failed to publish/unpublish the application.", e);
		}
	}

	/**
	 * Builds the JSON publish payload from the environment, account and app credentials. An
	 * appConfiguration object is added only for options that differ from a plain full publish. The
	 * payload is POSTed, and the server's answer is recorded in compositePublishInfo for the later
	 * pollForPublishCompletion call.
	 */
	public void appPublishUnpublish(String authToken, String publishUrl, String envGuid, String envName,
			String accountGuid, String authSvcUrl, String accountsBaseUrl, String workspaceUrl, String appUrl,
			String appKey, String appSecret, String secAppKey, String secAppSecret, 
			boolean isCloud, boolean skipWebAppPublish, boolean incremental, boolean skipSwaggerFiles, 
				boolean skipEngagementPublish, String webAppVersion, CompositePublishInfo compositePublishInfo) throws MobileFabricException {
		
		JSONObject payload = new JSONObject();
			
		payload.put("env_guid", envGuid);
		payload.put("env_name", envName);
		payload.put("account_guid", accountGuid);
		payload.put("authService_url", authSvcUrl);
		payload.put("accounts_base_url", accountsBaseUrl);
		payload.put("workspace_url", workspaceUrl);
		payload.put("appkey", appKey);
		payload.put("appsecret", appSecret);
		payload.put("secappkey", secAppKey);
		payload.put("secappsecret", secAppSecret);
		payload.put("is_cloud", isCloud);
		// This overload always asks for the publish lock.
		payload.put("publish_lock", true);
			
		JSONObject appConfig = new JSONObject();
			
		// Each option is added only when set. A plain full publish therefore leaves appConfig
		// empty and sends no appConfiguration key at all.
		if(incremental){
			appConfig.put("enableFullpublish", false);
		}
		
		if(skipSwaggerFiles){
			appConfig.put("skipSwaggerPublish", skipSwaggerFiles);
		}
		
		if(skipEngagementPublish){
			appConfig.put("skipEngagementPublish", skipEngagementPublish);
		}
			
		// Skipping wins over a given version: with skipWebAppPublish true, webAppVersion is
		// ignored and the literal "Skip" is sent. Otherwise a non-blank version is first checked
		// against the app's web_phone client binaries, so the call fails before any publish
		// request goes out if that version was never uploaded. A blank version sends no
		// webClientVersion.
		if (skipWebAppPublish) {
			appConfig.put("webClientVersion", "Skip");
		} else if (StringUtils.isNotBlank(webAppVersion)) {
			if (isClientBinaryPresent(appUrl, authToken, ClientBinaryValidator.ClientPlatform.web_phone.name(), webAppVersion) == false) {
				throw new MobileFabricException("Web Client binary is not found with version '" + webAppVersion + "'");
			}
			appConfig.put("webClientVersion", webAppVersion);
		}
		
		// compositePublishInfo is dereferenced here unconditionally, so this overload needs a
		// non-null instance. The same object receives the publish state at the end of the method.
		if (compositePublishInfo.isPublishMicroApps()) {
			appConfig.put("publishMicroApps", compositePublishInfo.isPublishMicroApps());
		}
		
		// save_profile false is sent only together with appConfiguration. For example, an
		// incremental publish with no other options sends appConfiguration
		// {"enableFullpublish":false} and save_profile false.
		if (appConfig.length() > 0) {
			payload.put("appConfiguration", appConfig);
			payload.put("save_profile", false);
		}
			
		HttpPost postReq = new HttpPost(publishUrl);
		postReq.addHeader("Content-Type", "application/json");

		try {
			// The charset is given explicitly, so non-ASCII environment or app names are sent as
			// UTF-8.
			postReq.setEntity(new StringEntity(payload.toString(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new MobileFabricException("Failed to create publish request", e);
		}

		String response = RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
				"publish/unpublish");
		// handlePublishResponse checks the reply before it is parsed here. get throws a
		// JSONException if the reply has no "status" key. A string status marks the server as new,
		// which makes pollForPublishCompletion follow the result link before polling the app.
		JSONHelper.handlePublishResponse(response);
		
		JSONObject responseObject = new JSONObject(response);
		Object obj = responseObject.get("status");
		if(obj instanceof String){
			compositePublishInfo.setNewServer(true);
		}
		// Stores the whole reply. pollForPublishCompletion later reads _links.result.href from it.
		compositePublishInfo.setPublishStatus(new JSONObject(response));

	}

	/**
	 * Publishes native client binaries. The request carries the same environment fields as the app
	 * publish but no app credentials. clientBinariesMeta must be a JSON object of platform names
	 * to version strings.
	 */
	public void nativeBinariesPublishUnpublish(String authToken, String publishUrl, String envGuid, String envName,
			String accountGuid, String authSvcUrl, String accountsBaseUrl, String workspaceUrl, boolean isCloud,
			String clientBinariesMeta) throws MobileFabricException {
		JSONObject payload = new JSONObject();
		payload.put("env_guid", envGuid);
		payload.put("env_name", envName);
		payload.put("account_guid", accountGuid);
		payload.put("authService_url", authSvcUrl);
		payload.put("accounts_base_url", accountsBaseUrl);
		payload.put("workspace_url", workspaceUrl);
		payload.put("is_cloud", isCloud);

		JSONObject clientPublishPayload = new JSONObject(clientBinariesMeta);
		// Only keys that match a ClientPlatform name are rewritten; other keys pass through
		// unchanged. For example, {"web_phone":"1.2"} becomes {"web_phone":{"version":"1.2"}}. The
		// loop walks the enum rather than the object's keys, so replacing values in place is fine.
		for (ClientBinaryValidator.ClientPlatform plat : ClientBinaryValidator.ClientPlatform.values()) {
			String platName = plat.name();
			if (clientPublishPayload.has(platName) == true) {
				JSONObject versionJSON = new JSONObject();
				versionJSON.put("version", clientPublishPayload.optString(platName));
				clientPublishPayload.put(platName, versionJSON);
			}
		}
		payload.put("clientPublishPayload", clientPublishPayload);

		HttpPost postReq = new HttpPost(publishUrl);
		postReq.addHeader("Content-Type", "application/json");

		try {
			postReq.setEntity(new StringEntity(payload.toString(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new MobileFabricException("Failed to create publish request", e);
		}

		String response = RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
				"publish/unpublish");
		// The reply is only checked through handlePublishResponse and is not kept, so callers get
		// no publish state back from this call.
		JSONHelper.handlePublishResponse(response);
	}

	/**
	 * Downloads generated API documentation for a published app. It first refuses an existing
	 * output file, then resolves the environment by name, checks the publish state and server
	 * version, and finally posts form parameters to the workspace swagger endpoint and streams the
	 * reply into fileName.
	 */
	public void generateDoc(String authToken, boolean isCloudInstance, AppContext appContext, String appBaseId,
			String appVersion, long accountId, String environmentName, String workspaceApiUrl,
			String fetchEnvironmentsUrl, String tenantAuthUrl, String fileName)
			throws MobileFabricException {
		// Checked before any network call, so a failing request never leaves a file that replaced
		// an existing one.
		FileHelper.verifyFileDoesNotExist(fileName);
		
		JSONObject environment = fetchEnvDetailsFromName(authToken, fetchEnvironmentsUrl, environmentName);

		Map<String, String> envDetails = JSONHelper.extractEnvDetails(environment);
		String envGuid = envDetails.get("guid");
		String adminUrl = envDetails.get("admin_url");

		// The lookup uses appContext's version, while the form and the error text use the
		// appVersion argument. A null result means not published, which validateDocGeneration
		// reports.
		String publishedAppInfo = AuthHelper.getPublishedAppInfo(authToken, tenantAuthUrl, appBaseId, envGuid,
				appContext.getAppVersion());
		
		// Must run before the form is built, because getAuthAppIdFromServiceDoc needs a non-null
		// service document.
		validateDocGeneration(isCloudInstance, appContext.getAppName(), appVersion, environmentName, publishedAppInfo, envDetails);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth_app_id", JSONHelper.getAuthAppIdFromServiceDoc(publishedAppInfo)));
		params.add(new BasicNameValuePair("app_name", appContext.getAppName()));
		params.add(new BasicNameValuePair("version", appVersion));
		params.add(new BasicNameValuePair("auth_url", tenantAuthUrl));
		params.add(new BasicNameValuePair("server_url", adminUrl));
		params.add(new BasicNameValuePair("env_id", envGuid));

		String swaggerGetUrl = workspaceApiUrl + "/swagger";
		HttpPost postReq = new HttpPost(swaggerGetUrl);
		postReq.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// The call is sent as a POST with a form body, plus an override header asking the server
		// to handle it as a GET.
		postReq.addHeader("X-Http-Method-Override", HttpMethod.GET.name());
		try {
			postReq.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8.name()));
		} catch (IOException e) {
			throw new MobileFabricException("Failed to create download request", e);
		}
		// true keeps the caller's fileName instead of any name from the reply's
		// Content-Disposition header. null means no request id is sent.
		downloadFile(postReq, authToken, null, "Download documentation", fileName, true);
	}
	
	/**
	 * The checks run in order: not published, then App Services missing (blank admin_url), then,
	 * for cloud instances only, the server version gate. For example, server_version "7.3"
	 * compares below "8.0" and throws, while "8.1" passes. On-premise instances skip the version
	 * check entirely.
	 */
	public static void validateDocGeneration(boolean isCloudInstance, String appName, String appVersion, String environmentName, String serviceDoc, Map<String, String> envDetails) throws MobileFabricException {
		if (serviceDoc == null) {
			throw new MobileFabricException(
					"App " + appName + " (v" + appVersion + ") is not published to environment "
							+ environmentName);
		}
		
		if (StringUtils.isEmpty(envDetails.get("admin_url"))) {
			throw new MobileFabricException("App Services feature is not enabled on environment " + environmentName);
		}
		
		DefaultArtifactVersion serverVersion = new DefaultArtifactVersion(envDetails.get("server_version"));
		if (isCloudInstance
				&& (serverVersion.compareTo(new DefaultArtifactVersion(MIN_SERVER_VERSION_FOR_SWAGGER_DOC_SUPPORT)) < 0)) {
			throw new MobileFabricException("Environment " + environmentName
					+ " does not support document generation. It is supported on environment version 8.0 or higher.");
		}	
	}

	/**
	 * A synchronous export streams the file in one GET. An asynchronous export asks the server for
	 * a job and follows its links until completion or until timeout seconds have passed.
	 */
	public void exportAppOrService(String authToken, String exportUrl, String fileName, boolean isAsync, int timeout) throws MobileFabricException {
		FileHelper.verifyFileDoesNotExist(fileName);
		if (!isAsync) {
			downloadFile(new HttpGet(exportUrl), authToken, null, "export the app/service", fileName, true);
		} else {
			// The flag is appended with "&", so exportUrl must already carry a query string.
			exportUrl = exportUrl + "&isAsync=true";
			String exportAsyncResponse = RestHelper.getContentOnSuccess(new HttpGet(exportUrl), authToken,
					UUID.randomUUID().toString(), "export of an app/service");
			// The async reply must contain _links.poll and _links.result. On completion the result
			// is written to fileName, because fileName is non-null here.
			pollForCompletion(authToken, timeout, exportAsyncResponse, fileName, "Export app/service");
		}
	}

	/**
	 * Uploads the zip as the multipart part "appZip" with no conflict resolution data. The
	 * server's reply text is returned unparsed.
	 */
	public String importApp(String authToken, String importUrl, String fileName) throws MobileFabricException {
		FileHelper.verifyFileExists(fileName);
		HttpPost postReq = new HttpPost(importUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// Browser-compatible mode writes only the Content-Disposition header for each part. The
		// same mode is used by every multipart upload in this class.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("appZip", new FileBody(new File(fileName)));
		postReq.setEntity(builder.build());
		return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "import of an app");
	}

	/**
	 * Posts the caller's JSON payload to the workspace easappinfo endpoint and returns the raw
	 * reply. Unlike the publish calls, no charset is passed to StringEntity, and the encoding
	 * exception is not attached as a cause.
	 */
	public String getEasApp(String authToken, String workspaceUrl, JSONObject payload) throws MobileFabricException {
		String easAppUrl = workspaceUrl + "/easappinfo";
		HttpPost postReq = new HttpPost(easAppUrl);
		postReq.addHeader("Content-Type", "application/json");

		try {
			postReq.setEntity(new StringEntity(payload.toString()));

		} catch (UnsupportedEncodingException e) {
			throw new MobileFabricException("Failed while creating app request");
		}
		String response = RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
				"eas-appInfo");

		return response;
	}

	/**
	 * Same upload pattern as importApp, but the file goes in the part "profiles" and no resolution
	 * data is sent.
	 */
	public String importServiceConfig(String authToken, String importUrl, String fileName) throws MobileFabricException {
		FileHelper.verifyFileExists(fileName);
		HttpPost postReq = new HttpPost(importUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("profiles", new FileBody(new File(fileName)));
		postReq.setEntity(builder.build());
		return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
				"import of service configuration");
	}

	/**
	 * Multipart import whose reply holds the links for polling. The global override policy is
	 * always sent as resolutionData.
	 */
	public String importAppAsync(String authToken, String importUrl, String appName, String version, String fileName,
			boolean importAsNew) throws MobileFabricException {
		FileHelper.verifyFileExists(fileName);
		HttpPost postReq = new HttpPost(importUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

		// appName decides the field: with importAsNew it goes as newAppName, otherwise as appName.
		// For example, appName "Shop" with importAsNew false and version null sends only appName,
		// resolutionData and appZip.
		if (appName != null && importAsNew) {
			builder.addTextBody("newAppName", appName);
		} else if (appName != null) {
			builder.addTextBody("appName", appName);
		}

		// A version is sent only alongside a name, so a version with a null appName is dropped.
		if (appName != null && version != null) {
			builder.addTextBody("version", version);
		}

		builder.addTextBody("resolutionData", getGlobalOverridePolicy().toString());
		builder.addPart("appZip", new FileBody(new File(fileName)));
		postReq.setEntity(builder.build());
		return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
				"asynchronous import of an app");
	}

	/**
	 * Makes one GET and returns the body without waiting. Any delay between polls is the caller's
	 * job.
	 */
	public String pollFor(String authToken, String pollUrl, String taskName) throws MobileFabricException {
		HttpGet getReq = new HttpGet(pollUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, UUID.randomUUID().toString(), "polling " + taskName);
	}

	/**
	 * With a fileName, the result is streamed to disk and the file name is returned. Otherwise the
	 * result body text is returned. getReq is used only on the text path.
	 */
	public String getResult(String authToken, String resultUrl, String taskName, String fileName) throws MobileFabricException {
		HttpGet getReq = new HttpGet(resultUrl);
		return ((fileName != null) ? downloadFile(new HttpGet(resultUrl), authToken, null, "export the app/service", fileName, true)
								: RestHelper.getContentOnSuccess(getReq, authToken, UUID.randomUUID().toString(), "Getting result of " + taskName));
	}

	/**
	 * Sends the same override policy as getGlobalOverridePolicy, written here as literal JSON
	 * text, with the zip in the part "serviceZip".
	 */
	public String importService(String authToken, String importUrl, String fileName) throws MobileFabricException {
		FileHelper.verifyFileExists(fileName);
		String conflictResolution = "{ \"policyScope\" : \"global\", \"policyInfo\" : \"override\" }";
		HttpPost postReq = new HttpPost(importUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("serviceZip", new FileBody(new File(fileName)));
		builder.addTextBody("resolutionData", conflictResolution);
		postReq.setEntity(builder.build());
		return RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "import of a service");
	}

	/**
	 * Fetches the full app list and lets JSONHelper pick the entry matching appContext. A null
	 * result becomes an exception naming the version and the app.
	 */
	public String getAppIdFromAppContext(String authToken, String fetchAppsUrl, AppContext appContext) throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchAppsUrl);
		String appsList = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the list of apps");
		String appId = JSONHelper.getAppIdFromAppList(appsList, appContext);
		if (appId == null) {
			throw new MobileFabricException(
					"Failed to find version " + appContext.getAppVersion() + " of the app: " + appContext.getAppName());
		}
		return appId;
	}

	/**
	 * Same list fetch as getAppIdFromAppContext, but JSONHelper returns the app's sub type instead
	 * of its id. A missing match throws with the same message.
	 */
	public String getAppSubTypeFromAppContext(String authToken, String fetchAppsUrl, AppContext appContext)
			throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchAppsUrl);
		String appsList = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the list of apps");
		String appSubType = JSONHelper.getAppSubTypeFromAppList(appsList, appContext);
		if (appSubType == null) {
			throw new MobileFabricException(
					"Failed to find version " + appContext.getAppVersion() + " of the app: " + appContext.getAppName());
		}
		return appSubType;
	}

	/**
	 * Returns JSONHelper's array as is; its layout is defined there. A null array throws the same
	 * "failed to find version" error.
	 */
	public String[] getAppIdAndBaseIdFromAppList(String authToken, String fetchAppsUrl, AppContext appContext)
			throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchAppsUrl);
		String appList = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the list of apps");
		String[] appIdInfoArray = JSONHelper.getAppIdAndBaseIdFromAppList(appList, appContext);
		if (appIdInfoArray == null) {
			throw new MobileFabricException(
					"Failed to find version " + appContext.getAppVersion() + " of the app: " + appContext.getAppName());
		}
		return appIdInfoArray;
	}

	/**
	 * Matches on app name only, with no version, because a base id is shared across versions.
	 */
	public String getAppBaseIdFromAppName(String authToken, String fetchAppsUrl, String appName) throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchAppsUrl);
		String appsList = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the list of apps");
		String appBaseId = JSONHelper.getAppBaseIdFromAppList(appsList, appName);
		if (appBaseId == null) {
			throw new MobileFabricException("Failed to find the base id for the app: " + appName);
		}
		return appBaseId;
	}

	/**
	 * Only serviceVersion is matched against the list from fetchServiceVersionsUrl. serviceName
	 * serves only the error message, so the URL must already point at the right service.
	 */
	public String getServiceIdFromNameAndVersion(String authToken, String fetchServiceVersionsUrl, String serviceName,
			String serviceVersion) throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchServiceVersionsUrl);
		String servicesList = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the versions of service");
		String serviceId = JSONHelper.getServiceIdFromServiceList(servicesList, serviceVersion);
		if (serviceId == null) {
			throw new MobileFabricException(
					"Failed to find the service " + serviceName + ", version " + serviceVersion);
		}
		return serviceId;
	}

	/**
	 * getString throws a JSONException if the chosen environment has no environment_guid.
	 */
	public String fetchEnvIdFromName(String authToken, String fetchEnvUrl, String envName) throws MobileFabricException {
		return fetchEnvDetailsFromName(authToken, fetchEnvUrl, envName).getString("environment_guid");
	}

	/**
	 * Returns the raw environment list JSON. The lookups by name, guid and feature type all start
	 * from this one call.
	 */
	public String fetchEnvDetails(String authToken, String fetchEnvUrl) throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchEnvUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the list of environments");
	}

	/**
	 * Resolves a name against the full list. Each call refetches the list, and nothing is cached.
	 */
	public JSONObject fetchEnvDetailsFromName(String authToken, String fetchEnvUrl, String envName) throws MobileFabricException {
		String environmentList = fetchEnvDetails(authToken, fetchEnvUrl);
		return JSONHelper.getEnvironmentFromEnvironmentList(environmentList, envName);
	}

	/**
	 * Returns a message instead of throwing when the version is not published, so callers can
	 * print the result either way.
	 */
	public String setDefaultVersionOfApp(String authToken, String authUrl, String environmentId, String appBaseId,
			AppContext appContext) throws MobileFabricException {
		String publishedAppInfo = AuthHelper.getPublishedAppInfo(authToken, authUrl, appBaseId, environmentId,
				appContext.getAppVersion());
		if (publishedAppInfo == null) {
			return "Version " + appContext.getAppVersion() + " cannot be set as default as it is not published";
		}
		String authAppId = JSONHelper.getAuthAppIdFromServiceDoc(publishedAppInfo);
		return AuthHelper.setDefaultVersionOfApp(authToken, authUrl, authAppId, appContext.getAppVersion());
	}

	/**
	 * stepDetails is passed through so that pollForPublish can log whatever JSONHelper records in
	 * it. A missing publish record short-circuits to PUBLISH_STATUS_NOT_PUBLISHED without calling
	 * JSONHelper.
	 */
	public String queryPublishUnpublishStatusOfApp(String authToken, String authUrl, String environmentId,
			String appBaseId, AppContext appContext, List<String> stepDetails, boolean isEAS) throws MobileFabricException {
		String publishedAppInfo = AuthHelper.getPublishedAppInfo(authToken, authUrl, appBaseId, environmentId,
				appContext.getAppVersion());
		if (publishedAppInfo == null) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}
		return JSONHelper.queryPublishUnpublishStatusOfApp(publishedAppInfo, stepDetails, isEAS);
	}

	/**
	 * Looks up every published version of the base app. The summary format comes from JSONHelper.
	 */
	public String queryPublishStatusOfAllVersionsOfApp(String authToken, String authUrl, String environmentId,
			String appBaseId) throws MobileFabricException {
		String publishedAppInfo = AuthHelper.getPublishedAppInfoForAllVersions(authToken, authUrl, appBaseId,
				environmentId);
		if (publishedAppInfo == null) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}
		return JSONHelper.getPublishSummaryOfAllVersionsOfApp(publishedAppInfo);
	}

	/**
	 * Uses the record for all versions, so JSONHelper can judge the version in question against
	 * the others.
	 */
	public String checkIfAppVersionCanBeUnpublished(String authToken, String authUrl, String environmentId,
			String appBaseId, String appVersion) throws MobileFabricException {
		String publishedAppInfo = AuthHelper.getPublishedAppInfoForAllVersions(authToken, authUrl, appBaseId,
				environmentId);
		if (publishedAppInfo == null) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}
		return JSONHelper.checkIfAppVersionCanBeUnpublished(publishedAppInfo, appVersion);
	}

	/**
	 * Compares against the sentinel string from getPublishedBinariesResponse rather than null, and
	 * only parses real JSON replies.
	 */
	public String validateBinaryUnpublish(String authToken, String authUrl, String environmentId, String appBaseId,
			String clientBinaryMeta) throws MobileFabricException {
		String publishedBinariesResponse = getPublishedBinariesResponse(authToken, authUrl, environmentId, appBaseId);
		if (PUBLISH_STATUS_NOT_PUBLISHED.equals(publishedBinariesResponse)) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}
		return JSONHelper.checkIfBinariesCanBeUnpublished(publishedBinariesResponse, clientBinaryMeta);
	}

	/**
	 * Returns PUBLISH_STATUS_NOT_PUBLISHED in place of JSON when the app has no publish record or
	 * no metadata URL. Callers must therefore compare the result with equals before parsing it.
	 */
	public String getPublishedBinariesResponse(String authToken, String authUrl, String environmentId, String appBaseId) throws MobileFabricException {
		String publishedAppInfo = AuthHelper.getPublishedAppInfoForAllVersions(authToken, authUrl, appBaseId,
				environmentId);
		if (publishedAppInfo == null) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}

		// Only the first entry of "content" is read. getJSONObject(0) throws on an empty array.
		JSONObject appInfo = new JSONObject(publishedAppInfo).getJSONArray("content").getJSONObject(0);
		// publish_meta is a JSON string nested inside a field, so it is parsed a second time.
		// optString yields "" when metadataUrl is absent, which the blank check below catches.
		String metadataUrl = new JSONObject(appInfo.getString("publish_meta")).optString("metadataUrl");
		if (StringUtils.isBlank(metadataUrl)) {
			return PUBLISH_STATUS_NOT_PUBLISHED;
		}

		// "%20" is an encoded space, so the filter reads "System_FabricAppId eq <baseId>".
		// appBaseId itself is appended without encoding.
		String url = metadataUrl + "?getAllVersions=true&$filter=System_FabricAppId%20eq%20" + appBaseId;
		HttpGet getReq = new HttpGet(url);
		String publishedBinariesResponse = RestHelper.getContentOnSuccess(getReq, authToken, null,
				"fetch published binaries info");
		
		return publishedBinariesResponse;
	}

	/**
	 * Passes null compositePublishInfo, so the composite wait never runs and only the plain status
	 * poll happens.
	 */
	public void pollForPublishCompletion(String authToken, String authUrl, String environmentId, String appId,
			AppContext appContext, String expectedStatus, String errorMessage, boolean isEAS, boolean verbose) throws MobileFabricException {
		pollForPublishCompletion(authToken, authUrl, environmentId, appId, appContext, expectedStatus, errorMessage, isEAS, verbose, null);
	}
	
	/* 
	 * On a new server (async publish), polls the publish result until the app currently being published
	 * is reported as published, then polls the app until its publish status has been updated accordingly.
	 * Otherwise directly polls the app until its publish status has been updated.
	 */
	public void pollForPublishCompletion(String authToken, String authUrl, String environmentId, String appId,
			AppContext appContext, String expectedStatus, String errorMessage, boolean isEAS, boolean verbose, 
			CompositePublishInfo compositePublishInfo) throws MobileFabricException {

		// Stays false when no CompositePublishInfo is given. That makes the null case safe to
		// dereference below, because the branch is skipped.
		boolean isNewServer = false;
		if(compositePublishInfo != null){
			isNewServer = compositePublishInfo.isNewServer();
		}

		//poll until the app currently being published is reported as published
		if(!isEAS && !errorMessage.contains("unpublish") && isNewServer){
			// The linked-apps reply is used only to turn a failing child app id into a name for
			// the error message.
			String linkUrl = compositePublishInfo.getWorkspaceApiUrl() + "/" + appId + "/link";
			HttpGet getReq = new HttpGet(linkUrl);
			String linkAppsResponse = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the linked apps");
			JSONObject linkAppsObj = new JSONObject(linkAppsResponse);


			// Taken from the reply that appPublishUnpublish stored, so that call must have run on
			// the same compositePublishInfo.
			String url = compositePublishInfo.getPublishStatus().getJSONObject("_links").getJSONObject("result").getString("href");
			JSONObject resultResponse = null;
			String response = "";
			// Retries every 2 seconds until the result URL returns parseable JSON. Only
			// JSONException is retried: an HTTP failure from getResponseFromUrl ends the loop by
			// throwing. There is no attempt limit.
			while(resultResponse == null){
				try{
					response = getResponseFromUrl(url, authToken);
					resultResponse = new JSONObject(response);
				}catch(JSONException ex){
					Long pollFrequency = 2000L;
					try {
						Thread.sleep(pollFrequency);
					} catch (InterruptedException e) {
						//ignore error
					}
				}
			}

			// optString gives "" when currentAppId is absent. With an empty publishedAppList,
			// publishedAppId is also "", so the two are equal and the wait loop below is skipped.
			String currentAppId = resultResponse.optString("currentAppId");
			String publishedAppId = "";
			// Only the first entry of publishedAppList is compared with the current id.
			if(resultResponse.getJSONArray("publishedAppList").length() > 0){
				publishedAppId = resultResponse.getJSONArray("publishedAppList").getString(0);
			}

			// Each round runs a full pollForPublish on the parent app and only logs its failure,
			// then rereads the result. The loop ends once the first published id equals the id
			// currently being published.
			while (!currentAppId.equals(publishedAppId)) {
				try {
					pollForPublish(authToken, authUrl, environmentId, appId, appContext, expectedStatus, errorMessage, isEAS, verbose);
				} catch (MobileFabricException e) {
					ConsoleLogger.log(e.getMessage());
				}
				getReq = new HttpGet(url);
				response = RestHelper.getContentOnSuccess(getReq, authToken, null,"fetch the id which is getting published");
				resultResponse = new JSONObject(response);
				// getString here, unlike optString above, so a result without currentAppId now
				// throws instead of ending the loop.
				currentAppId = resultResponse.getString("currentAppId");
				if(resultResponse.getJSONArray("publishedAppList").length() > 0){
					publishedAppId = resultResponse.getJSONArray("publishedAppList").getString(0);
				}
				// Matches "failed" anywhere in the message. The child app name stays empty if the
				// id is not among childApps, and the error still names the id.
				if(resultResponse.optString("message").contains(FAILED_STATUS)){
					String appNameFailedForPublish = new String();
					JSONArray childAppsArray = linkAppsObj.getJSONArray("childApps");
					for(int i = 0;i<childAppsArray.length();i++){
						if(currentAppId.equals(childAppsArray.getJSONObject(i).getString("id"))){
							appNameFailedForPublish = childAppsArray.getJSONObject(i).getString("name");
							break;
						}
					}
					throw new MobileFabricException("Publish failed for " + appNameFailedForPublish + " with app id \"" + currentAppId + "\".");
				}
			}
		}
		
		//now poll until the app reaches the expected status
		try{
			pollForPublish(authToken, authUrl, environmentId, appId, appContext, expectedStatus, errorMessage, isEAS, verbose);
		}
		catch(MobileFabricException e){
			String errorMsg = e.getMessage();
			// An unpublish keeps the original message. A publish error is rewritten to name the
			// app and id, followed by the caller's errorMessage. In both cases the original
			// exception is not attached as the cause.
			if(!errorMessage.contains("unpublish"))
				errorMsg = "Publish failed for " + appContext.getAppName() + " with app id \"" + appId + "\". " + errorMessage;
			throw new MobileFabricException(errorMsg);
		}
	
	}
	
	/*
	 * polls the server while the publish status is in progress
	 * status and step details are logged on failure, or on success when verbose is set
	 */
	public void pollForPublish(String authToken, String authUrl, String environmentId, String appId,
			AppContext appContext, String expectedStatus, String errorMessage, boolean isEAS, boolean verbose) throws MobileFabricException {
		// The sleep comes before every query, including the first, so even an already-finished
		// publish takes at least 5 seconds here.
		Long pollFrequency = 5000L;
		List<String> stepDetails = new ArrayList<String>();
		// Starting at IN_PROGRESS guarantees at least one query. The loop then runs until any
		// other status comes back, with no time limit.
		String status = PUBLISH_STATUS_IN_PROGRESS;
		while (PUBLISH_STATUS_IN_PROGRESS.equals(status)) {
			try {
				Thread.sleep(pollFrequency);
			} catch (InterruptedException e) {
				//ignore error
			}
			status = queryPublishUnpublishStatusOfApp(authToken, authUrl, environmentId, appId, appContext, stepDetails, isEAS);
		}
		// expectedStatus may hold two accepted values separated by "/". For example, "X/Y" passes
		// when the final status is X or Y, while "X" alone requires exactly X. Any part after a
		// second slash is ignored.
		String[] expStatusArray = expectedStatus.split("/");
		boolean failure;
		if(expStatusArray.length == 1){
			failure = !expStatusArray[0].equals(status);
		}else{
			failure = !expStatusArray[0].equals(status) && !expStatusArray[1].equals(status);
		}
		// Step details are always logged on failure, but on success only when verbose is set.
		if (failure) {
			ConsoleLogger.log("Status - " + status);
			for (String stepDetail : stepDetails) {
				ConsoleLogger.log("  " + stepDetail);
			}
			throw new MobileFabricException(errorMessage);
		} else if(verbose){
			ConsoleLogger.log("Status - " + status);
			for (String stepDetail : stepDetails) {
				ConsoleLogger.log("  " + stepDetail);
			}
		}
	}
	
	/**
	 * Sends a smaller payload than publish (environment, account and auth service only) and checks
	 * the reply with the same publish response handler.
	 */
	public void cancelPublishUnpublishOfApp(String authToken, String url, String envGuid, String accountGuid,
			String authSvcUrl) throws MobileFabricException {

		JSONObject payload = new JSONObject();
		payload.put("env_guid", envGuid);
		payload.put("account_guid", accountGuid);
		payload.put("authService_url", authSvcUrl);

		HttpPost postReq = new HttpPost(url);
		postReq.addHeader("Content-Type", "application/json");

		try {
			postReq.setEntity(new StringEntity(payload.toString()));
		} catch (Exception e) {
			throw new MobileFabricException("Failed to create publish cancel request", e);
		}

		String response = RestHelper.getContentOnSuccess(postReq, authToken, 
				UUID.randomUUID().toString(), "cancel publish");
		JSONHelper.handlePublishResponse(response);
	}

	/**
	 * Reads the poll and result links from the async reply, then polls until the status is
	 * completed, which returns getResult, or failed, which fetches the result body as error
	 * detail. A reply without a status, or with any other value, just polls again. Polls are
	 * issued back to back, and the timeout is checked only between them.
	 */
	public String pollForCompletion(String authToken, int timeout, String asyncResponse, String fileName, String taskName)
			throws MobileFabricException {
		JSONObject asyncResponseJSON = new JSONObject(asyncResponse);
		String pollUrl = asyncResponseJSON.getJSONObject("_links").getJSONObject("poll").getString("href");
		String resultUrl = asyncResponseJSON.getJSONObject("_links").getJSONObject("result").getString("href");
		long initTime = System.currentTimeMillis();
		// For example, a timeout of 120 gives 120000 ms. A zero or negative timeout skips the loop
		// and throws the timeout error at once.
		long timeoutMillis = timeout * MILLIS;
		long timeDiff = System.currentTimeMillis() - initTime;
		while (timeDiff < timeoutMillis) {
			String response = pollFor(authToken, pollUrl, taskName);
			JSONObject jsonResponse = new JSONObject(response);
			if (jsonResponse.has("status")) {
				if (COMPLETED_STATUS.equals(jsonResponse.getString("status"))) {
					return getResult(authToken, resultUrl, taskName, fileName);
				} else if (FAILED_STATUS.equals(jsonResponse.getString("status"))) {
					// The result URL is fetched through pollFor only to get its text for the error
					// message.
					response = pollFor(authToken, resultUrl, taskName);
					throw new MobileFabricException(taskName + " failed: " + response);
				}
			}
			timeDiff = System.currentTimeMillis() - initTime;
		}
		throw new MobileFabricException("Timeout on executing " + taskName);
	}

	/**
	 * Starts a diagnostics run and then downloads its archive. Both calls carry the same request
	 * id, and the run id from the first reply forms the download path.
	 */
	public void getDiagnostics(String authToken, String accountsUrl, String fileName) throws MobileFabricException {
		FileHelper.verifyFileDoesNotExist(fileName);
		String requestId = UUID.randomUUID().toString();
		HttpPost postReq = new HttpPost(accountsUrl + "/collectDiagnostics");
		String runIdJson = RestHelper.getContentOnSuccess(postReq, authToken, requestId, "collect diagnostics");
		String runId = JSONHelper.getRunId(runIdJson);
		String downloadUrl = accountsUrl + "/downloadDiagnostics/" + runId;
		downloadFile(new HttpGet(downloadUrl), authToken, requestId, "download diagnostics", fileName, true);
	}

	/**
	 * Appends the fixed license path to the tenant URL and maps the reply into a LicenseInfo.
	 */
	public LicenseInfo getLicense(String authToken, String authAccountTenantUrl) throws MobileFabricException {
		String requestId = UUID.randomUUID().toString();
		HttpGet getReq = new HttpGet(authAccountTenantUrl + "/api/v1/license");
		String licenseJson = RestHelper.getContentOnSuccess(getReq, authToken, requestId, "license");
		return JSONHelper.getLicenseInfo(licenseJson);
	}

	/**
	 * Fetches app information without child app documents.
	 */
	public AppInfo getAppInfo(String authToken, String authUrl, String tenantUrl, String environmentId, String baseId,
			String appVersion) throws MobileFabricException {
		return getAppInfo(authToken, authUrl, tenantUrl, environmentId, baseId, appVersion, false);
	}

	/**
	 * Fetches the app key, secret and service URL by base id, environment and version, then
	 * immediately uses them to fetch the service document. A 404 from either call becomes the same
	 * "not published" message, and other failures are rethrown unchanged. The query values are not
	 * URL-encoded.
	 */
	public AppInfo getAppInfo(String authToken, String authUrl, String tenantUrl, String environmentId, String baseId,
			String appVersion, boolean includeChildApps) throws MobileFabricException {
		String url = authUrl + "/api/v1/apps?baseid=" + baseId + "&envguid=" + environmentId + "&version=" + appVersion;
		HttpGet getReq = new HttpGet(url);
		String responseBody = null;
		AppInfo appInfo = null;
		try {
			responseBody = RestHelper.getContentOnSuccess(getReq, authToken, null,
					"Fetch App key, App Secret and Service URL of app");
			appInfo = JSONHelper.getAppInfo(responseBody);
			// Optional.ofNullable lets a null tenantUrl simply omit the public_url parameter.
			appInfo.setServiceDoc(getServiceDocument(authToken, appInfo.getServiceUrl(), Optional.ofNullable(tenantUrl),
					appInfo.getAppKey(), appInfo.getAppSecret(), appVersion, includeChildApps));
			return appInfo;
		} catch (MobileFabricException e) {
			if (e.getStatus() == 404) {
				throw new MobileFabricException(
						"Unable to fetch App key, App Secret, Service URL and Service Document as app is not published to the specified environment");
			}
			throw e;
		}
	}

	public String getObjectServiceVerbsResponse(String authToken, String appUrl) throws MobileFabricException {
		// The OData-style query asks for the object verbs to be expanded. The raw reply is
		// returned without parsing.
		String objectSVCUrl = appUrl + "/objectsvcs?$select=objects/verbs&$expand=objects/verbs";
		HttpGet getReq = new HttpGet(objectSVCUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Get object services verbs information");
	}

	/**
	 * The compositeSvcDoc flag is always sent, while public_url is added only when a tenant URL is
	 * present. The app key, secret and version go in headers. The reply is re-serialized with
	 * 4-space indentation, so a body that is not a JSON object throws.
	 */
	public String getServiceDocument(String authToken, String serviceUrl, Optional<String> tenantUrl, String appKey,
			String appSecret, String appVersion, boolean includeChildApps) throws MobileFabricException {
		int indentFactor = 4;
		StringBuilder urlBuilder = new StringBuilder(serviceUrl);
		urlBuilder.append("?compositeSvcDoc=" + includeChildApps);
		tenantUrl.ifPresent(url -> urlBuilder.append("&public_url=").append(url));
		HttpGet serviceDocGet = new HttpGet(urlBuilder.toString());
		serviceDocGet.addHeader("X-Voltmx-App-Key", appKey);
		serviceDocGet.addHeader("X-Voltmx-App-Secret", appSecret);
		serviceDocGet.addHeader("X-Voltmx-App-Version", appVersion);
		String responseBody = null;
		try {
			responseBody = RestHelper.getContentOnSuccess(serviceDocGet, authToken, null,
					"Fetch service document of app");
			return new JSONObject(responseBody).toString(indentFactor);
		} catch (MobileFabricException e) {
			if (e.getStatus() == 404) {
				throw new MobileFabricException(
						"Unable to fetch Service Document as app is not published to the specified environment");
			}
			throw e;
		}
	}

	/**
	 * Looks the app up by name with version "1.0". If it is missing, the method creates an empty
	 * app of type mbaasapp and sub type analyticsapp and returns the new id. If the app exists
	 * with sub type analyticsapp, its id at index 0 is returned. Any other sub type is a name
	 * clash and throws.
	 */
	public String createEmptyAnalyticsAppIfNotExists(String workspaceAppUrl, String authToken, String appName)
			throws MobileFabricException {
		String[] appIdAndSubType = getAppIdAndSubType(workspaceAppUrl, authToken,
				new AppContext(appName, "1.0"));
		if (appIdAndSubType == null) {
			// app does not exist, create analytics app
			HttpPost postReq = new HttpPost(workspaceAppUrl);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addTextBody("type", "mbaasapp");
			builder.addTextBody("subType", "analyticsapp");
			builder.addTextBody("name", appName);
			postReq.setEntity(builder.build());
			String createResponse = RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(),
					"Create an analytics app");
			return new JSONObject(createResponse).getString("id");
		} else if (appIdAndSubType[1].equalsIgnoreCase("analyticsapp")) {
			return appIdAndSubType[0];
		} else {
			throw new MobileFabricException(
					"App name is already in use with another app of different type. Use different app name and try again.");
		}
	}

	/**
	 * Both the emm and server base URLs must be present, and every feature entry named either of
	 * them (ignoring case) must be "provisioned". Features with other names are ignored. Returns
	 * the environment guid, the emm URL and the server URL, in that order.
	 */
	public String[] checkEnvironmentHasAnalyticsWrappingFeatures(String authToken, String fetchEnvUrl, String envName)
			throws MobileFabricException {
		String emm = "emm";
		String server = "server";
		JSONObject envDetails = fetchEnvDetailsFromName(authToken, fetchEnvUrl, envName);
		JSONObject featureBaseUrls = envDetails.getJSONObject("base_urls");
		if (featureBaseUrls.has(emm) && featureBaseUrls.has(server)) {
			JSONArray featuresInfo = envDetails.getJSONArray("features");
			for (int i = 0; i < featuresInfo.length(); i++) {
				JSONObject featuresObj = featuresInfo.getJSONObject(i);
				if ((featuresObj.getString("name").equalsIgnoreCase(emm)
						|| featuresObj.getString("name").equalsIgnoreCase(server))
						&& !featuresObj.getString("status").equalsIgnoreCase("provisioned")) {
					throw new MobileFabricException(
							"Either App Services or Management Services is not in provisioned state for cloud ["
									+ envName + "]. Please check the cloud environment.");
				}
			}
			return new String[] { envDetails.getString("environment_guid"), featureBaseUrls.getString(emm),
					featureBaseUrls.getString(server) };
		} else {
			throw new MobileFabricException("Cloud name [" + envName
					+ "] does not have either App Services or Management Services configured.");
		}
	}

	/**
	 * The platform filter goes in the URL, while picking the version from the returned list is
	 * left to JSONHelper.
	 */
	public JSONObject getClientBinaryContentInfoForGivenVersionAndPlatform(String authToken, String workspaceUrl,
			String appId, String platform, String binaryVersion) throws MobileFabricException {
		String appAssestInfoUrl = workspaceUrl + "/apps/" + appId + "/clientbins?platform=" + platform;
		HttpGet getReq = new HttpGet(appAssestInfoUrl);
		String appAssetInfo = RestHelper.getContentOnSuccess(getReq, authToken, null, "App assets info");
		return JSONHelper.getClientBinaryContentInfoForGivenVersion(appAssetInfo, binaryVersion);
	}

	/**
	 * A successful HTTP reply is not enough: the body's statusCode must be 0. Any other value
	 * throws the server's errorMessage, or a default text when none is given.
	 */
	public void wrapClientBinary(String authToken, String uploadAppAssetsUrl, HttpEntity payload)
			throws MobileFabricException {
		HttpPost postReq = new HttpPost(uploadAppAssetsUrl);
		postReq.addHeader("Accept-Language", "multipart/form-data");
		postReq.setEntity(payload);
		String wrapResponse = RestHelper.getContentOnSuccess(postReq, authToken, null, "Wrap client binary");
		JSONObject wrapResponseJson = new JSONObject(wrapResponse);
		int responseCode = wrapResponseJson.getInt("statusCode");
		int success = 0;
		if (success != responseCode) {
			String errorMessage = wrapResponseJson.has("errorMessage") ? wrapResponseJson.getString("errorMessage")
					: "Analytics wrapping could not be initiated for the client binary.";
			throw new MobileFabricException(errorMessage);
		}
	}

	public boolean isWrapJobSuccess(String authToken, String fetchWrapJobStatusUrl) throws MobileFabricException {
		HttpGet getReq = new HttpGet(fetchWrapJobStatusUrl);
		/*
		 * the response carries "appWrappingStatus": "Success" means done, "Failed" raises an error
		 * with "errorMessage", any other value means the job is not successful yet
		 */
		String wrapStatusResponse = RestHelper.getContentOnSuccess(getReq, authToken, null, "Get wrap status");
		JSONObject wrapStatusJson = new JSONObject(wrapStatusResponse);
		// A missing status field is an error, not "not finished yet".
		if (!wrapStatusJson.has("appWrappingStatus")) {
			throw new MobileFabricException("Analytics wrapping status could not be obtained.");
		}
		String wrapStatus = wrapStatusJson.getString("appWrappingStatus");
		if ("Failed".equalsIgnoreCase(wrapStatus)) {
			throw new MobileFabricException(
					"Analytics wrapping failed due to reason - " + wrapStatusJson.getString("errorMessage"));
		}
		// Compared ignoring case, so "SUCCESS" also counts as done.
		return "Success".equalsIgnoreCase(wrapStatus);
	}

	/**
	 * Passes false, so a file name from the reply's Content-Disposition header replaces fileName.
	 * The returned name is the file actually written.
	 */
	public String downloadAnalyticsBinary(String authToken, String downloadWrappedBinaryUrl, String fileName)
			throws MobileFabricException {
		FileHelper.verifyFileDoesNotExist(fileName);
		return downloadFile(new HttpGet(downloadWrappedBinaryUrl), authToken, null, "Download wrapped binary",
				fileName, false);
	}

	/**
	 * The download URL is the binary's artifacts URL with a "download" segment joined on.
	 */
	public String downloadClientBinaryVersionForGivenPlatfrom(JSONObject clientBinaryInfo, String authToken,
			String fileName) throws MobileFabricException {
		String artifactsUrl = JSONHelper.getClientBinaryArtifactsUrlForGivenPlatformAndVersion(clientBinaryInfo);
		return downloadAnalyticsBinary(authToken, HttpHelper.joinUrl(artifactsUrl, "download"), fileName);
	}

	/**
	 * The file goes in the part "content", and its platform, version and description go as one
	 * JSON text part, "clientArtifactsInfo". The reply is not kept.
	 */
	public void uploadClientBinary(String authToken, String uploadBinaryUrl, String fileName, String platform,
			String version, String description) throws MobileFabricException {
		HttpPost postReq = new HttpPost(uploadBinaryUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("content", new FileBody(new File(fileName)));
		JSONObject json = new JSONObject().put("platform", platform).put("version", version).put("description", description);
		builder.addTextBody("clientArtifactsInfo", json.toString());
		postReq.setEntity(builder.build());
		RestHelper.getContentOnSuccess(postReq, authToken, null, "Upload app client binary");
	}
	
	/**
	 * Adds optional screenshots and an app icon as extra file parts next to the binary. All
	 * metadata is sent as one JSON text part.
	 */
	public void uploadNativeClientBinary(String authToken, String uploadBinaryUrl, ClientBinaryInfo clientBinaryInfo) throws MobileFabricException {
		HttpPost postReq = new HttpPost(uploadBinaryUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("content", new FileBody(new File(clientBinaryInfo.getFilePath())));
		
		if (null != clientBinaryInfo.getScreenshots()) {
			int i = 1;
			for (String screenshot : clientBinaryInfo.getScreenshots()) {
				// Post-increment numbers the parts from 1, so three screenshots become scrn1,
				// scrn2 and scrn3.
				builder.addPart("scrn" + i++, new FileBody(new File(screenshot)));
			}
		}
		if (null != clientBinaryInfo.getAppIcon()) {
			builder.addPart("appIcon", new FileBody(new File(clientBinaryInfo.getAppIcon())));
		}
		
		// org.json drops a key when put is given a null value, so metadata fields that are null
		// are simply left out of clientArtifactsInfo.
		JSONObject json = new JSONObject()
				.put("platform", clientBinaryInfo.getPlatform())
				.put("version", clientBinaryInfo.getVersion())
				.put("description", clientBinaryInfo.getDescription())
				.put("displayName", clientBinaryInfo.getDisplayName())
				.put("bundleIdentifier", clientBinaryInfo.getBundleIdentifier())
				.put("channels", clientBinaryInfo.getChannels())
				.put("upgradable", clientBinaryInfo.isUpgradable());

		builder.addTextBody("clientArtifactsInfo", json.toString());
		postReq.setEntity(builder.build());
		RestHelper.getContentOnSuccess(postReq, authToken, null, "Upload app client binary");
	}
	
	/**
	 * Unlike the native upload, metadata goes as separate text parts. displayName and channels are
	 * added only when non-null.
	 */
	public void uploadWebClientBinary(String authToken, String uploadBinaryUrl, ClientBinaryInfo clientBinaryInfo) throws MobileFabricException {
		HttpPost postReq = new HttpPost(uploadBinaryUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("content", new FileBody(new File(clientBinaryInfo.getFilePath())));
		
		builder.addTextBody("platform", clientBinaryInfo.getPlatform());
		builder.addTextBody("version", clientBinaryInfo.getVersion());
		builder.addTextBody("description", clientBinaryInfo.getDescription());
		if (null != clientBinaryInfo.getDisplayName()) {
			builder.addTextBody("displayName", clientBinaryInfo.getDisplayName());
		}
		
		if (null != clientBinaryInfo.getChannels()) {
			builder.addTextBody("channels", clientBinaryInfo.getChannels());
		}
		
		postReq.setEntity(builder.build());
		RestHelper.getContentOnSuccess(postReq, authToken, null, "Upload app client binary");
	}

	public void deleteWrappedBinary(String deleteWrappedBinaryUrl, String authToken) throws MobileFabricException {
		HttpDelete deleteReq = new HttpDelete(deleteWrappedBinaryUrl);
		RestHelper.getContentOnSuccess(deleteReq, authToken, null, "Delete binary");
	}

	/**
	 * Returns JSONHelper's result directly. createEmptyAnalyticsAppIfNotExists treats a null
	 * result as "app does not exist".
	 */
	public String[] getAppIdAndSubType(String workspaceAppUrl, String authToken, AppContext appContext)
			throws MobileFabricException {
		HttpGet getReq = new HttpGet(workspaceAppUrl);
		String appsList = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch the list of apps");
		return JSONHelper.getAppIdAndSubTypeFromAppList(appsList, appContext);
	}

	public String getAccountsInfo(String authToken, String accountInfoUrl) throws MobileFabricException {
		HttpGet getReq = new HttpGet(accountInfoUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Get Account Info");
	}

	/**
	 * optString returns "" when the reply has no dev_portal_base_url, so callers get an empty
	 * string instead of an exception.
	 */
	public String getDevportalBaseUrlFromAccounts(String accountsBaseUrl, String authToken) throws MobileFabricException {
		HttpGet getReq = new HttpGet(accountsBaseUrl + "/whoami");
		String response = RestHelper.getContentOnSuccess(getReq, authToken, null, "Who Am I");
		JSONObject responseAsJSON;
		responseAsJSON = new JSONObject(response);
		return responseAsJSON.optString("dev_portal_base_url");
	}
	
	/**
	 * Only HTTP 200 counts as success; any other code throws with the reply body in the message.
	 * When preferUserGivenFileName is false, a usable name from Content-Disposition replaces
	 * fileName. The name actually written is returned, and the response is closed in every case.
	 */
	public static String downloadFile(HttpRequestBase request, String authToken, String requestId,
			String callDescription, String fileName, boolean preferUserGivenFileName) throws MobileFabricException {
		CloseableHttpResponse httpResponse = null;
		try {
			httpResponse = RestHelper.getResponse(request, authToken, requestId);
			int statusCode = RestHelper.getStatus(httpResponse);
			if (statusCode != 200) {
				throw new MobileFabricException("Failed to " + callDescription + ". GET on" + request.getURI() + " failed with "
						+ statusCode + ". Details - " + RestHelper.getContent(httpResponse));
			}
			if (!preferUserGivenFileName) {
				// attachmentFileName keeps only the last path segment, so a header name like
				// "a/b/report.zip" is saved as "report.zip". A missing or unusable name keeps the
				// caller's fileName.
				String attachmentNameFromHeader = attachmentFileName(HttpHelper.getAttachmentNameFromHeader(httpResponse));
				if (attachmentNameFromHeader != null) {
					fileName = attachmentNameFromHeader;
				}
			}
			FileHelper.copyToFile(httpResponse.getEntity().getContent(), fileName);
		} catch (IOException e) {
			throw new MobileFabricException("Failed to " + callDescription + " to " + fileName + ". Details - " + e.toString(), e);
		} finally {
			// Runs even after an exception. A null consumer means errors on close are ignored.
			IOUtils.closeQuietly(httpResponse, null);
		}
		return fileName;
	}

	/**
	 * Returns true on HTTP 200. When retrials equals maxRetrials (Objects.equals also matches two
	 * nulls), the method logs the failure and returns false without waiting. Otherwise it sleeps
	 * for the given wait and returns false so the caller can try again. InterruptedException from
	 * the sleep propagates, while other exceptions are logged.
	 */
	public Boolean downloadFileForExportReports(HttpRequestBase request, String authToken, String requestId,
			String callDescription, String fileName, boolean preferUserGivenFileName, Integer retrials, Integer maxRetrials,
			Integer waitTimeSecondsForReports) throws InterruptedException {
		CloseableHttpResponse httpResponse = null;
		InputStream anyInputStream = new ByteArrayInputStream("test".getBytes());
		try {
			int statusCode = downloadFileSuccessOrFailure(request, authToken, requestId, fileName,
					preferUserGivenFileName);
			if (statusCode == 200) {
				return true;
			} else if (Objects.equals(retrials, maxRetrials)) {
				if (httpResponse != null) {
					FileHelper.copyToFile(httpResponse.getEntity().getContent(), fileName);
				} else {
					FileHelper.copyToFile(anyInputStream, fileName);
				}
				throw new MobileFabricException("Failed to " + callDescription + ". GET on" + request.getURI()
						+ " failed with " + statusCode + ". Details - " + RestHelper.getContent(httpResponse));
			}
		} catch (Exception e) {
			LOG.error("Exception occurred while downloading report", e);
			return false;
		}
		Thread.sleep(waitTimeSecondsForReports);
		return false;
	}

	/**
	 * Writes the reply body to the file whatever the status, then returns that status. Any
	 * exception, from the request or the copy, yields -1 instead, which never equals 200.
	 */
	private int downloadFileSuccessOrFailure(HttpRequestBase request, String authToken, String requestId, String fileName,
			boolean preferUserGivenFileName) {
		CloseableHttpResponse httpResponse = null;
		int statusCode = 200;
		try {
			httpResponse = RestHelper.getResponse(request, authToken, requestId);
			statusCode = RestHelper.getStatus(httpResponse);
			if (!preferUserGivenFileName) {
				String attachmentNameFromHeader = attachmentFileName(HttpHelper.getAttachmentNameFromHeader(httpResponse));
				if (attachmentNameFromHeader != null) {
					fileName = attachmentNameFromHeader;
				}
			}
			FileHelper.copyToFile(httpResponse.getEntity().getContent(), fileName);
		} catch (Exception e) {
			LOG.error("Exception occurred while downloading report", e);
			return -1;
		} finally {
			IOUtils.closeQuietly(httpResponse, null);
		}
		return statusCode;
	}

	/**
	 * Returns the environments where the app's native binaries are published, as parsed by
	 * JSONHelper from the raw reply.
	 */
	public List<String> getNativePublishedEnvironmentListForApp(String authToken, String nativePublishedEnvironmentListUrl)
			throws MobileFabricException {
		HttpGet getReq = new HttpGet(nativePublishedEnvironmentListUrl);
		String appNativePublishedEnvironmentInfo = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch the list of native environment");
		return JSONHelper.getNativePublishedEnvironmentList(appNativePublishedEnvironmentInfo);
	}

	/**
	 * Same pattern as the native list, but for web publishes, from a separate URL.
	 */
	public List<String> getAppWebPublishedEnvironmentList(String authToken, String webPublishEnvironmentListUrl) throws MobileFabricException{
		HttpGet getReq = new HttpGet(webPublishEnvironmentListUrl);
		String appWebPublishedEnvironmentsInfo = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch the list of web published environment");
		return JSONHelper.getWebPublishedEnvironmentList(appWebPublishedEnvironmentsInfo);
	}
	
	/**
	 * Reverse lookup over the full environment list. An unknown guid throws instead of returning
	 * null.
	 */
	public String getEnvironmentNameFromEnvGuid(String authToken, String fetchEnvUrl, String environmentGuid) throws MobileFabricException{
		String environments = fetchEnvDetails(authToken, fetchEnvUrl);
		String environmentName = JSONHelper.getEnvironmentNameFromEnvironmentGuid(environments, environmentGuid);
		if (environmentName == null) {
			throw new MobileFabricException(
					"Failed to find the Environment from environment Id: " + environmentGuid);
		}
		return environmentName;
	}

	/**
	 * The filtering by feature type and the shape of the returned map are both done in JSONHelper.
	 */
	public Map<String, String> getEnvironmentsListByFeatureType(String authToken, String environmentsUrl, String featureType) throws MobileFabricException {
		String environmentListInfo = fetchEnvDetails(authToken, environmentsUrl);
		return JSONHelper.getEnvironmentsListByFeature(environmentListInfo, featureType);
	}

	/**
	 * A 400 reply is read as "not published to management" and returns null. Any other failure is
	 * rewrapped with a retry hint, and its status code is not carried over.
	 */
	public String getEmmAppIdIfPublishedToManagement(String getAppIdRequestUrl, String authToken) throws MobileFabricException {
		HttpGet getReq = new HttpGet(getAppIdRequestUrl);
		String responseInfo = null;
		try {
			responseInfo = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the publish state of app");
			return responseInfo;
		} catch(MobileFabricException e) {
			if (400 == e.getStatus()) {
				return null;
			} else {
				throw new MobileFabricException("Please try again, failed to get the status: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Sends neither an auth token nor a request id.
	 */
	public String getAccountConfig(String accountConfigUrl) throws MobileFabricException {
		HttpGet getReq = new HttpGet(accountConfigUrl);
		return RestHelper.getContentOnSuccess(getReq, null, null, "Fetch account config");
	}
	
	/**
	 * Every key of the metadata object is treated as a platform, and its value as the version to
	 * check. The first missing binary throws, naming both.
	 */
	public void validateClientBinaryExists(String clientBinaryMeta, String authToken, String appUrl) throws MobileFabricException {
		JSONObject cbJSON = new JSONObject(clientBinaryMeta);
		for (Object plat : cbJSON.keySet()) {
			String platName = (String) plat;
			String version = cbJSON.optString(platName);
			
			if (isClientBinaryPresent(appUrl, authToken, platName, version) == false) {
				throw new MobileFabricException("Client binary not found with platform '" + platName + "' and version '" + version + "'");
			}
		}
	}

	/**
	 * Relies on the reply's "count" field: zero means absent. getInt throws if the field is
	 * missing.
	 */
	public boolean isClientBinaryPresent(String appUrl, String authToken, String platName, String version)
			throws MobileFabricException {
		String clientBinaryInfo = getClientBinary(appUrl, authToken, platName, version);
		JSONObject json = new JSONObject(clientBinaryInfo);
		int nativeBinaryCount = json.getInt("count");
		if (nativeBinaryCount == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Fetches object service metadata and merges it into objectSvcMeta, which the caller owns and
	 * reads afterwards. Only entries of type objectsvc with a non-blank metadata_url are fetched.
	 */
	public void filterObjectServices(JSONObject serviceList, JSONObject objectSvcMeta, String authToken)
			throws MobileFabricException{
		// JSONObject.getNames returns null for an empty object, so without this guard the loop
		// below would throw.
		if (serviceList.length() == 0) {
			return;
		}
		
		for (String service : JSONObject.getNames(serviceList)) {
			JSONObject serviceObject = serviceList.getJSONObject(service);
			if (serviceObject.getString("type").equals("objectsvc")) {
				String url=serviceObject.optString("metadata_url");
				if (!StringUtils.isBlank(url)) {
					HttpGet serviceDocGet = new HttpGet(url);
					// Each service's own version goes in the API version header, so each metadata
					// request is tied to that version.
					serviceDocGet.addHeader("X-voltmx-API-version", serviceObject.getString("version"));
					String responseBody = null;
					try {
						responseBody = RestHelper.getContentOnSuccess(serviceDocGet, authToken, null, "Fetch service document of app");
					} catch (MobileFabricException e) {
						if (e.getStatus() == 404) {
							throw new MobileFabricException(
									"Unable to download the Object Service Metadata");
						}
						throw e;
					}
				
					// JSONHelper adds to objectSvcMeta on each call, so metadata from every object
					// service ends up in the same object.
					JSONHelper.parseMetaFromObjectServiceResponse(responseBody, objectSvcMeta);
				}
			}
		}
	}
	
	public int checkAppPublished(String authUrl, String authToken, String baseId, 
			String appVersion, String checkType) throws MobileFabricException {
		// checkType is inserted raw between the base id and the version, so it must start with
		// "&". For example, "&envguid=abc" gives "?baseid=B&envguid=abc&version=V".
		String url = authUrl + "/api/v1/apps/?baseid=" + baseId + checkType + "&version=" + appVersion;
		
		HttpGet getReq = new HttpGet(url);
		String responseBody = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch App key, App Secret and Service URL of app");
		
		// Returns the server's "count". A non-JSON body or a missing count throws, with the whole
		// body in the message.
		try {
			JSONObject publishContent = new JSONObject(responseBody);
			int publishCount = publishContent.getInt("count");
			return publishCount;
		} catch (Exception e) {
			throw new MobileFabricException("Failed to parse the response into JSON Object - " + responseBody);
		}
	
	}
	
	
	/**
	 * getName keeps what follows the last "/" or "\", and a null header yields null. Blank names,
	 * "." and ".." also give null. For example, "../x/report.zip" becomes "report.zip", while
	 * "dir/" becomes "" and then null.
	 */
	private static String attachmentFileName(String headerName) {
		String name = FilenameUtils.getName(headerName);
		if (StringUtils.isBlank(name) || ".".equals(name) || "..".equals(name)) {
			return null;
		}
		return name;
	}

	/**
	 * Builds a new object on each call, with the same policy that importService writes as literal
	 * text.
	 */
	private JSONObject getGlobalOverridePolicy() {
		JSONObject resolutionData = new JSONObject();
		resolutionData.put("policyScope", "global");
		resolutionData.put("policyInfo", "override");
		return resolutionData;
	}

	/**
	 * The version filter is added only when a version is given, so a null version lists every
	 * binary for the platform. Neither value is URL-encoded.
	 */
	public String getClientBinary(String appUrl, String authToken, String platName, String version) throws MobileFabricException {
		String binaryUrl = appUrl + "/clientbins?platform=" + platName;
		if (version != null) {
			binaryUrl = binaryUrl + "&version=" + version;
		} 
		HttpGet getReq = new HttpGet(binaryUrl);		 
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch client binary");
	}
	
	/**
	 * Plain GET that returns the raw reply. Parsing is left to the caller.
	 */
	public String getServiceUpgradeVersionMap(String upgradeMapUrl, String authToken) throws MobileFabricException {
		HttpGet getReq = new HttpGet(upgradeMapUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch app service upgrade versions");
	}
	
	/**
	 * Returns the raw snapshot list for the URL's app and environment, unparsed.
	 */
	public String getSnapshotListForAppEnvCombination(String snapshotListUrl, String authToken) throws MobileFabricException {
		HttpGet getReq = new HttpGet(snapshotListUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch snapshot list for app and environment");
	}
	
	/**
	 * Returns the raw map reply for the account, unparsed.
	 */
	public String getPuidToNameMap(String puidToNamesMapUrl, String authToken) throws MobileFabricException {
		HttpGet getReq = new HttpGet(puidToNamesMapUrl);
		return RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch Puid To Names Map for the account");
	}
	
	/**
	 * Uploads with PUT rather than POST. newName is sent only when target is non-blank. Any
	 * exception, including a server error from the request, is rewrapped with its message only, so
	 * the status code and cause are dropped.
	 */
	public void uploadJar(String authToken, String uploadJarUrl, String source, String target, String filePath) throws MobileFabricException {
		try {
			HttpPut putReq = new HttpPut(uploadJarUrl);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addPart("content", new FileBody(new File(filePath)));
			builder.addTextBody("name", source);
			if (StringUtils.isNotBlank(target)) {
				builder.addTextBody("newName", target);
			}
			 
			putReq.setEntity(builder.build());
			RestHelper.getContentOnSuccess(putReq, authToken, null, "Upload jar");
		} catch (Exception e) {
			throw new MobileFabricException("Failed to create upload jar request. " + e.getMessage());
		}
	}
	
	/**
	 * The publish configuration goes as a JSON text part beside the package zip. Any
	 * MobileFabricException from the request or from handlePromoteResponse is replaced by one
	 * generic invalid-package message.
	 */
	public static void promoteDeploymentPackage(String promoteUrl, String deploymentPackage, JSONObject payload, String authToken) throws MobileFabricException {
		HttpPost postReq = new HttpPost(promoteUrl);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addTextBody("publishConfig", payload.toString());
		builder.addPart("appZip", new FileBody(new File(deploymentPackage)));
		postReq.setEntity(builder.build());
		try {		
			String response=RestHelper.getContentOnSuccess(postReq, authToken, UUID.randomUUID().toString(), "promotion of the app deployment package");
			JSONHelper.handlePromoteResponse(response);
		}catch(MobileFabricException e){
			throw new MobileFabricException("Error while processing deployment package, please provide a valid deployment package");
		}
	}

	/**
	 * Fetches the response from the provided URL.
	 */
	private String getResponseFromUrl(String url, String authToken) throws MobileFabricException{
		// Serves the JSON retry loop in pollForPublishCompletion. A failed request here throws out
		// of that loop instead of being retried.
		HttpGet getReq = new HttpGet(url);
		String response = RestHelper.getContentOnSuccess(getReq, authToken, null, "fetch the id which is getting published");
		return response;
	}
}
