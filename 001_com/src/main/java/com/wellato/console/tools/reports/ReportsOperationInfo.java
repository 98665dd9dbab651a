/*
 * Carries the settings of one reports or dashboards operation, which the caller fills through
 * setters, and the session state that initialize derives from them. initialize must run after the
 * accounts API URL and auth token are set. It must also run before the helpers,
 * getAccountsVersionAPI, getJSessionID or getAwselbSession are used, since until then they return
 * null. The import operation reads the cloud flag, account id, reports type and helpers from here
 * for every report it handles.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What one reports or dashboards operation works with: the account and app it is for, the
 * token, and, once {@link #initialize()} has run, the helpers, the reports API of the accounts
 * service and the reports session.
 */
public class ReportsOperationInfo {

    private boolean isCloudInstance;
    private String accountGuid;
    private String accountsApiUrl;
    /**
     * A primitive long, so it reads 0 until set. The import operation turns it into the kaid text
     * on cloud instances and passes it along with the data source.
     */
    private long accountID;
    private String workSpaceAppsApiUrl;
    private String authToken;
    private String appName;
    private String appVersion;
    private String directoryName;
    private String environmentName;
    private String environmentGuid;
    private String reportsType;
    private String reportsZipFilePath;
    private String appGuid;

    /**
     * Set only by initialize, since it has no setter, so it stays null until then.
     */
    private String accountsVersionAPI;
    private String jSessionID;
    private String awselbSession;
    private ReportsHelper reportsHelper;
    private ReportsAPIHelper reportsAPIHelper;

    /**
     * Builds the helpers, moves the accounts API URL to the version that serves reports, and logs
     * in to the reports server with the auth token.
     */
    public void initialize() throws MobileFabricException {
        reportsHelper = new ReportsHelper();
        reportsAPIHelper = new ReportsAPIHelper();
        // Every occurrence of the V1_0_API text becomes the V1_1_API text, and a URL without it is
        // kept as is. A null accountsApiUrl throws NullPointerException here.
        accountsVersionAPI = accountsApiUrl.replace(ReportsConstants.V1_0_API, ReportsConstants.V1_1_API);

        // With accountsVersionAPI A and REPORTS value R, the URL is A/R/login; a trailing slash on
        // A would give a double slash.
        final String reportsLoginURL = String.format("%s/%s/login", accountsVersionAPI, ReportsConstants.REPORTS);
        final String response = reportsAPIHelper.getJasperSessionToken(authToken, reportsLoginURL);
        try {
            final JSONObject session = new JSONObject(response);
            // optString with a null default leaves the field null when the response lacks the key,
            // so a login that returns no session gives null sessions rather than an error.
            jSessionID = session.optString(ReportsConstants.JASPER_SESSION, null);
            awselbSession = session.optString(ReportsConstants.AWSELB_SESSION, null);
        } catch (JSONException e) {
            // Only a response that is not a JSON object fails here, and by then the helpers and
            // accountsVersionAPI are already set.
            throw new MobileFabricException("Failed to parse the reports login response.", e);
        }
    }

    public boolean getIsCloudInstance() {
        return isCloudInstance;
    }

    public void setIsCloudInstance(boolean isCloudInstance) {
        this.isCloudInstance = isCloudInstance;
    }

    public String getAccountGuid() {
        return accountGuid;
    }

    public void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    public String getAccountsApiUrl() {
        return accountsApiUrl;
    }

    public void setAccountsApiUrl(String accountsApiUrl) {
        this.accountsApiUrl = accountsApiUrl;
    }

    public long getAccountID() {
        return accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public String getWorkSpaceAppsApiUrl() {
        return workSpaceAppsApiUrl;
    }

    public void setWorkSpaceAppsApiUrl(String workSpaceAppsApiUrl) {
        this.workSpaceAppsApiUrl = workSpaceAppsApiUrl;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public String getEnvironmentGuid() {
        return environmentGuid;
    }

    public void setEnvironmentGuid(String environmentGuid) {
        this.environmentGuid = environmentGuid;
    }

    public String getReportsType() {
        return reportsType;
    }

    public void setReportsType(String reportsType) {
        this.reportsType = reportsType;
    }

    public String getReportsZipFilePath() {
        return reportsZipFilePath;
    }

    public void setReportsZipFilePath(String reportsZipFilePath) {
        this.reportsZipFilePath = reportsZipFilePath;
    }

    public String getAppGuid() {
        return appGuid;
    }

    public void setAppGuid(String appGuid) {
        this.appGuid = appGuid;
    }

    public String getAccountsVersionAPI() {
        return accountsVersionAPI;
    }

    public String getJSessionID() {
        return jSessionID;
    }

    public String getAwselbSession() {
        return awselbSession;
    }

    /**
     * Package-private, so only the reports package reaches the helpers; null until initialize
     * runs.
     */
    ReportsHelper getReportsHelper() {
        return reportsHelper;
    }

    ReportsAPIHelper getReportsAPIHelper() {
        return reportsAPIHelper;
    }
}
