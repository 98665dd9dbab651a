/*
 * Drives the analytics wrap commands against the cloud's accounts, identity and workspace APIs.
 * initiateWrap validates input, checks that the environment supports wrapping, creates or reuses
 * the analytics app and publishes it if needed. It then starts a server-side wrap job and hands
 * off to wrapFetchFlow. wrapFetch either downloads a binary the workspace already holds or resumes
 * that same flow, and wrapDelete unpublishes and removes the app. Remote calls go through
 * getAPIHelper() with getAuthToken(), and URLs are built from the bases in getMFInstanceInfo().
 */
package com.wellato.console.tools.api;

import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.HttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Adds the wrap commands on top of Application and reuses its auth token, instance info,
 * publishApp and unpublishApp.
 */
public class ManagementApplication extends Application {
    /**
     * Each AppContext and the getAppInfo lookup in this class use this app version; the client
     * binary version is a separate value taken from WrapInfo.
     */
    private static final String DEFAULT_APP_VERSION = "1.0";

    /**
     * Validation runs first because later steps read the platform, binary version and keys from
     * wrapInfo. Publish state decides the next step: "Not Published" triggers publishApp and
     * "Error" aborts. "Published" requires any key and secret the user gave to match the server's.
     * Any other status string falls through without either action.
     */
    public void initiateWrap(WrapInfo wrapInfo)
            throws MobileFabricException {
        wrapInfo.validate();// Basic validation
        ConsoleLogger.logStep("Verifying cloud/environment details...");
        String[] emmInfo =
                getAPIHelper().checkEnvironmentHasAnalyticsWrappingFeatures(
                        getAuthToken(), getAccountsEnvironmentApiUrl(),
                        wrapInfo.getEnvironmentName());
        // Only the first element of the check result, the environment GUID, is used; it keys the
        // publish queries and the accounts environment URL.
        String envGuid = emmInfo[0];
        String accountsBaseUrl = getMFInstanceInfo().getAccountsApiUrl();
        String workspaceUrl = getMFInstanceInfo().getWorkspaceApiUrl();

        ConsoleLogger.logStep("Verifying app details...");
        String appId =
                getAPIHelper()
                        .createEmptyAnalyticsAppIfNotExists(
                                getWorkspaceAppsApiUrl(), getAuthToken(),
                                wrapInfo.getAppName());
        // Refuses to wrap when the workspace already holds a binary for this platform and version,
        // so an existing upload is not replaced.
        checkClientBinaryVersionDoesNotExist(getAuthToken(), workspaceUrl,
                appId, wrapInfo.getPlatform().name(),
                wrapInfo.getBinaryVersion());

        ConsoleLogger.logStep("Verifying app publish info...");
        String appPublishStatus =
                getAPIHelper().queryPublishUnpublishStatusOfApp(getAuthToken(),
                        getMFInstanceInfo().getIdentityServiceTenantUrl(),
                        envGuid, appId,
                        new AppContext(wrapInfo.getAppName(), DEFAULT_APP_VERSION),
                        new ArrayList<String>(), false);
        // Status strings are compared ignoring case, so "not published" also leads to publishing,
        // while "Published" skips this block and is checked after getAppInfo below.
        if ("Not Published".equalsIgnoreCase(appPublishStatus)) {
            ConsoleLogger.logStep("Publishing app...");
            // Publishes with the user's app key and secret plus the secondary pair; the remaining
            // booleans and empty strings are passed as fixed values.
            this.publishApp(wrapInfo.getEnvironmentName(), new AppContext(wrapInfo.getAppName(), DEFAULT_APP_VERSION),
                    false, wrapInfo.getAppKey(), wrapInfo.getAppSecret(),
                    wrapInfo.getSecAppKey(), wrapInfo.getSecAppSecret(), false, false, false,
                    false, false, "",
                    false, "",false);
        } else if ("Error".equalsIgnoreCase(appPublishStatus)) {
            throw new MobileFabricException("The cloud/environment ["
                    + wrapInfo.getEnvironmentName() + "] is in publish failed state.");
        }

        // Read after any publish, so the key, secret and service URL reflect what the server now
        // holds.
        AppInfo appInfo =
                getAPIHelper().getAppInfo(getAuthToken(),
                        getMFInstanceInfo().getIdentityServiceTenantUrl(),
                        null, envGuid, appId,
                        DEFAULT_APP_VERSION);

        // An app published during this run is not compared here, since appPublishStatus still
        // holds the status read before publishing.
        if ("Published".equalsIgnoreCase(appPublishStatus)) {
            if (isValueSpecifiedAndNotSame(wrapInfo.getAppKey(),
                    appInfo.getAppKey())
                    || isValueSpecifiedAndNotSame(wrapInfo.getAppSecret(),
                    appInfo.getAppSecret())) {
                throw new MobileFabricException(
                        "App was already published with different app key or secret.");
            }
        }

        // The server's key, secret and service URL replace the user's input and must be set before
        // buildWrapPayload, which sends these three fields.
        wrapInfo.setAppKey(appInfo.getAppKey());
        wrapInfo.setAppSecret(appInfo.getAppSecret());
        wrapInfo.setServiceUrl(appInfo.getServiceUrl());

        String accountsEnvironmentsUrl =
                HttpHelper.joinUrl(accountsBaseUrl, "environments/" + envGuid);
        ConsoleLogger.logStep("Starting client binary wrap job...");
        // buildWrapPayload zips the binary and signing files while the arguments are evaluated,
        // before the create request is sent.
        getAPIHelper().wrapClientBinary(getAuthToken(),
                HttpHelper.joinUrl(accountsEnvironmentsUrl,
                        "/emm/analytics/app/create"),
                wrapInfo.buildWrapPayload(appId));
        // Blocks until the job succeeds or polling gives up, then downloads the result, uploads it
        // and cleans up.
        wrapFetchFlow(wrapInfo, appId, accountsEnvironmentsUrl);
    }

    /**
     * Retrieves the result of an earlier wrap for the same app, platform and binary version. Only
     * the fetch checks apply, so no local binary or keystore is needed. The app must be an
     * analytics app published on the named environment. If the workspace already holds the binary
     * it is only downloaded; otherwise the server-side job is polled and finished through
     * wrapFetchFlow.
     */
    public void wrapFetch(WrapInfo wrapInfo)
            throws MobileFabricException {

        wrapInfo.validateWrapFetchInfo();

        ConsoleLogger.logStep("Verifying cloud/environment details...");
        String[] emmInfo =
                getAPIHelper().checkEnvironmentHasAnalyticsWrappingFeatures(
                        getAuthToken(), getAccountsEnvironmentApiUrl(),
                        wrapInfo.getEnvironmentName());
        String envGuid = emmInfo[0];
        String accountsBaseUrl = getMFInstanceInfo().getAccountsApiUrl();

        ConsoleLogger.logStep("Verifying app details...");
        String appId =
                getAppIdIfAppIsAnalyticsApp(getWorkspaceAppsApiUrl(),
                        wrapInfo.getAppName());
        // Unlike initiateWrap, this never publishes; any status other than "Published" stops the
        // fetch.
        checkAppPublishStateOfAppOnGivenEnvironment(wrapInfo, envGuid, appId);

        // Check if analytics binary version and platform is exists in Workspace
        String workspaceUrl = getMFInstanceInfo().getWorkspaceApiUrl();
        JSONObject clientBinaryInfo =
                getAPIHelper().getClientBinaryContentInfoForGivenVersionAndPlatform(
                        getAuthToken(), workspaceUrl, appId,
                        wrapInfo.getPlatform().name(),
                        wrapInfo.getBinaryVersion());

        // A non-null result means the workspace already holds this platform and version, so the
        // binary is only downloaded and nothing is uploaded or deleted.
        if (clientBinaryInfo != null) {

            String fileTypeExtension =
                    ClientPlatformType
                            .getFileTypeFromPlatform(wrapInfo.getPlatform());

            // The local file name comes from FileHelper with the platform's extension; the
            // download call's return value replaces it and is the path that gets logged.
            String wrappedBinaryFile =
                    FileHelper.getNewFileInCurrentDirectory("wrappedBinary",
                            fileTypeExtension);
            ConsoleLogger.logStep("Downloading analytics wrapped client binary...");
            wrappedBinaryFile =
                    getAPIHelper().downloadClientBinaryVersionForGivenPlatfrom(
                            clientBinaryInfo, getAuthToken(),
                            wrappedBinaryFile);
            ConsoleLogger.logStep("Analytics wrapped client binary is downloaded at ["
                    + wrappedBinaryFile + "]");
        } else {
            String accountsEnvironmentsUrl =
                    HttpHelper.joinUrl(accountsBaseUrl,
                            "environments/" + envGuid);

            // No stored binary yet, so the wrap job is polled and completed the same way as at the
            // end of initiateWrap.
            wrapFetchFlow(wrapInfo, appId, accountsEnvironmentsUrl);
        }
    }

    /**
     * Delete the analytics app associated with given appName from Volt MX
     * Cloud, unpublishing it first from every environment it is web published
     * on. If the app is published as a native client, then it will throw error.
     */
    public void wrapDelete(String appName)
            throws MobileFabricException {
        ConsoleLogger.logStep("Verifying app details...");
        String appId = getAppIdIfAppIsAnalyticsApp(getWorkspaceAppsApiUrl(), appName);

        ConsoleLogger.logStep("Verifying native client binary published info...");
        // A native publication blocks deletion outright, so it is checked before any unpublish
        // call changes server state.
        checkAppIsNotNativePublished(getAuthToken(), appId);

        String identityUrl = getMFInstanceInfo().getIdentityUrlWithContextPath();
        List<String> webPublishedEnvironmentList = new ArrayList<>();
        // The identity apps endpoint, filtered by baseid, is asked for the GUIDs of environments
        // where the app is web published.
        String publishEnvironmentListUrl =
                HttpHelper.joinUrl(identityUrl, "api/v1/apps") + "?" + "baseid=" + appId;

        ConsoleLogger.logStep("Verifying web client published info...");
        webPublishedEnvironmentList =
                getAPIHelper().getAppWebPublishedEnvironmentList(
                        getAuthToken(), publishEnvironmentListUrl);


        String workSpaceUrl = getMFInstanceInfo().getWorkspaceApiUrl();
        String deleteAppUrl = HttpHelper.joinUrl(workSpaceUrl, "apps/") + appId;

        // With no web publication the app is deleted directly; otherwise each environment is
        // unpublished first and the same delete follows.
        if (webPublishedEnvironmentList.isEmpty()) {
            ConsoleLogger.logStep("Deleting analytics app [" + appName + "] from Volt MX Cloud...");
            getAPIHelper().deleteWrappedBinary(deleteAppUrl, getAuthToken());
        } else {
            ConsoleLogger.logStep("Unpublishing analytics app from all published environments...");
            for (String envGuid : webPublishedEnvironmentList) {
                // unpublishApp takes an environment name, so each GUID is resolved with one extra
                // request per environment.
                String environmentName =
                        getAPIHelper().getEnvironmentNameFromEnvGuid(
                                getAuthToken(), getAccountsEnvironmentApiUrl(),
                                envGuid);
                this.unpublishApp(environmentName, new AppContext(appName, DEFAULT_APP_VERSION), false,
                        false, false);
            }
            ConsoleLogger.logStep("Deleting analytics app [" + appName + "] from Volt MX Cloud... ");
            getAPIHelper().deleteWrappedBinary(deleteAppUrl, getAuthToken());
        }
    }

    /**
     * Finishes a wrap job in a fixed order: wait for the job, download its output to a new local
     * file, upload that file to the workspace with the user's description, then delete the
     * server-side copy. The three accounts URLs share one query, e.g.
     * ...?appId=A1&platformType=<platform name>&appVersion=2.0. Because the delete comes last, a
     * download or upload that throws leaves the wrapped copy on the server for a later wrap-fetch.
     */
    private void wrapFetchFlow(WrapInfo wrapInfo, String appId,
                               String accountsEnvironmentsUrl)
            throws MobileFabricException {

        String fetchWrapJobStatusUrl =
                HttpHelper.joinUrl(accountsEnvironmentsUrl,
                        "emm/analytics/app/status") + "?appId=" + appId
                        + "&platformType="
                        + wrapInfo.getPlatform().name() + "&appVersion="
                        + wrapInfo.getBinaryVersion();

        ConsoleLogger.logStep("Waiting for client binary wrap job to complete...");
        waitForWrappingToComplete(fetchWrapJobStatusUrl);

        String fileTypeExtension =
                ClientPlatformType.getFileTypeFromPlatform(wrapInfo
                        .getPlatform());

        String wrappedBinaryFile =
                FileHelper.getNewFileInCurrentDirectory("wrappedBinary",
                        fileTypeExtension);

        String downloadWrappedBinaryUrl =
                HttpHelper.joinUrl(accountsEnvironmentsUrl,
                        "emm/analytics/app/fetch") + "?appId=" + appId
                        + "&platformType="
                        + wrapInfo.getPlatform().name() + "&appVersion="
                        + wrapInfo.getBinaryVersion();

        ConsoleLogger.logStep("Downloading analytics wrapped client binary...");
        wrappedBinaryFile =
                getAPIHelper().downloadAnalyticsBinary(getAuthToken(),
                        downloadWrappedBinaryUrl, wrappedBinaryFile);
        ConsoleLogger.logStep("Analytics wrapped client binary is downloaded at ["
                + wrappedBinaryFile + "]");
        String uploadBinaryUrl =
                getWorkspaceAppsApiUrl() + "/" + appId + "/clientbins/create";

        getAPIHelper().uploadClientBinary(getAuthToken(), uploadBinaryUrl,
                wrappedBinaryFile, wrapInfo.getPlatform().name(),
                wrapInfo.getBinaryVersion(), wrapInfo.getDescription());

        String deleteWrappedBinaryUrl =
                HttpHelper.joinUrl(accountsEnvironmentsUrl,
                        "emm/analytics/app/delete") + "?appId=" + appId
                        + "&platformType="
                        + wrapInfo.getPlatform().name() + "&appVersion="
                        + wrapInfo.getBinaryVersion();
        getAPIHelper().deleteWrappedBinary(deleteWrappedBinaryUrl, getAuthToken());
    }

    /**
     * Polls the job status up to 20 times with a 30000 ms sleep after each unsuccessful check, so
     * it waits about 20 × 30 s = 10 minutes before throwing the retry-later message. Success
     * returns at once; an interrupt during a sleep ends polling early and reaches the same
     * exception.
     */
    private void waitForWrappingToComplete(String fetchWrapJobStatusUrl)
            throws MobileFabricException {
        int maxIterations = 20;
        int pollWaitTimeInMilliseconds = 30000;
        int iteration = 0;

        while (iteration < maxIterations) {
            if (getAPIHelper().isWrapJobSuccess(getAuthToken(), fetchWrapJobStatusUrl)) {
                return;
            }
            try {
                Thread.sleep(pollWaitTimeInMilliseconds);
            } catch (InterruptedException ignored) {
				break;
            }
            iteration += 1;
        }
        throw new MobileFabricException(
                "Analytics wrapping is taking longer than expected. Try again later using 'wrap-fetch' command.");
    }

    private void checkClientBinaryVersionDoesNotExist(final String authToken,
                                                      String workspaceUrl, String appId, String platform,
                                                      String binaryVersion) throws MobileFabricException {
        // Any non-null content info counts as an existing binary, whatever it contains.
        if (getAPIHelper().getClientBinaryContentInfoForGivenVersionAndPlatform(
                authToken, workspaceUrl, appId, platform, binaryVersion) != null) {
            throw new MobileFabricException("Client binary for platform [" + platform
                    + "] and version [" + binaryVersion + "] already exist.");
        }
    }

    private void checkAppPublishStateOfAppOnGivenEnvironment(WrapInfo wrapInfo,
                                                             String envGuid, String appId) throws MobileFabricException {
        ConsoleLogger.logStep("Verifying app publish info...");
        String appPublishStatus =
                getAPIHelper().queryPublishUnpublishStatusOfApp(getAuthToken(),
                        getMFInstanceInfo().getIdentityServiceTenantUrl(),
                        envGuid, appId,
                        new AppContext(wrapInfo.getAppName(), DEFAULT_APP_VERSION),
                        new ArrayList<String>(), false);

        // Any status other than "Published", compared ignoring case, throws.
        if (!"Published".equalsIgnoreCase(appPublishStatus)) {
            throw new MobileFabricException("The app [" + wrapInfo.getAppName()
                    + "] is in publish failed state on cloud/environment ["
                    + wrapInfo.getEnvironmentName() + "]...");
        }
    }

    /**
     * Looks the app up by name and returns its id only when the second element, the subtype,
     * equals "analyticsapp" ignoring case. A missing app and an app of another subtype both end in
     * the same does-not-exist error.
     */
    private String getAppIdIfAppIsAnalyticsApp(String fetchAppsUrl,
                                               String appName) throws MobileFabricException {
        String appIdAndSubType[] =
                getAPIHelper().getAppIdAndSubType(fetchAppsUrl, getAuthToken(),
                        new AppContext(appName, DEFAULT_APP_VERSION));
        if (appIdAndSubType != null
                && appIdAndSubType[1].equalsIgnoreCase("analyticsapp")) {
            return appIdAndSubType[0];
        }
        throw new MobileFabricException("The given analytics app [" + appName
                + "] does not exist.");
    }

    /**
     * True only when the user gave a non-blank value that differs from the server's. For example
     * ("", "k1") and ("k1", "k1") are false, while ("k1", "k2") is true, and ("k1", null) is true
     * because equals returns false for null.
     */
    private static boolean isValueSpecifiedAndNotSame(String specifiedValue,
                                                      String targetValue) {
        return StringUtils.isNotBlank(specifiedValue)
                && !specifiedValue.equals(targetValue);
    }

    /**
     * Checks whether the volt mx cloud app is published as native client on
     * volt mx cloud environment. If the volt mx cloud app is published as native
     * client, then it fails.
     *
     * @throws MobileFabricException
     */
    private void checkAppIsNotNativePublished(final String authToken,
                                               String appId) throws MobileFabricException {
        Map<String, String> nativePublishedEnvironmentsInfo =
                getAppNativePublishedEnvironments(authToken, appId);
        if (!nativePublishedEnvironmentsInfo.isEmpty()) {
            // The map values, the environments' base URLs, are shown to the user before the
            // exception is thrown.
            List<String> environmentList = new ArrayList<>(nativePublishedEnvironmentsInfo.values());
            String environmentListInfo = Arrays.toString(environmentList.toArray());
            ConsoleLogger.logKeyValue("App binary is published as native client on", environmentListInfo);
            throw new MobileFabricException(
                    "The app binary with analytics is published on the above Volt MX Management environments. "
                            + "Please unpublish and delete the app from all Volt MX Management environments before wrap-delete.");
        }
    }

    /**
     * This api will iterates all the emm environments list and checks that the
     * given volt mx cloud app is published on that environment or not.
     *
     * @return Map have the details of native published emm environments. Key is
     * Environment guid value is EMM base url. The map contains the emm
     * environments where the given volt mx cloud app is published as native
     * clients, otherwise empty.
     * @throws MobileFabricException
     */

    private Map<String, String> getAppNativePublishedEnvironments(String authToken,
                                                                  String appId) throws MobileFabricException {
        // Only environments with this feature type are fetched, and the accounts URL asks the
        // server to leave out expired clouds.
        String featureType = "emm";

        /**
         * First get all the emm environments which are active and then for
         * each environment check whether app is published.
         */
        String accountsBaseUrl = getMFInstanceInfo().getAccountsApiUrl();
        String accountGuid = getMFInstanceInfo().getAccountGuid();
        String activeEnvironmentsForSpecificAccountApiUrl =
                HttpHelper.joinUrl(accountsBaseUrl,
                        "accounts/" + accountGuid + "/environments/")
                        + "?includeExpiredClouds=false&view=detail";
        Map<String, String> environmentsWithBaseUrl =
                getAPIHelper().getEnvironmentsListByFeatureType(authToken,
                        activeEnvironmentsForSpecificAccountApiUrl, featureType);
        Map<String, String> nativePublishedEnvironmentsInfo = new HashMap<String, String>();

        // Sends one publish_status request per environment, with the workspace app id as
        // externalId; a non-null EMM app id marks that environment as native published.
        for (String envGuid : environmentsWithBaseUrl.keySet()) {
            String baseUrl = environmentsWithBaseUrl.get(envGuid);
            String getAppPublishStatusUrl =
                    HttpHelper.joinUrl(accountsBaseUrl,
                            "environments/" + envGuid + "/app/publish_status")
                            + "?externalId=" + appId;
            String emmAppId =
                    getAPIHelper().getEmmAppIdIfPublishedToManagement(
                            getAppPublishStatusUrl, authToken);
            if (emmAppId != null) {
                nativePublishedEnvironmentsInfo.put(envGuid, baseUrl);
            }

        }
        return nativePublishedEnvironmentsInfo;
    }

}
