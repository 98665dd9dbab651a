/*
 * Wraps a remote console's workspace, accounts and identity REST endpoints behind one session
 * object that command-line tools use for app and service export and import, publish and unpublish,
 * snapshots, jars, health checks and version upgrades. A caller must run one of the initialize
 * overloads first. They store the InstanceInfo and token, then verifyAccountAccess fills in the
 * account GUID, the identity tenant URL and, on-premise, the account id, which later methods read
 * back. A typical operation checks its text arguments and resolves an environment name and an app
 * name/version to ids through list lookups. It then builds a URL under the workspace API and hands
 * the request to the shared APIHelper. Long-running server work is started asynchronously and then
 * tracked through the helper's polling methods.
 */
package com.wellato.console.tools.api;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.wellato.console.tools.cmdline.ClientBinaryValidator;
import com.wellato.console.tools.healthcheck.HealthCheck;
import com.wellato.console.tools.lockconfig.LockConfigManager;
import com.wellato.console.tools.lockconfig.UnlockConfigManager;
import com.wellato.console.tools.upgradeAppVersion.UpgradeVersionManager;
import com.wellato.console.tools.util.APIHelper;
import com.wellato.console.tools.util.AuthHelper;
import com.wellato.console.tools.util.CompositePublishInfo;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.CryptoHelper;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.JSONHelper;
import com.wellato.console.tools.util.PropertiesHelper;
import com.wellato.console.tools.util.RestHelper;
import com.wellato.console.tools.util.SiteMinderAuthHelper;
import com.wellato.console.tools.util.StringHelper;
import com.wellato.console.tools.util.UpgradeVersionHelper;
import com.wellato.console.tools.util.ValidateParam;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.zipimport.util.AppImportZip;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application
{
	/**
	 * Appended to an app base id to address the separate binaries-publish record, e.g. base id
	 * "b1" becomes "b1_eas"; deleteApp passes the same literal for its second published check.
	 */
	private static final String EAS_SUFFIX = "_eas";

	private static final Log LOG = LogFactory.getLog(Application.class);

	/**
	 * One helper per Application performs the HTTP calls; the methods here only assemble URLs, ids
	 * and payloads for it.
	 */
	private APIHelper apiHelper = new APIHelper();

	/**
	 * Set by initialize, then changed in place by verifyAccountAccess and, for on-premise password
	 * logins, by the dev-portal lookup, so the caller's InstanceInfo object is modified too. Every
	 * URL getter reads from it, so any operation called before initialize hits a
	 * NullPointerException.
	 */
	private InstanceInfo mfInstanceInfo;

	/**
	 * Sent with every request; it comes from authenticate or is supplied directly, and is exposed
	 * both through getAuthToken and the public getIdentityToken.
	 */
	private String authToken;

	public InstanceInfo getMFInstanceInfo()
	{
		return this.mfInstanceInfo;
	}

	protected APIHelper getAPIHelper()
	{
		return this.apiHelper;
	}

	protected String getAuthToken()
	{
		return this.authToken;
	}

	/**
	 * Order matters: the token must exist before verifyAccountAccess, which requests the accounts
	 * list with it, and the dev-portal lookup needs both the token and the accounts API URL.
	 * Because mfInstanceInfo is assigned first, a failed login leaves the object holding the
	 * instance but no token.
	 */
	public void initialize(InstanceInfo mfInstanceInfo, String user,
			String password) throws MobileFabricException
	{
		ValidateParam.notNull(mfInstanceInfo, "mfInstanceInfo");

		this.mfInstanceInfo = mfInstanceInfo;
		this.authToken = authenticate(user, password);
		verifyAccountAccess();

		updateOnPremMFInstanceInfoWithDevportalURL(mfInstanceInfo, authToken);
	}

	/**
	 * Accepts a token obtained elsewhere, checked only by the account lookup in
	 * verifyAccountAccess; unlike the password overload it does not look up the dev-portal URL.
	 */
	public void initialize(InstanceInfo mfInstanceInfo, String authToken)
			throws MobileFabricException
	{
		ValidateParam.notNull(mfInstanceInfo, "mfInstanceInfo");

		this.mfInstanceInfo = mfInstanceInfo;
		this.authToken = authToken;
		verifyAccountAccess();
	}

	/**
	 * The base id is looked up by app name alone while the version travels separately in the
	 * context; the helper gets the workspace, environments and identity URLs it needs in one call.
	 */
	public void generateDoc(String fileName, AppContext appContext,
			String environmentName) throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		ValidateParam.notBlank(environmentName, "environmentName");

		this.apiHelper.generateDoc(this.authToken,
				this.mfInstanceInfo.isCloudInstance(), appContext, fetchAppBaseIdFromAppName(appContext.getAppName()), appContext.getAppVersion(),
				this.mfInstanceInfo.getAccountId(), environmentName,
				this.mfInstanceInfo.getWorkspaceApiUrl(),
				getAccountsEnvironmentApiUrl(),
				this.mfInstanceInfo.getIdentityServiceTenantUrl(), fileName);
	}

	/**
	 * validateAppName looks the app up by name and version, with no sub-type, before any export
	 * request, so lookup errors surface first. Example: name "My App" and version "1.0" give
	 * ".../apps/export?appName=My+App&version=1.0"; only the name is URL-encoded.
	 */
	public void exportApp(String fileName, String appName, String appVersion,
			boolean isAsync, int timeout) throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(appName, "appName");
		validateAppName(appName, appVersion, "");

		String exportUrl = getWorkspaceAppsApiUrl() + "/export?appName="
				+ encode(appName);

		if (StringUtils.isNotBlank(appVersion))
		{
			exportUrl += "&version=" + appVersion;
		}

		this.apiHelper.exportAppOrService(this.authToken, exportUrl, fileName,
				isAsync, timeout);
	}

	/**
	 * The app id comes from a name/version lookup, and the output file must not exist yet, since
	 * it is the file pollForCompletion receives. A fresh random UUID string is passed with the
	 * POST, and the async response returned by that POST is what the poll tracks.
	 */
	public void lockApp(String fileName, String appName, String appVersion,
			int timeout) throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(appName, "appName");

		String appId = fetchAppIdFromAppContext(new AppContext(appName,
				appVersion, ""));
		String lockUrl = getWorkspaceAppsApiUrl() + "/" + appId + "/lock";

		FileHelper.verifyFileDoesNotExist(fileName);
		String lockAsyncResponse = RestHelper.getContentOnSuccess(
				new HttpPost(lockUrl), this.authToken,
				UUID.randomUUID().toString(), "lock of an app");

		this.apiHelper.pollForCompletion(this.authToken, timeout,
				lockAsyncResponse, fileName, "Lock app");
	}

	/**
	 * Resolves environment and app ids and lists the snapshots for that pair. It then takes the
	 * first entry whose "name" equals snapshotName exactly, case-sensitive. That entry's "id"
	 * completes the download URL
	 * .../apps/{appId}/environments/{envGuid}/snapshots/{snapshotId}/deploymentPackage.
	 */
	public void exportDeploymentPackage(AppContext appContext,
	        String environmentName,String snapshotName, String dpPath)
			throws MobileFabricException
	{
		ValidateParam.notBlank(snapshotName, "snapshotName");
		ValidateParam.notBlank(dpPath, "dpPath");
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		FileHelper.verifyFileDoesNotExist(dpPath);

		String envGuid = fetchEnvIdFromName(environmentName);

		String[] appInfoArray = getAPIHelper()
				.getAppIdAndBaseIdFromAppList(this.authToken,
						getWorkspaceAppsApiUrl(), appContext);
		String appId = appInfoArray[0];


		String snapshotsListString = getSnapshotListForAppEnvCombination(appId, envGuid);

		JSONArray snapshotList = new JSONArray(snapshotsListString);

		Optional<String> optionalSnapshotId = IntStream.range(0,snapshotList.length())
		 											 	.mapToObj(i -> snapshotList.getJSONObject(i))
														.filter(object -> snapshotName.equals(object.getString("name")))
														.findFirst()
														.map(obj -> (String)obj.get("id"));

		// An empty snapshot list and a list with no matching name both end in this exception.
		String snapshotId = optionalSnapshotId.orElseThrow(() -> new MobileFabricException("The given snapshot name doesn't exist."));

		String dpExportUrl = getWorkspaceAppsApiUrl() + "/" + appId
				+ "/environments/" + envGuid + "/snapshots/" + snapshotId + "/deploymentPackage";
		try {

			downloadFile(dpExportUrl, this.authToken, dpPath);

		}catch(MobileFabricException ex) {
			// The helper's error text is searched for an embedded 404 status element, which is
			// reported as the package not having been saved with the snapshot. Any other failure
			// is rethrown carrying only its message.
			String errorMessage = ex.getMessage();
			if(errorMessage.contains("<httpStatusCode>404</httpStatusCode>")) {
				throw new MobileFabricException("Deployment Package cannot be downloaded. Please select 'Save App package in Snapshot' in the Settings page.");
			} else {
				throw new MobileFabricException(errorMessage);
			}
		}
 	}

	/**
	 * Prints one tab-separated row per snapshot under a fixed header, showing the publisher's name
	 * from getPuidToNameMap in place of the "published_by" puid.
	 */
	public void displayAvailableSnapshots(AppContext appContext,
	        String environmentName)
			throws MobileFabricException
	{
		String snapshotTableHeader = "NAME\t\t\t\tPUBLISHED DATE\t\t\tSTATUS\t\tPUBLISHED BY";
		String snapshotTableRowEntry = "%s\t\t%s\t\t%s\t\t%s";


		// The environment lookup runs before the app name is checked, so an unknown environment is
		// reported ahead of a blank app name.
		String envGuid = fetchEnvIdFromName(environmentName);
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		String[] appInfoArray = getAPIHelper()
				.getAppIdAndBaseIdFromAppList(this.authToken,
						getWorkspaceAppsApiUrl(), appContext);
		String appId = appInfoArray[0];


		String snapshotsListString = getSnapshotListForAppEnvCombination(appId, envGuid);
		JSONArray snapshotList = new JSONArray(snapshotsListString);

		Map<String, String> puidToNameMap = getPuidToNameMap();

		// With no snapshots nothing is printed at all, not even the header.
		if(snapshotList.length() > 0) {
			ConsoleLogger.log(snapshotTableHeader);
		}

		// A publisher puid missing from the map yields null, which String.format prints as "null".
		// A snapshot lacking any of the four keys makes JSONObject.get throw a JSONException.
		IntStream.range(0,snapshotList.length())
				 .mapToObj(i -> snapshotList.getJSONObject(i))
				 .forEach(obj -> ConsoleLogger.log(
						 String.format(snapshotTableRowEntry,obj.get("name"),obj.get("published_at_utc"),obj.get("status"),puidToNameMap.get(obj.get("published_by").toString())))
					 );

	}

	/**
	 * Downloads the service-profile export for one app, environment and version into a file that
	 * must not exist yet; fileVersion and reconfigurationLevel reach the query only when non-null.
	 */
	public void exportServiceConfiguration(String fileName,
	        AppContext appContext, String environmentName, String fileVersion, String reconfigurationLevel)
			throws MobileFabricException
	{

		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		ValidateParam.notBlank(environmentName, "environment");
		FileHelper.verifyFileDoesNotExist(fileName);

		String envGuid = fetchEnvIdFromName(environmentName);
		String[] appInfoArray = getAPIHelper()
				.getAppIdAndBaseIdFromAppList(this.authToken,
						getWorkspaceAppsApiUrl(), appContext);
		String appId = appInfoArray[0];
		String appBaseId = appInfoArray[1];

		String profilesURL = getWorkspaceSvcProfileUrl(appId, envGuid,
		        appContext.getAppVersion(), appBaseId, fileVersion, reconfigurationLevel);
		try
		{

			downloadFile(profilesURL, this.authToken, fileName);

		}
		catch (MobileFabricException ex)
		{
			String errorMessage = ex.getMessage();
			// When the error text holds a JSON body starting at its first "{", only that body's
			// "message" field reaches the caller.
			int jsonStart = errorMessage == null ? -1 : errorMessage.indexOf("{");
			if (jsonStart < 0)
			{
				throw ex;
			}
			JSONObject error = new JSONObject(errorMessage
					.substring(jsonStart));
			throw new MobileFabricException(error.getString("message"));
		}
	}

	/**
	 * The app lookup list is filtered by the context's sub-type when one is set. The import URL is
	 * the same profile URL with "import" in place of "export" and no optional parameters, and the
	 * helper's response text is returned.
	 */
	public String importServiceConfiguration(String fileName,
	        AppContext appContext, String environmentName)
			throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		ValidateParam.notBlank(environmentName, "environment");

		String envGuid = fetchEnvIdFromName(environmentName);
		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
		        getAuthToken(), getWorkspaceAppsApiUrl()
		                + fetchSubTypeUrl(appContext.getSubType()),
		        appContext);
		String appId = appInfoArray[0];
		String appBaseId = appInfoArray[1];
		String profilesURL = getWorkspaceSvcProfileUrl(appId, envGuid,
		        appContext.getAppVersion(), appBaseId, false);

		return this.apiHelper.importServiceConfig(getAuthToken(), profilesURL,
		        fileName);
	}

	/**
	 * Uses the plain import endpoint when isAsync is false, otherwise the zip-import endpoint
	 * followed by polling; timeout and importAsNew are used only on the async path.
	 */
	public String importApp(String fileName, String appName, String appVersion,
	        boolean isAsync, int timeout, String subType, boolean importAsNew) throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");

		String workspaceAPIUrl = getWorkspaceAppsApiUrl();

		if (!isAsync)
		{
			return syncImportApp(fileName, appName, appVersion,
					workspaceAPIUrl, subType);
		}

		return asyncImportApp(fileName, appName, appVersion, timeout,
				workspaceAPIUrl, subType, importAsNew);
	}

	/**
	 * Service version is mandatory here, unlike the app version in exportApp, and the id lookup
	 * receives both name and version. The id is wrapped in a $select filter, e.g. id "42" gives
	 * {"middleware" : ["42"]}, which is URL-encoded into the export query.
	 */
	public void exportService(String fileName, String serviceName,
			String serviceVersion, boolean isAsync, int timeout)
			throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		ValidateParam.notBlank(serviceName, "serviceName");
		ValidateParam.notBlank(serviceVersion, "serviceVersion");

		String fetchUrl = getWorkspaceServicesApiUrl() + "/versions?name="
				+ serviceName;
		String serviceId = this.apiHelper.getServiceIdFromNameAndVersion(
				this.authToken, fetchUrl, serviceName, serviceVersion);

		String selectQuery = "{\"middleware\" : [\"" + serviceId + "\"]}";
		String exportUrl = getWorkspaceServicesApiUrl() + "/export?$select="
				+ encode(selectQuery);

		this.apiHelper.exportAppOrService(this.authToken, exportUrl, fileName,
				isAsync, timeout);
	}

	public String importService(String fileName, boolean isAsync, int timeout)
			throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");

		if (isAsync)
		{
			return asyncImportService(fileName, timeout);
		}

		return syncImportService(fileName);
	}

	/**
	 * Posts the zip to the async endpoint and polls the returned response; no output file is given
	 * to the poller, and its result string is returned.
	 */
	private String asyncImportService(String fileName, int timeout)
			throws MobileFabricException
	{
		String importUrl = getWorkspaceServicesApiUrl() + "/zipimport?isAsync=true";
		String importServiceAsyncResponse = this.apiHelper.importService(
				this.authToken, importUrl, fileName);

		return this.apiHelper.pollForCompletion(this.authToken, timeout,
				importServiceAsyncResponse, null, "Import service");
	}

	private String syncImportService(String fileName)
			throws MobileFabricException
	{
		String importUrl = getWorkspaceServicesApiUrl() + "/zipimport";
		return this.apiHelper.importService(this.authToken, importUrl, fileName);
	}

	/**
	 * Both the environment id and the app base id are looked up afresh on every call, and the
	 * trailing false goes to the helper unchanged.
	 */
	public String queryPublishUnpublishStatusOfApp(String environmentName,
			AppContext appContext, List<String> stepDetails)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		ValidateParam.notNull(stepDetails, "stepDetails");

		return this.apiHelper.queryPublishUnpublishStatusOfApp(this.authToken,
				this.mfInstanceInfo.getIdentityServiceTenantUrl(),
				fetchEnvIdFromName(environmentName),
				fetchAppBaseIdFromAppName(appContext.getAppName()), appContext,
				stepDetails, false);
	}

	/**
	 * Same lookups as the method above, but the base id comes from the app name only, so the
	 * helper reports on every version of that app.
	 */
	public String queryPublishStatusOfAllVersionsOfApp(String environmentName,
			String appName) throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appName, "appName");

		return this.apiHelper.queryPublishStatusOfAllVersionsOfApp(
				this.authToken,
				this.mfInstanceInfo.getIdentityServiceTenantUrl(),
				fetchEnvIdFromName(environmentName),
				fetchAppBaseIdFromAppName(appName));
	}

	/**
	 * Unlike the status queries, the version is required, since one specific version is made the
	 * default.
	 */
	public String setDefaultVersionOfApp(String environmentName,
			AppContext appContext) throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");
		ValidateParam.notBlank(appContext.getAppVersion(), "appVersion");

		return this.apiHelper.setDefaultVersionOfApp(this.authToken,
				this.mfInstanceInfo.getIdentityServiceTenantUrl(),
				fetchEnvIdFromName(environmentName),
				fetchAppBaseIdFromAppName(appContext.getAppName()), appContext);
	}

	/**
	 * Sends the cancel request to .../apps/{appId}/publish/cancel, then waits through
	 * pollForPublishCompletion with "Error" as the expected status and "Failed to cancel publish"
	 * as its failure text.
	 */
	public void cancelPublishUnpublishOfApp(String environmentName,
			AppContext appContext) throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String appId = fetchAppIdFromAppContext(appContext);
		String accountGuid = this.mfInstanceInfo.getAccountGuid();
		String publishUrl = getWorkspaceAppsApiUrl() + "/" + appId
				+ "/publish/cancel";

		this.apiHelper.cancelPublishUnpublishOfApp(this.authToken, publishUrl,
				envGuid, accountGuid, authSvcUrl);

		this.apiHelper.pollForPublishCompletion(this.authToken, authSvcUrl,
				envGuid, fetchAppBaseIdFromAppName(appContext.getAppName()),
				appContext, "Error", "Failed to cancel publish", false,
				false);
	}

	/**
	 * Forwards every option to the shared publish/unpublish flow with isUnpublish set to false.
	 */
	public void publishApp(String environmentName, AppContext appContext,
			boolean releaseLock, String appKey, String appSecret,
			String secAppKey, String secAppSecret,
			boolean fallbackToSyncPublish, boolean skipWebAppPublish,
			boolean incremental, boolean skipSwaggerFiles,
			boolean skipEngagementPublish, String webAppVersion,
			boolean verbose, String subType, boolean publishMicroApps) throws MobileFabricException
	{
		publishOrUnpublishApp(environmentName, appContext, releaseLock, appKey,
				appSecret, secAppKey, secAppSecret, fallbackToSyncPublish,
				false, skipWebAppPublish, incremental, skipSwaggerFiles,
				skipEngagementPublish, webAppVersion, verbose, subType, publishMicroApps);
	}

	/**
	 * Passes null keys and secrets, false for every publish-only switch, and an empty web app
	 * version and sub-type. Only the environment, app, releaseLock and fallback settings affect an
	 * unpublish, and releaseLock is used only if the call falls back to the synchronous request.
	 */
	public void unpublishApp(String environmentName, AppContext appContext,
			boolean releaseLock, boolean fallbackToSyncPublish, boolean verbose)
			throws MobileFabricException
	{
		publishOrUnpublishApp(environmentName, appContext, releaseLock, null,
				null, null, null, fallbackToSyncPublish, true, false, false, false, false, "", verbose, "", false);
	}

	/**
	 * Shares the flow below with isUnpublish false, which also triggers the web binary version
	 * check.
	 */
	public void publishNativeClientBinaries(String environmentName,
			AppContext appContext, String clientBinaryMeta, boolean verbose)
			throws MobileFabricException
	{
		publishOrUnpublishNativeClientBinaries(environmentName, appContext,
				clientBinaryMeta, false, verbose);
	}

	public void unpublishNativeClientBinaries(String environmentName,
			AppContext appContext, String clientBinaryMeta, boolean verbose)
			throws MobileFabricException
	{
		publishOrUnpublishNativeClientBinaries(environmentName, appContext,
				clientBinaryMeta, true, verbose);
	}

	/**
	 * Acts on the binaries-publish record, whose base id is the app base id plus EAS_SUFFIX.
	 * Before any publish request, the helper confirms that the binaries named in clientBinaryMeta
	 * exist on the app. Publishing also checks the requested web version against the web app
	 * already published.
	 */
	private void publishOrUnpublishNativeClientBinaries(String environmentName,
			AppContext appContext, String clientBinaryMeta,
			boolean isUnpublish, boolean verbose) throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
				this.authToken, getWorkspaceAppsApiUrl(), appContext);
		String appId = appInfoArray[0];
		String appBaseId = appInfoArray[1];

		this.apiHelper.validateClientBinaryExists(clientBinaryMeta,
				this.authToken, getWorkspaceAppsApiUrl() + "/" + appId);

		if (!isUnpublish)
		{

			checkIfWebBinaryPublished(clientBinaryMeta, appContext, envGuid,
					this.authToken, authSvcUrl,
					getWorkspaceAppsApiUrl() + "/" + appId, appBaseId);

		}

		String publishUrl = getWorkspaceAppsApiUrl() + "/" + appId
				+ "/publish/clients";

		if (isUnpublish)
		{
			// A non-blank reason from the helper means unpublish is refused. It is printed and the
			// method returns normally, whereas refused app unpublish throws.
			String isUnpublishAllowed = this.apiHelper
					.validateBinaryUnpublish(this.authToken, authSvcUrl,
							envGuid, appBaseId + EAS_SUFFIX, clientBinaryMeta);

			if (StringUtils.isNotBlank(isUnpublishAllowed))
			{
				ConsoleLogger.log(isUnpublishAllowed);
				return;
			}

			// The unpublish URL becomes .../apps/{appId}/publish/clients/remove.
			publishUrl += "/remove";
		}

		this.apiHelper.nativeBinariesPublishUnpublish(this.authToken,
				publishUrl, envGuid, environmentName,
				this.mfInstanceInfo.getAccountGuid(),
				this.mfInstanceInfo.getIdentityServiceTenantUrl(),
				this.mfInstanceInfo.getAccountsApiUrl() + "/",
				this.mfInstanceInfo.getWorkspaceApiUrl(),
				this.mfInstanceInfo.isCloudInstance(), clientBinaryMeta);

		// Unpublish accepts the combined status text "Not Published/Published" while publish waits
		// for "Published". The boolean after the failure text is true here, while the app publish
		// path passes false in that position.
		final String expectedStatus = isUnpublish ? "Not Published/Published"
				: "Published";

		this.apiHelper.pollForPublishCompletion(this.authToken,
				this.mfInstanceInfo.getIdentityServiceTenantUrl(), envGuid,
				fetchAppBaseIdFromAppName(appContext.getAppName()) + EAS_SUFFIX,
				appContext, expectedStatus, isUnpublish ? "Failed to unpublish"
						: "Failed to publish",
				true, verbose);
	}


	/**
	 * Refuses deletion while the app version is published anywhere. The app's own record is
	 * checked first, then the one with the "_eas" suffix, and the delete by app id is sent only
	 * when both counts are zero. Example: a first count of 2 throws "published to 2
	 * environment(s)" and nothing is deleted.
	 */
	public void deleteApp(String appName, String appVersion)
			throws MobileFabricException
	{
		AppContext appContext = new AppContext(appName, appVersion, "");

		String[] appId = this.apiHelper.getAppIdAndBaseIdFromAppList(this.authToken, getWorkspaceAppsApiUrl(), appContext);
		String baseId = appId[1];
		String authUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();

		// Step-1 Check app is published to Foundry environment
		int count = this.apiHelper.checkAppPublished(authUrl, this.authToken, baseId, appVersion, "");
		if (count > 0) {
			throw new MobileFabricException("This application is published to " + count + " environment(s). Please unpublish the application from all environment(s) and try again.");
		}

		// Step-2 Check app is published to EAS environment
		count = this.apiHelper.checkAppPublished(authUrl, this.authToken, baseId, appVersion, "_eas");
		if (count > 0) {
			throw new MobileFabricException("This application is published to " + count + " EAS environment(s). Please unpublish the application from all EAS environment(s) and try again.");
		}

		String url = getWorkspaceAppsApiUrl() + "/" + appId[0];
		HttpDelete deleteReq = new HttpDelete(url);
		RestHelper.getContentOnSuccess(deleteReq, this.authToken, null, "Delete App");
	}

	public String getPublishedBinariesList(String environmentName,
			AppContext appContext) throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
				this.authToken, getWorkspaceAppsApiUrl(), appContext);
		String appBaseId = appInfoArray[1];

		String response = this.apiHelper.getPublishedBinariesResponse(
				this.authToken, authSvcUrl, envGuid, appBaseId + EAS_SUFFIX);

		// A "Not Published" answer is turned into an empty records object, so this case still
		// yields a records-shaped JSON document.
		if ("Not Published".equals(response))
		{
			return "{\"records\":[]}";
		}

		return response;
	}

	/**
	 * Does nothing unless clientBinaryMeta names a web_phone version. It reads the published web
	 * app URL from the app's service document and takes the last path segment as the asset name,
	 * e.g. ".../MyWeb" gives "MyWeb". An uploaded web_phone asset with that name and that exact
	 * version must exist. The authToken parameter is used here, not the field.
	 */
	public void checkIfWebBinaryPublished(String clientBinaryMeta,
			AppContext appContext, String envGuid, String authToken,
			String authSvcUrl, String appUrl, String appBaseId)
			throws MobileFabricException
	{

		// The meta text must be a JSON object, or this constructor throws a JSONException.
		String webVersion = new JSONObject(clientBinaryMeta)
				.optString(ClientBinaryValidator.ClientPlatform.web_phone.name());

		if (StringUtils.isBlank(webVersion))
		{
			return;
		}

		AppInfo appInfo = null;
		try
		{
			appInfo = this.apiHelper.getAppInfo(authToken, authSvcUrl, null,
					envGuid, appBaseId, appContext.getAppVersion());
		}
		catch (MobileFabricException ex)
		{
			throw new MobileFabricException(
					"Unable to get the published web client details. Reason- " + ex.getMessage());
		}

		// A null result means the app version has no published record in that environment.
		if (appInfo == null)
		{
			throw new MobileFabricException("App is not published");
		}

		// The service document must contain a "Webapp" object, which only exists when a web binary
		// was published with the app.
		JSONObject webAppJSON = new JSONObject(appInfo.getServiceDoc())
				.optJSONObject("Webapp");

		if (webAppJSON == null)
		{
			throw new MobileFabricException(
					"Web binary is not published to server");
		}

		String webUrl = webAppJSON.getString("url");
		String webAppName = webUrl.substring(webUrl.lastIndexOf("/") + 1);
		String clientBinaryResponse = this.apiHelper.getClientBinary(appUrl,
				authToken, ClientBinaryValidator.ClientPlatform.web_phone.name(), null);

		List<JSONObject> foundBinaries = JSONHelper
				.getExistingClientBinariesWithName(webAppName,
						clientBinaryResponse);

		if (foundBinaries.size() == 0)
		{
			throw new MobileFabricException(
					"Couldn't find any web client asset with name '"
							+ webAppName
							+ "' in client assets list. Please upload web binary and republish the app.");
		}

		// Versions are compared as exact strings, so "1.0" does not match "1.0.0".
		List<String> availableVersions = foundBinaries.stream().map(binary ->
		{
			return binary.getString("version");
		}).collect(Collectors.toList());

		if (!availableVersions.contains(webVersion))
		{
			throw new MobileFabricException(
					"Couldn't find the web client asset '" + webAppName
							+ "' with version '" + webVersion
							+ "' in the uploaded web client assets list. Avilable versions are "
							+ availableVersions.toString()
							+ ". Please correct the specified version of webapp and retry.");
		}

	}

	/**
	 * Fetches the published app info, optionally with child apps, and reads its "services_meta"
	 * object. The helper then copies the object services into a fresh JSONObject, which is
	 * returned. A service document without "services_meta" makes getJSONObject throw.
	 */
	public JSONObject getObjectServicesMeta(String environmentName,
	        AppContext appContext, boolean includeChildApps)
			throws MobileFabricException
	{
		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
				getAuthToken(), getWorkspaceAppsApiUrl(), appContext);
		String appBaseId = appInfoArray[1];
		AppInfo appInfo = null;
		try
		{
			appInfo = this.apiHelper.getAppInfo(getAuthToken(), authSvcUrl,
			        null,
					envGuid, appBaseId, appContext.getAppVersion(), includeChildApps);
		}
		catch (MobileFabricException ex)
		{
			throw new MobileFabricException(
					"Unable to fetch the publish information of the fabric app"
							+" against"
							+ "the environment specified. Reason- "
							+ ex.getMessage());
		}
		if (appInfo == null)
		{
			throw new MobileFabricException("App is not published");
		}
		String response = appInfo.getServiceDoc();
		JSONObject appsResponse = new JSONObject(response);

		JSONObject servicesList = appsResponse.getJSONObject("services_meta");
		JSONObject objectSvcMeta = new JSONObject();

		this.apiHelper.filterObjectServices(servicesList, objectSvcMeta,
				this.authToken);

		return objectSvcMeta;
	}

	/**
	 * On-premise only; the diagnostics are requested from the account's own URL under the accounts
	 * API and written to fileName.
	 */
	public void getDiagnostics(String fileName) throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");

		if (this.mfInstanceInfo.isCloudInstance())
		{
			throw new MobileFabricException(
					"'getDiagnostics' is only supported for on-premise install.");
		}
		String accountsUrl = this.mfInstanceInfo.getAccountsApiUrl()
				+ "/accounts/" + this.mfInstanceInfo.getAccountGuid();

		this.apiHelper.getDiagnostics(this.authToken, accountsUrl, fileName);
	}

	/**
	 * On-premise only; the license is read from the identity accounts tenant URL, not from the
	 * accounts API.
	 */
	public LicenseInfo getLicense() throws MobileFabricException
	{
		if (this.mfInstanceInfo.isCloudInstance())
		{
			throw new MobileFabricException(
					"'getLicense' is only supported for on-premise install.");
		}

		return this.apiHelper
				.getLicense(this.authToken, this.mfInstanceInfo.getIdentityAccountsTenantUrl());
	}

	/**
	 * Unlike the other base-id lookups, this one honours the context's sub-type; tenantAuthUrl is
	 * passed through unchanged.
	 */
	public AppInfo getAppInfo(String environmentName, AppContext appContext, String tenantAuthUrl)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		return this.apiHelper.getAppInfo(this.authToken,
		        this.mfInstanceInfo.getIdentityServiceTenantUrl(), tenantAuthUrl,
				fetchEnvIdFromName(environmentName),
				fetchAppBaseIdFromAppName(appContext.getAppName(),
						appContext.getSubType()),
				appContext.getAppVersion(), true);
	}

	/**
	 * Expects a JSON object holding an "easruntimeapp" object with non-blank "baseId" and
	 * "version". Those two values identify the app whose published info is fetched for the named
	 * environment. optJSONObject returns null when the key is absent, which the null check then
	 * rejects.
	 */
	public AppInfo fetchAppInfoFromEASResponse(String easAppResponse,
	        String environmentName) throws MobileFabricException
	{
		JSONObject response = new JSONObject(easAppResponse);

		JSONObject easRunTime = response.optJSONObject("easruntimeapp");

		ValidateParam.notNull(easRunTime, "EAS RunTime app");

		String baseID = easRunTime.optString("baseId");
		ValidateParam.notBlank(baseID, "EAS RunTime app base id");
		String appVersion = easRunTime.optString("version");
		ValidateParam.notBlank(appVersion, "EAS RunTime app version");

		return this.apiHelper.getAppInfo(getAuthToken(),
		        this.mfInstanceInfo.getIdentityServiceTenantUrl(),
				null, fetchEnvIdFromName(environmentName), baseID, appVersion);
	}

	/**
	 * Runs in two stages: console and identity components first, and only if they pass overall is
	 * the environment fetched by name and its components added. The overall status is then
	 * computed again. A failing first stage therefore sends no environment request, and an unknown
	 * environment name goes unreported.
	 */
	public HealthCheckInfo getHealthCheck(String environmentName)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");

		HealthCheckInfo hcInfo = new HealthCheckInfo();

		HealthCheck.checkComponents(
				HealthCheck.getConsoleAndIdentityComponents(
						this.mfInstanceInfo),
				hcInfo);
		hcInfo.computeOverallStatus();

		if (hcInfo.isOverallPassed())
		{
			JSONObject envDetails = this.apiHelper.fetchEnvDetailsFromName(
					this.authToken, getAccountsEnvironmentApiUrl(),
					environmentName);

			HealthCheck.checkComponents(
					HealthCheck.getEnvironmentComponents(envDetails,
							this.mfInstanceInfo.isCloudInstance()),
					hcInfo);
			hcInfo.computeOverallStatus();
		}

		return hcInfo;
	}

	public String getEnvironments() throws MobileFabricException
	{
		return this.apiHelper.fetchEnvDetails(this.authToken,
				getAccountsEnvironmentApiUrl());
	}

	/**
	 * Returns the environment object found by name, serialized back to JSON text.
	 */
	public String getEnvironmentInfoByName(String environmentName)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");

		JSONObject envDetails = this.apiHelper.fetchEnvDetailsFromName(
				this.authToken, getAccountsEnvironmentApiUrl(),
				environmentName);

		return envDetails.toString();
	}

	public String getAccountsInfo() throws MobileFabricException
	{
		return this.apiHelper.getAccountsInfo(this.authToken,
				this.mfInstanceInfo.getAccountsApiUrl() + "/accounts");
	}

	/**
	 * Works from URLs alone and needs no login. An explicit accounts URL wins; otherwise a console
	 * URL has any trailing '/' removed and is joined to the configured accounts context path with
	 * a single '/'. The proxy settings from properties are applied through a static InstanceInfo
	 * call before the request.
	 */
	public String getAccountConfigInfo(URL consoleUrl, URL accountsUrl)
			throws MobileFabricException
	{
		String accountsUrlStr = null;
		PropertiesHelper props = new PropertiesHelper();

		if (accountsUrl != null)
		{
			accountsUrlStr = accountsUrl.toString();
		}
		else
		{
			String consoleUrlStr = StringHelper.trimTrailingCharacter(
					consoleUrl.toString(),
					'/');
			accountsUrlStr = String.format("%s/%s", consoleUrlStr,
					props.getAccountsContextPath());
		}

		InstanceInfo.setProxyInformation(props.getProxyHost(),
				props.getProxyPort(),
				props.getProxyUsername(), props.getProxyPassword());

		String accountsConfigUrlTemplate = "%s/api/v1_0/accounts/config";
		String accountsConfigUrl = String.format(accountsConfigUrlTemplate,
				accountsUrlStr);

		String accountConfigResponse = this.apiHelper
				.getAccountConfig(accountsConfigUrl);

		try
		{
			// The response counts as valid only if it parses as a JSON object that has an
			// "oauth_login_url" key. Both a parse failure and a missing key raise JSONException
			// and become the same generic error; otherwise the raw text is returned.
			JSONObject accountConfig = new JSONObject(accountConfigResponse);
			// The value is discarded; the get serves only as a presence check, since a missing key
			// throws.
			accountConfig.get("oauth_login_url");
		}
		catch (JSONException e)
		{
			throw new MobileFabricException(
					"Error processing response, please check the specified URL and try again.");
		}

		return accountConfigResponse;
	}

	/**
	 * Returns the same token as getAuthToken, but publicly.
	 */
	public String getIdentityToken()
	{
		return this.authToken;
	}

	/**
	 * Posts to .../apps/{appId}/clientbins/create; the app id lookup honours the context's
	 * sub-type.
	 */
	public void uploadClientBinary(AppContext appContext,
			ClientBinaryInfo clientbinaryInfo) throws MobileFabricException
	{
		String uploadURL = getWorkspaceAppsApiUrl() + "/"
				+ fetchAppIdFromAppContext(appContext) + "/clientbins";

		this.apiHelper.uploadNativeClientBinary(this.authToken,
				uploadURL + "/create", clientbinaryInfo);
	}

	public String getAccountsEnvironmentApiUrl()
	{
		return this.mfInstanceInfo.getAccountsApiUrl() + "/environments";
	}

	/**
	 * Base for app endpoints: a workspace URL W gives W/apps, and most app URLs here append
	 * /{appId} and a further path to it.
	 */
	protected String getWorkspaceAppsApiUrl()
	{
		return this.mfInstanceInfo.getWorkspaceApiUrl() + "/apps";
	}

	protected String getWorkspaceServicesApiUrl()
	{
		return this.mfInstanceInfo.getWorkspaceApiUrl() + "/service";
	}

	/**
	 * Builds the export profile URL and then appends the optional parameters unencoded, e.g.
	 * fileVersion "2" adds "&fileVersion=2" and a null value adds nothing.
	 */
	protected String getWorkspaceSvcProfileUrl(String appId, String envGuid,
	        String appVersion, String appBaseId, String fileVersion, String reconfigurationLevel)
			throws MobileFabricException
	{
	    StringBuilder profileUrlVersion2 = new StringBuilder(getWorkspaceSvcProfileUrl(appId, envGuid, appVersion, appBaseId, true));
	    if (fileVersion != null) {
	        profileUrlVersion2.append("&fileVersion=" + fileVersion);
	    }
	    if (reconfigurationLevel != null) {
	        profileUrlVersion2.append("&reconfigurationLevel=" + reconfigurationLevel);
	    }
	    return profileUrlVersion2.toString();
	}

	/**
	 * Example: isExport true and app id "a1" give
	 * W/profiles/apps/a1/export?envguid=..&baseid=..&version=.., with the three query values
	 * URL-encoded.
	 */
	protected String getWorkspaceSvcProfileUrl(String appId, String envGuid,
	        String appVersion, String appBaseId, boolean isExport)
			throws MobileFabricException
	{
		String exportOrImport = isExport ? "export" : "import";
		String profileUrl = this.mfInstanceInfo.getWorkspaceApiUrl()
				+ "/profiles/apps/" + appId + "/" + exportOrImport + "?envguid="
				+ encode(envGuid) + "&baseid=" + encode(appBaseId) + "&version="
				+ encode(appVersion);

		return profileUrl;
	}

	/**
	 * The password argument goes through CryptoHelper.decrypt before any login. When the instance
	 * supplies the alternate login URL, login goes through that helper together with the console's
	 * /accountInfo URL. Otherwise AuthHelper obtains the token using the instance's external-auth
	 * and MFA flags and the accounts provider-login endpoint.
	 */
	private String authenticate(String user, String password)
			throws MobileFabricException
	{
		ValidateParam.notBlank(user, "user");
		ValidateParam.notBlank(password, "password");

		password = CryptoHelper.decrypt(password);

		String authToken = null;

		String siteMinderLoginUrl = this.mfInstanceInfo.getSiteMinderLoginUrl();

		if (StringUtils.isNotBlank(siteMinderLoginUrl))
		{
			String accountInfoUrl = this.mfInstanceInfo.getConsoleUrlWithContextPath()
					+ "/accountInfo";

			authToken = SiteMinderAuthHelper.login(siteMinderLoginUrl,
					accountInfoUrl, user, password);
		}
		else
		{

		    authToken = AuthHelper.getManageToken(
		            this.mfInstanceInfo.useExternalAuthentication(),
		            this.mfInstanceInfo.useMFA(),
		            this.mfInstanceInfo.getLoginUrl(),
		            this.mfInstanceInfo.getAccountsApiUrl() + "/provider-login",
		            this.mfInstanceInfo.getAccountId(), user, password);
		}

		return authToken;

	}

	/**
	 * On cloud instances AuthHelper picks the configured account out of the accounts list.
	 * On-premise, the first entry of the returned array is taken and its "account_id" is stored.
	 * The GUID and identity tenant URL set at the end are read by nearly every later operation.
	 */
	private void verifyAccountAccess() throws MobileFabricException
	{
		String accountsInfo = getAccountsInfo();
		JSONObject accountInfo;

		if (this.mfInstanceInfo.isCloudInstance())
		{
			accountInfo = AuthHelper.verifyAccessToAccount(accountsInfo,
					this.mfInstanceInfo.getAccountId());
		}
		else
		{
			// An empty array makes getJSONObject(0) throw. A missing "account_id" gives "" from
			// optString, and Long.parseLong then throws NumberFormatException.
			JSONArray jsonArray = new JSONArray(accountsInfo);
			accountInfo = jsonArray.getJSONObject(0);
			this.mfInstanceInfo.setAccountId(Long.parseLong(accountInfo
					.optString("account_id")));
		}

		// optString yields "" for an absent key, so a missing GUID or auth_url is stored as an
		// empty string rather than failing here.
		this.mfInstanceInfo.setAccountGuid(accountInfo.optString("account_guid"));
		this.mfInstanceInfo.setIdentityServiceTenantUrl(accountInfo
				.optString("auth_url"));
	}

	/**
	 * Resolves the app id, asks the helper for the object-service verbs under .../apps/{appId},
	 * and extracts the verbs metadata through JSONHelper.
	 */
	public String getObjectServiceVerbsMeta(AppContext appContext)
			throws MobileFabricException
	{
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		String appsUrl = getWorkspaceAppsApiUrl();

		String[] appInfoArray = this.apiHelper
				.getAppIdAndBaseIdFromAppList(this.authToken, getWorkspaceAppsApiUrl(), appContext);
		String appId = appInfoArray[0];
		String objectServiceVerbsResponse = this.apiHelper.getObjectServiceVerbsResponse(getAuthToken(), appsUrl + "/" + appId);

		return JSONHelper.getVerbsMetaFromObjectServiceResponse(objectServiceVerbsResponse);
	}

	/**
	 * Builds a payload describing the environment and account, starts the async request and polls
	 * until its result text is available. That text is parsed by fetchAppInfoFromEASResponse,
	 * which looks up the environment id a second time.
	 */
	public AppInfo getEASAppInfo(String environmentName, int timeout)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		String accountsBaseUrl = this.mfInstanceInfo.getAccountsApiUrl() + "/";
		String accountGuid = this.mfInstanceInfo.getAccountGuid();
		String envGuid = fetchEnvIdFromName(environmentName);
		String workspaceUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		String authUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		boolean isCloud = this.mfInstanceInfo.isCloudInstance();

		JSONObject payload = new JSONObject();
		payload.put("env_name", environmentName);
		payload.put("accounts_base_url", accountsBaseUrl);
		payload.put("account_guid", accountGuid);
		payload.put("env_guid", envGuid);
		payload.put("authService_url", authUrl);
		payload.put("workspace_url", workspaceUrl);
		payload.put("is_cloud", isCloud);

		String easAppAsyncResponse = this.apiHelper.getEasApp(getAuthToken(),
				workspaceUrl, payload);

		String easAppResponse = this.apiHelper.pollForCompletion(
				getAuthToken(), timeout, easAppAsyncResponse, null,
				"EAS appinfo");

		return fetchAppInfoFromEASResponse(easAppResponse, environmentName);
	}

	/**
	 * The deployment package file must exist. It is posted to .../apps/{appId}/publish/promote
	 * with the same environment payload as getEASAppInfo plus save_profile false, and the call
	 * then polls until the status reads "Published".
	 */
	public void promoteApp(String environmentName,
			AppContext appContext, String deploymentPackage)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");

		FileHelper.verifyFileExists(deploymentPackage);

		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String accountsBaseUrl = this.mfInstanceInfo.getAccountsApiUrl() + "/";
		String accountGuid = this.mfInstanceInfo.getAccountGuid();
		String workspaceUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		boolean isCloud = this.mfInstanceInfo.isCloudInstance();

		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
				this.authToken, getWorkspaceAppsApiUrl()
				        + fetchSubTypeUrl(appContext.getSubType()),
				appContext);
		String appId = appInfoArray[0];
		String appBaseId = appInfoArray[1];
		String promoteUrl = getWorkspaceAppsApiUrl() + "/" + appId
				+ "/publish/promote";

		JSONObject payload = new JSONObject();
		payload.put("env_guid", envGuid);
		payload.put("env_name", environmentName);
		payload.put("account_guid", accountGuid);
		payload.put("authService_url", authSvcUrl);
		payload.put("accounts_base_url", accountsBaseUrl);
		payload.put("workspace_url", workspaceUrl);
		payload.put("is_cloud", isCloud);
		payload.put("save_profile", false);

		APIHelper.promoteDeploymentPackage(promoteUrl, deploymentPackage,
				payload, this.authToken);

		this.apiHelper.pollForPublishCompletion(this.authToken, authSvcUrl,
				envGuid, appBaseId, appContext, "Published",
				"Failed to Promote", false, true);
	}

	/**
	 * Shared core for app publish and unpublish. For unpublish, the server is first asked whether
	 * the version may be removed, and a non-blank reason is thrown. The async request is then
	 * sent; if the server answers 404 and fallback is allowed, the older synchronous environment
	 * endpoint is used instead of polling.
	 */
	private void publishOrUnpublishApp(String environmentName,
			AppContext appContext, boolean releaseLock, String appKey,
			String appSecret, String secAppKey, String secAppSecret,
			boolean fallbackToSyncPublish, boolean isUnpublish,
			boolean skipWebAppPublish, boolean incremental,
			boolean skipSwaggerFiles, boolean skipEngagementPublish,
			String webAppVersion, boolean verbose, String subType, boolean publishMicroApps)
			throws MobileFabricException
	{
		ValidateParam.notBlank(environmentName, "environmentName");
		ValidateParam.notBlank(appContext.getAppName(), "appName");

		String commandName = isUnpublish ? "unpublish" : "publish";
		String authSvcUrl = this.mfInstanceInfo.getIdentityServiceTenantUrl();
		String envGuid = fetchEnvIdFromName(environmentName);
		String accountsBaseUrl = this.mfInstanceInfo.getAccountsApiUrl() + "/";
		String accountGuid = this.mfInstanceInfo.getAccountGuid();
		String workspaceUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		boolean isCloud = this.mfInstanceInfo.isCloudInstance();

		String[] appInfoArray = this.apiHelper.getAppIdAndBaseIdFromAppList(
				this.authToken, getWorkspaceAppsApiUrl()
				        + fetchSubTypeUrl(appContext.getSubType()),
				appContext);
		String appId = appInfoArray[0];
		String appBaseId = appInfoArray[1];

		String publishUrl = getWorkspaceAppsApiUrl() + "/" + appId
				+ "/publish";
		if (isUnpublish)
		{
			String isUnpublishAllowed = this.apiHelper
					.checkIfAppVersionCanBeUnpublished(this.authToken,
							authSvcUrl, envGuid, appBaseId,
							appContext.getAppVersion());

			if (StringUtils.isNotBlank(isUnpublishAllowed))
			{
				throw new MobileFabricException(isUnpublishAllowed);
			}

			publishUrl += "/remove";
		}

		// A fresh CompositePublishInfo is built per call, and the same object is handed to both
		// the publish request and the later poll.
		CompositePublishInfo compositePublishInfo = new CompositePublishInfo();
		compositePublishInfo.setPublishMicroApps(publishMicroApps);
		compositePublishInfo.setNewServer(false);
		compositePublishInfo.setWorkspaceApiUrl(getWorkspaceAppsApiUrl());

		boolean asyncPublishSupported = true;
		try
		{
			this.apiHelper.appPublishUnpublish(this.authToken, publishUrl,
					envGuid, environmentName, accountGuid, authSvcUrl,
					accountsBaseUrl, workspaceUrl, getWorkspaceAppsApiUrl() + "/" +appId, appKey, appSecret, secAppKey,
					secAppSecret, isCloud, skipWebAppPublish, incremental,
					skipSwaggerFiles, skipEngagementPublish, webAppVersion, compositePublishInfo);
		}
		catch (MobileFabricException e)
		{
			// Only a 404 with fallbackToSyncPublish enabled is absorbed; any other error, or a 404
			// without fallback, propagates unchanged.
			if (e.getStatus() == HttpStatus.SC_NOT_FOUND
					&& fallbackToSyncPublish)
			{
				asyncPublishSupported = false;
				LOG.debug("Asynchronous " + commandName
						+ " is not supported by this version of HCL Volt MX Foundry, falling back to synchronous version.");
			}
			else
			{
				throw e;
			}
		}

		if (asyncPublishSupported)
		{
			final String expectedStatus = isUnpublish ? "Not Published"
					: "Published";
			// The base id for polling comes from a fresh lookup using the subType parameter, not
			// the context's sub-type that filtered the id lookup above.
			this.apiHelper.pollForPublishCompletion(getAuthToken(), authSvcUrl,
					envGuid,
					fetchAppBaseIdFromAppName(appContext.getAppName(), subType), appContext,
					expectedStatus,
					isUnpublish ? "Failed to unpublish" : "Failed to publish",
					false,
					verbose, compositePublishInfo);
		}
		else
		{
			// The synchronous request goes to the accounts environment endpoint, e.g. environment
			// id "e1" and publish give .../environments/e1/publish, with the console URL as
			// referer. Only this path uses releaseLock.
			String refererUrl = this.mfInstanceInfo.getConsoleUrl();

			this.apiHelper.appPublishUnpublish(this.authToken,
					getAccountsEnvironmentApiUrl() + "/" + envGuid + "/"
							+ commandName,
					refererUrl, appId, releaseLock, appKey,
					appSecret);
		}
	}

	/**
	 * Example: name "My App" and version "2" give
	 * W/apps/import?suppressWarnings=true&appName=My+App&version=2. A given name must first
	 * resolve through validateAppName; the version is appended as given.
	 */
	private String syncImportApp(String fileName, String appName,
			String appVersion, String importUrl, String subType)
			throws MobileFabricException
	{
		importUrl += "/import?suppressWarnings=true";
		if (StringUtils.isNotBlank(appName))
		{
			validateAppName(appName, appVersion, subType);
			importUrl += "&appName=" + encode(appName);
		}

		if (StringUtils.isNotBlank(appVersion))
		{
			importUrl += "&version=" + appVersion;
		}

		return this.apiHelper.importApp(this.authToken, importUrl, fileName);
	}

	/**
	 * Both modes post to the async zip-import endpoint and poll the result. With importAsNew, a
	 * name that already resolves is an error and a failed lookup means the import may proceed as
	 * new. Without it, a given name must exist and match the name stored inside the zip.
	 */
	private String asyncImportApp(String fileName, String appName,
			String appVersion, int timeout, String importUrl, String subType,
			boolean importAsNew) throws MobileFabricException
	{
		importUrl += "/zipimport?isAsync=true";

		if (importAsNew)
		{
			try
			{
				ValidateParam.notBlank(appName, "appName");

				validateAppName(appName, appVersion, subType);

				StringBuffer errorMessage = new StringBuffer();
				errorMessage
						.append("Failed to import - App already exists with given app name \""
								+ appName);
				if (StringUtils.isNotBlank(appVersion))
				{
					errorMessage.append(
							"\" and version \"" + appVersion
									+ "\". Please choose a new app name or version.");
				}
				else
				{
					errorMessage.append(". Please choose a new app name");
				}
				// A plain Exception is thrown here so that the final catch converts its message.
				// The MobileFabricException catch above thus handles only lookup failures from
				// validateAppName.
				throw new Exception(errorMessage.toString());
			}
			catch (IllegalArgumentException e)
			{
				throw new MobileFabricException(
						"Parameter appName should not be null, empty string or blank. To use Import As New Option, App Name is Mandatory.");
			}
			catch (MobileFabricException e)
			{
				ConsoleLogger.log("Importing as a new app in progress");
			}
			catch (Exception ex)
			{
				throw new MobileFabricException(ex.getMessage());
			}
		}
		else if (StringUtils.isNotBlank(appName))
		{
			validateAppName(appName, appVersion, subType);

			AppImportZip appZip;
			String zipAppName;
			try (ZipFile zipFile = new ZipFile(fileName))
			{
				appZip = new AppImportZip(zipFile);
				zipAppName = appZip.getAppName();
			}
			catch (IOException e)
			{
				// Any IOException in this block, including a missing or unreadable file, is
				// reported as an invalid app zip.
				throw new MobileFabricException("App zip is not valid");
			}

			// The comparison ignores case, so "MyApp" in the zip matches "-a myapp".
			if (!zipAppName.equalsIgnoreCase(appName))
			{
				throw new MobileFabricException(
						"The Application name within the uploaded ZIP doesn't match with the name provided to '-a' attribute. If you wish to import as a new application you can use '-importAsNew' to the command. Please refer to help command for more details.");
			}
		}

		// appName may still be blank here when no name was supplied, and it is passed to the
		// helper as given.
		String asyncAppImportResponse = this.apiHelper.importAppAsync(
				this.authToken, importUrl, appName, appVersion, fileName, importAsNew);

		return this.apiHelper.pollForCompletion(this.authToken, timeout,
				asyncAppImportResponse, null, "App import");
	}

	/**
	 * Performs the id lookup only for its effect: nothing is returned, and failure is signalled by
	 * the lookup's exception.
	 */
	private void validateAppName(String appName, String appVersion, String subType)
			throws MobileFabricException
	{
		fetchAppIdFromAppContext(new AppContext(appName, appVersion, subType));
	}

	protected String fetchEnvIdFromName(String envName)
			throws MobileFabricException
	{
		return this.apiHelper.fetchEnvIdFromName(getAuthToken(),
				getAccountsEnvironmentApiUrl(),
				envName);
	}

	/**
	 * The same label and trailing true are used for every download here, including deployment
	 * packages.
	 */
	protected String downloadFile(String profilesURL, String authToken,
			String fileName) throws MobileFabricException
	{
		return APIHelper.downloadFile(new HttpGet(profilesURL), authToken, null,
				"Service Profile Configuration", fileName, true);
	}

	/**
	 * The sub-type filter is appended to the app list URL only when the context has a non-blank
	 * sub-type.
	 */
	private String fetchAppIdFromAppContext(AppContext appContext)
			throws MobileFabricException
	{
		return this.apiHelper.getAppIdFromAppContext(this.authToken,
				getWorkspaceAppsApiUrl()
						+ fetchSubTypeUrl(appContext.getSubType()),
				appContext);
	}

	/**
	 * Passes a null sub-type, so no "?subType=" filter is added to the list URL.
	 */
	private String fetchAppBaseIdFromAppName(String appName) throws MobileFabricException
	{
		return fetchAppBaseIdFromAppName(appName, null);
	}

	private String fetchAppBaseIdFromAppName(String appName, String subType) throws MobileFabricException
	{
		return this.apiHelper.getAppBaseIdFromAppName(this.authToken,
				getWorkspaceAppsApiUrl()
						+ fetchSubTypeUrl(subType),
				appName);
	}

	public String fetchAppSubTypeFromAppContext(AppContext appContext) throws MobileFabricException
	{
        return this.apiHelper.getAppSubTypeFromAppContext(this.authToken,
                getWorkspaceAppsApiUrl(), appContext);
    }

	/**
	 * Example: "x" gives "?subType=x"; null, empty or blank input gives "".
	 */
	private String fetchSubTypeUrl(String subType)
	{
		return StringUtils.isNotBlank(subType) ? "?subType=" + subType : "";
	}

	/**
	 * Cloud instances keep their dev-portal URL; on-premise the value is read from the accounts
	 * API with the new token.
	 */
	private void updateOnPremMFInstanceInfoWithDevportalURL(
			InstanceInfo mfInstanceInfo, String authToken)
			throws MobileFabricException
	{
		if (!mfInstanceInfo.isCloudInstance())
		{
			mfInstanceInfo
					.setDevportalUrlWithContextPath(this.apiHelper
							.getDevportalBaseUrlFromAccounts(
									mfInstanceInfo.getAccountsApiUrl(),
									authToken));
		}
	}

	/**
	 * Form-style UTF-8 encoding: a space becomes "+" and "&" becomes "%26", so names and ids
	 * cannot break the query string they are placed in.
	 */
	private static String encode(String appName) throws MobileFabricException
	{
		try
		{
			return URLEncoder.encode(appName, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new MobileFabricException(
					"Failed to encode the value " + appName + ".", e);
		}
	}

	/**
	 * Both paths must exist. The config file is read as text and applied by LockConfigManager, and
	 * any exception on the way is rethrown with its message after a fixed prefix.
	 */
	public void applyLockConfig(String configFilePath, String appPath,
			String lockedAppName) throws MobileFabricException
	{
		FileHelper.verifyFileExists(configFilePath);
		FileHelper.verifyFileExists(appPath);
		try
		{
			String configFile = FileHelper.readFileFromFileSystem(configFilePath);
			LockConfigManager lockConfigManager = new LockConfigManager(appPath,
					configFile, lockedAppName);
			lockConfigManager.execute();
		}
		catch (Exception e)
		{
			throw new MobileFabricException(
					"Failed to apply the lock config json file. Reason:\n"
							+ e.getMessage());
		}
	}

	/**
	 * Unlike applyLockConfig, exceptions from the unlock manager propagate unwrapped.
	 */
	public void removeLockConfigs(String appPath, String unlockedAppName) throws Exception
	{
		FileHelper.verifyFileExists(appPath);
		UnlockConfigManager unlockConfigManager = new UnlockConfigManager(appPath, unlockedAppName);
		unlockConfigManager.execute();
	}

	/**
	 * Example: workspace URL W, id "a1" and type "minor" give
	 * W/apps/a1/service/upgrade_version?upgrade_type=minor.
	 */
	public static final String UPGRADE_MAP_API_TEMPLATE = "%s/apps/%s/service/upgrade_version?upgrade_type=%s";
	/**
	 * A failed server call returns null instead of throwing, so callers receive a null map. A
	 * response that is not a flat JSON object of string values raises JsonProcessingException.
	 */
	public Map<String, String> getServiceUpgradeVersionMap(String appId, String upgradeType) throws JsonProcessingException
	{

		String upgradeMapUrl = String.format(UPGRADE_MAP_API_TEMPLATE, this.mfInstanceInfo.getWorkspaceApiUrl(), appId, upgradeType);

		String responseContent;
		try {
			responseContent = getAPIHelper().getServiceUpgradeVersionMap(upgradeMapUrl, this.getAuthToken());
		} catch(MobileFabricException e) {
			return null;
		}

		return ObjectMapperUtil.getDefaultObjectMapper().readValue(responseContent, new TypeReference<HashMap<String, String>>() {
		});
	}

	/**
	 * Returns the raw JSON array text that callers parse themselves; any failure is rethrown with
	 * a prefixed reason.
	 */
	public String getSnapshotListForAppEnvCombination(String appId, String envGuid) throws MobileFabricException
	{
		String snapshotListUrl = this.mfInstanceInfo.getWorkspaceApiUrl() + "/apps/" + appId + "/environments/" + envGuid + "/snapshots";

		String responseContent;

		try {
			responseContent = this.getAPIHelper().getSnapshotListForAppEnvCombination(snapshotListUrl,this.getAuthToken());
		} catch (MobileFabricException e) {
			throw new MobileFabricException("Failed to generate the snapshots list. Reason:\n" + e.getMessage());
		}

		return responseContent;
	}

	/**
	 * Builds the puid-to-name map from the "users" array of the account-users response. A
	 * duplicate puid keeps the last name seen, and an entry missing "puid" or "name" makes
	 * getString throw.
	 */
	public Map<String, String> getPuidToNameMap() throws MobileFabricException {
		String requestUrl = this.mfInstanceInfo.getIdentityAccountsTenantUrl() + "/api/v1/account_users?account_guid=" + this.mfInstanceInfo.getAccountGuid();

		String responseContent;

		try {
			responseContent = this.getAPIHelper().getPuidToNameMap(requestUrl,this.authToken);
		}catch(MobileFabricException e) {
			throw new MobileFabricException("Failed to generate the puid to names map. Reason:\n" + e.getMessage());
		}

		Map<String,String> puidToNameMap = new HashMap<String,String>();

		JSONArray users = new JSONObject(responseContent).getJSONArray("users");

		IntStream.range(0,users.length())
				 .mapToObj(i -> users.getJSONObject(i))
				 .forEach(obj -> puidToNameMap.put(obj.getString("puid"),obj.getString("name")));

		return puidToNameMap;
	}

	/**
	 * Reserves a unique temporary zip path and exports the app there asynchronously. It then
	 * fetches the server's upgrade map for the app id and hands the zip, map and target path to an
	 * UpgradeVersionManager. The argument checks run after the temporary path is chosen but before
	 * any export.
	 */
	public void generateUpgradedAppVersion(String appExportPath, String appName, String appVersion, String upgradeType, Integer timeout) throws MobileFabricException
	{
		String downloadedZipPath;
		try {
			Path tempFile = null;

			// The file is created only to obtain a unique name and is deleted again, so exportApp
			// receives a path naming no existing file.
			tempFile = Files.createTempFile("Apps", ".zip");

			downloadedZipPath = tempFile.toString();

			Files.deleteIfExists(tempFile);
		} catch (IOException e) {
			throw new MobileFabricException("Failed to create temp-file for downloading app zip for upgrading. Reason: \n" + e.getMessage());
		}

		Optional.ofNullable(downloadedZipPath)
				.orElseThrow( () -> new MobileFabricException("Failed to create temp-file for downloading app zip for upgrading"));

		ValidateParam.notBlank(appExportPath, "appExportPath");
		ValidateParam.isAmong(upgradeType, "upgradeType", "minor", "major");

		ConsoleLogger.log("Downloading from Foundry Console...");
		// The boxed timeout goes through timeoutGenerator to produce the int that exportApp takes.
		exportApp(downloadedZipPath, appName, appVersion, true, UpgradeVersionHelper.timeoutGenerator(timeout));

		AppContext appContext = new AppContext(appName, appVersion, "");
		String[] appIdBaseId = this.getAPIHelper()
				.getAppIdAndBaseIdFromAppList(this.getAuthToken(),
						this.getWorkspaceAppsApiUrl(), appContext);
		String appId = appIdBaseId[0];

		try {

			// A null map from a failed fetch is passed on to the manager as it is. Any exception
			// from the fetch or the manager becomes a MobileFabricException carrying its message.
			Map<String, String> serviceUpgradeMap = getServiceUpgradeVersionMap(appId, upgradeType);

			UpgradeVersionManager upgradeVersionManager = generateUpgradeVersionManager(downloadedZipPath,
																						serviceUpgradeMap,
																						appExportPath,
																						appName,
																						appVersion,
																						upgradeType,
																						"Apps");

			upgradeVersionManager.execute();
		} catch (Exception e) {
			throw new MobileFabricException("Failed to generate upgraded app version. Reason:\n" + e.getMessage());
		}
	}

	/**
	 * Same sequence as the app variant, with exportService and "Services". The service id fills
	 * the app-id slot of the upgrade-map URL template.
	 */
	public void generateUpgradedServiceVersion(String appExportPath, String serviceName, String serviceVersion, String upgradeType, Integer timeout) throws MobileFabricException
	{
		String downloadedZipPath;
		try {
			Path tempFile = null;

			tempFile = Files.createTempFile("Services", ".zip");

			downloadedZipPath = tempFile.toString();

			Files.deleteIfExists(tempFile);
		} catch (IOException e) {
			throw new MobileFabricException("Failed to create temp-file for downloading service zip for upgrading. Reason: \n" + e.getMessage());
		}

		Optional.ofNullable(downloadedZipPath)
				.orElseThrow( () -> new MobileFabricException("Failed to create temp-file for downloading service zip for upgrading"));

		ValidateParam.notBlank(appExportPath, "appExportPath");
		ValidateParam.isAmong(upgradeType, "upgradeType", "minor","major");

		exportService(downloadedZipPath, serviceName, serviceVersion, true, UpgradeVersionHelper.timeoutGenerator(timeout));

		String fetchUrl = getWorkspaceServicesApiUrl() + "/versions?name="
				+ serviceName;
		String serviceId = this.apiHelper.getServiceIdFromNameAndVersion(
				this.getAuthToken(), fetchUrl, serviceName, serviceVersion);

		try {
			Map<String, String> serviceUpgradeMap = getServiceUpgradeVersionMap(serviceId, upgradeType);

			UpgradeVersionManager upgradeVersionManager = generateUpgradeVersionManager(downloadedZipPath,
																						serviceUpgradeMap,
																						appExportPath,
																						serviceName,
																						serviceVersion,
																						upgradeType,
																						"Services");

			upgradeVersionManager.execute();
		} catch (Exception e) {
			throw new MobileFabricException("Failed to generate upgraded service version. Reason:\n" + e.getMessage());
		}
	}

	/**
	 * Being protected and not final, this factory can be overridden to supply another manager; the
	 * two callers pass "Apps" or "Services" as resourceType.
	 */
	protected UpgradeVersionManager generateUpgradeVersionManager(String downloadedZipPath,
																  Map<String, String> serviceUpgradeMap,
																  String appExportPath,
																  String appName,
																  String appVersion,
																  String upgradeType,
																  String resourceType) throws MobileFabricException {
		return new UpgradeVersionManager(downloadedZipPath, serviceUpgradeMap, appExportPath, appName, appVersion, upgradeType, resourceType);
	}

	/**
	 * Lists the existing jars first, then either uploads under a new target name derived from an
	 * existing source or uploads the file under its own name. A blank list response is treated as
	 * a failed request.
	 */
	public void importJar(boolean override, String filePath, String source, String target) throws MobileFabricException {
		String workspaceApiUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		String uploadJarURL = workspaceApiUrl + "/jars?resource_type=jar";

		String response = fetchAllJars();
		if(StringUtils.isBlank(response))
			throw new MobileFabricException("Request Failed. Try again.");
		JSONArray jarList = new JSONArray(response);

		// The name is the file name after the last separator of either kind, e.g. "a.jar" for
		// "C:\\libs\\a.jar" and for "/libs/a.jar".
		int startIndex = Math.max(filePath.lastIndexOf("\\"), filePath.lastIndexOf("/")) + 1;
		String jarName = filePath.substring(startIndex);

		// Rename mode: the source must match an existing jar and the target, defaulting to the
		// file's own name, must not; both comparisons ignore case. Example: existing ["a.jar"],
		// source "a.jar", no target and file "b.jar" give target "b.jar", which is accepted.
		if(StringUtils.isNotBlank(source) || StringUtils.isNotBlank(target)) {
			if(StringUtils.isBlank(source))
				throw new MobileFabricException("Source needs to be specified if u want to use this option.");

			if(StringUtils.isBlank(target))
				target = jarName;

			AtomicBoolean isTarget = new AtomicBoolean(false);
			AtomicBoolean isSource = new AtomicBoolean(false);
			// The lambda below can only capture effectively final variables, and target may have
			// been reassigned above.
			String finalTarget = target;
			IntStream.range(0, jarList.length()).forEach(i->{
				String existingJarName = jarList.getJSONObject(i).getString("name");
				if(finalTarget.equalsIgnoreCase(existingJarName)) {
					isTarget.set(true);
				}
				if(source.equalsIgnoreCase(existingJarName))
					isSource.set(true);
			});

			if(!isSource.get())
				throw new MobileFabricException("Please choose the source name that already exists.");

			if(isTarget.get())
				throw new MobileFabricException("Please choose the new target name that does not exists.");

			this.apiHelper.uploadJar(this.authToken, uploadJarURL, source, target, filePath);
		} else {
			// Without override, an existing jar with the same name, ignoring case, blocks the
			// upload; with override it is sent regardless.
			if(!override) {
				AtomicBoolean jarExists = new AtomicBoolean(false);
				IntStream.range(0, jarList.length()).forEach(i -> {
					String existingJarName = jarList.getJSONObject(i).getString("name");
					if (jarName.equalsIgnoreCase(existingJarName)) {
						jarExists.set(true);
					}
				});

				if (jarExists.get())
					throw new MobileFabricException("Jar with '" + jarName + "' already exists. Please use -override option if you want to override the existing jar else choose a new name.");
			}
			this.apiHelper.uploadJar(this.authToken, uploadJarURL, jarName, null, filePath);
		}
	}

	/**
	 * Returns the raw JSON array text of all jars in the workspace.
	 */
	public String fetchAllJars() throws MobileFabricException {
		String workspaceApiUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		String getAllJarsUrl = workspaceApiUrl + "/jars";
		HttpGet getReq = new HttpGet(getAllJarsUrl);
		return RestHelper.getContentOnSuccess(getReq, this.authToken, null, "get all jars");
	}

	/**
	 * Finds the jar by name, ignoring case, and takes its id from the last path segment of its
	 * self link, e.g. ".../jars/j7" gives "j7". If several names match, the last one in the list
	 * is deleted.
	 */
	public void deleteJar(String jarName) throws MobileFabricException {
		String response = fetchAllJars();
		if(StringUtils.isBlank(response))
			throw new MobileFabricException("Request Failed. Try again.");
		JSONArray jarList = new JSONArray(response);

		AtomicReference<String> deleteJar = new AtomicReference<>("");
		IntStream.range(0, jarList.length()).forEach(i->{
			String existingJarName = jarList.getJSONObject(i).getString("name");
			if(jarName.equalsIgnoreCase(existingJarName)) {
				String jarLink = jarList.getJSONObject(i).getJSONObject("_links").getJSONObject("self").getString("href");
				int index = jarLink.lastIndexOf("/");
				deleteJar.set(jarLink.substring(index + 1));
			}
		});

		// An empty reference means no jar matched the given name.
		if(StringUtils.isEmpty(deleteJar.get()))
			throw new MobileFabricException("Failed to delete the jar as the jar with name '" + jarName + "' does not exists.");

		String workspaceApiUrl = this.mfInstanceInfo.getWorkspaceApiUrl();
		String getDeleteJarUrl = workspaceApiUrl + "/jars/" + deleteJar.get();
		HttpDelete deleteReq = new HttpDelete(getDeleteJarUrl);
		RestHelper.getContentOnSuccess(deleteReq, this.authToken, null, "Delete jar");
	}
}
