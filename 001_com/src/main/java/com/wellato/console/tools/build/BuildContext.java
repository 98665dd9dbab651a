/*
 * Mutable holder for a single build operation: it stores paths, the base URL, the auth token, the
 * environment name and guid, the build identifier, the poll timing values, and one instance of
 * each collaborator. BuildContextBuilder fills the plain values through its with-methods, and its
 * build method then creates the collaborators. Callers such as BuildDownloader and BuildLauncher
 * read everything back through the getters. No setter validates its input, so String fields stay
 * null and int fields stay 0 until they are set.
 */
package com.wellato.console.tools.build;

class BuildContext {

	/**
	 * Root URL of the service; BuildLaunchValidator appends "/environments" to it to look up the
	 * environment.
	 */
	private String accountsBaseUrl;
	private String projectSourceCodePath;
	private String buildPropertiesPath;
	/**
	 * Passed to the BuildStatusPoller constructor along with the two minute-based values below;
	 * the builder reads all three when it builds.
	 */
	private int buildPollTimeout;
	private int maxPollTimeoutInMinutes;
	private int statusUrlRefreshTimeoutInMinutes;
	private String buildEnvironmentName;
	private String buildOutputDirPath;
	private String authToken;
	/**
	 * Not set by BuildContextBuilder; it must be set through its setter before BuildLauncher sends
	 * it with the trigger request.
	 */
	private String buildEnvironmentGuid;
	/**
	 * Also set only through its setter; BuildLauncher sends it with the trigger request, so it
	 * must be set before launch.
	 */
	private String buildIdentifier;
	/**
	 * The collaborator fields below are replaced with new instances each time
	 * BuildContextBuilder.build runs.
	 */
	private BuildAPIGateway buildAPIGateway;
	private BuildArtifactsDownloadManager buildArtifactsDownloadManager;
	private BuildArtifactsProcessor buildArtifactsProcessor;
	private BuildLauncher buildLauncher;
	private BuildStatusPoller buildStatusPoller;
	private BuildUploader buildUploader;

	String getAccountsBaseUrl() {
		return accountsBaseUrl;
	}

	void setAccountsBaseUrl(String accountsBaseUrl) {
		this.accountsBaseUrl = accountsBaseUrl;
	}

	String getProjectSourceCodePath() {
		return projectSourceCodePath;
	}

	void setProjectSourceCodePath(String projectSourceCodePath) {
		this.projectSourceCodePath = projectSourceCodePath;
	}

	String getBuildPropertiesPath() {
		return buildPropertiesPath;
	}

	void setBuildPropertiesPath(String buildPropertiesPath) {
		this.buildPropertiesPath = buildPropertiesPath;
	}

	int getBuildPollTimeout() { return buildPollTimeout; }

	void setBuildPollTimeout(int buildPollTimeout) { this.buildPollTimeout = buildPollTimeout; }

	int getMaxPollTimeoutInMinutes() { return maxPollTimeoutInMinutes; }

	void setMaxPollTimeoutInMinutes(int maxPollTimeoutInMinutes) {
		this.maxPollTimeoutInMinutes = maxPollTimeoutInMinutes;
	}

	String getBuildEnvironmentName() {
		return buildEnvironmentName;
	}

	void setBuildEnvironmentName(String buildEnvironmentName) {
		this.buildEnvironmentName = buildEnvironmentName;
	}

	String getBuildOutputDirPath() {
		return buildOutputDirPath;
	}

	void setBuildOutputDirPath(String buildOutputDirPath) {
		this.buildOutputDirPath = buildOutputDirPath;
	}

	String getAuthToken() {
		return authToken;
	}

	void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	BuildAPIGateway getBuildAPIGateway() {
		return buildAPIGateway;
	}

	void setBuildAPIGateway(BuildAPIGateway buildAPIGateway) {
		this.buildAPIGateway = buildAPIGateway;
	}

	BuildArtifactsDownloadManager getBuildArtifactsDownloadManager() {
		return buildArtifactsDownloadManager;
	}

	void setBuildArtifactsDownloadManager(BuildArtifactsDownloadManager buildArtifactsDownloadManager) {
		this.buildArtifactsDownloadManager = buildArtifactsDownloadManager;
	}

	BuildArtifactsProcessor getBuildArtifactsProcessor() { return buildArtifactsProcessor; }

	void setBuildArtifactsProcessor(BuildArtifactsProcessor buildArtifactsProcessor) {
		this.buildArtifactsProcessor = buildArtifactsProcessor;
	}

	BuildLauncher getBuildLauncher() {
		return buildLauncher;
	}

	void setBuildLauncher(BuildLauncher buildLauncher) {
		this.buildLauncher = buildLauncher;
	}

	BuildStatusPoller getBuildStatusPoller() {
		return buildStatusPoller;
	}

	void setBuildStatusPoller(BuildStatusPoller buildStatusPoller) {
		this.buildStatusPoller = buildStatusPoller;
	}

	BuildUploader getBuildUploader() {
		return buildUploader;
	}

	void setBuildUploader(BuildUploader buildUploader) {
		this.buildUploader = buildUploader;
	}

	int getStatusUrlRefreshTimeoutInMinutes() {
		return statusUrlRefreshTimeoutInMinutes;
	}

	void setStatusUrlRefreshTimeoutInMinutes(int statusUrlRefreshTimeoutInMinutes) {
		this.statusUrlRefreshTimeoutInMinutes = statusUrlRefreshTimeoutInMinutes;
	}

	String getBuildEnvironmentGuid() {
		return buildEnvironmentGuid;
	}

	void setBuildEnvironmentGuid(String buildEnvironmentGuid) {
		this.buildEnvironmentGuid = buildEnvironmentGuid;
	}

	String getBuildIdentifier() {
		return buildIdentifier;
	}

	void setBuildIdentifier(String buildIdentifier) {
		this.buildIdentifier = buildIdentifier;
	}
}
