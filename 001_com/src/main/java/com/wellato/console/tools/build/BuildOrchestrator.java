package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orchestrates the complete process of build<p>
 * <ol>
 * <li>Uploads project source code to Mobile Fabric</li>
 * <li>Triggers a build</li>
 * <li>Polls for status</li>
 * <li>Downloads build artifacts on successful build</li>
 * </ol>
 */
public class BuildOrchestrator {

	/**
	 * Replaceable through the setter below; startBuild configures whichever builder is set at the
	 * time of the call.
	 */
	private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();

	public void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {

		this.buildContextBuilder = buildContextBuilder;
	}

	/**
	 * Orchestrates the entire process of build for mobile fabric<p>
	 * <ol>
	 * <li>Upload source code</li>
	 * <li>Trigger build</li>
	 * <li>Poll for status</li>
	 * <li>Download build artifacts on successful build</li>
	 * </ol>
	 *  
	 * @param accountsBaseUrl the base url for accounts api
	 * @param projectSourceCodeZipPath the path of the zip file which contains the source code
	 * @param buildPropertiesPayloadPath the path of the properties file which contains build properties
	 * @param buildPollTimeout the time to wait between two invocations for status check
	 * @param maxPollTimeoutInMinutes max time after which polling will be terminated
	 * @param statusUrlRefreshTimeoutInMinutes status url refresher timeout
	 * @param environmentName environment name where build should be triggered
	 * @param buildOutputDirectoryPath the directory to which build results should be downloaded
	 * @param accountId the account id for the token
	 * @param authToken the request token
	 * @throws MobileFabricException for invalid inputs, network failures etc
	 */
	public void startBuild(String accountsBaseUrl,
						   String projectSourceCodeZipPath,
						   String buildPropertiesPayloadPath,
						   int buildPollTimeout,
						   int maxPollTimeoutInMinutes,
						   int statusUrlRefreshTimeoutInMinutes,
						   String environmentName,
						   String buildOutputDirectoryPath,
						   long accountId,
						   String authToken) throws MobileFabricException {

		BuildContext buildContext = buildContextBuilder
											.withAccountsBaseUrl(accountsBaseUrl)
										    .withProjectSourcePath(projectSourceCodeZipPath)
											.withBuildPropertiesPath(buildPropertiesPayloadPath)
											.withBuildPollTimeout(buildPollTimeout)
											.withMaxPollTimeoutInMinutes(maxPollTimeoutInMinutes)
											.withStatusUrlRefreshTimeoutInMinutes(statusUrlRefreshTimeoutInMinutes)
										    .withBuildEnvironmentName(environmentName)
										    .withOutputDirectoryPath(buildOutputDirectoryPath)
										    .withAuthToken(authToken)
										    .build();

		BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();
		BuildArtifactsDownloadManager buildArtifactsDownloadManager = buildContext.getBuildArtifactsDownloadManager();
		BuildArtifactsProcessor buildArtifactsProcessor = buildContext.getBuildArtifactsProcessor();
		BuildLauncher buildLauncher = buildContext.getBuildLauncher();
		BuildStatusPoller buildStatusPoller = buildContext.getBuildStatusPoller();

		// Both local files are checked before any network call, so a bad properties file or zip
		// fails before the environment lookup or the upload.
		BuildLaunchValidator.validateParametersFile(buildContext.getBuildPropertiesPath(), buildArtifactsProcessor);

		BuildLaunchValidator.validateProjectSourceZip(buildContext.getProjectSourceCodePath());

		// The accountId is not stored in the context; it is only used here to resolve the
		// environment name to its guid.
		String envGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(), buildContext.getAccountsBaseUrl(), buildContext.getBuildEnvironmentName(), accountId,
				buildAPIGateway);

		// Stored on the context so that the steps below that receive only the context can reach
		// the environment.
		buildContext.setBuildEnvironmentGuid(envGuid);

		String projectName = buildArtifactsProcessor.getProjectNameFromPropertiesFilePath(buildContext.getBuildPropertiesPath());
		ConsoleLogger.log(String.format("Project name: %s", projectName));

		JSONArray buildParameters = buildArtifactsProcessor.readBuildParameters(buildContext.getBuildPropertiesPath());

		// The upload returns the build identifier, which must be on the context before launch
		// because the launcher is given the context.
		String buildIdentifier = buildContext.getBuildUploader().uploadProjectForBuild(accountsBaseUrl, authToken, buildContext.getProjectSourceCodePath(), buildAPIGateway, envGuid, projectName);
		buildContext.setBuildIdentifier(buildIdentifier);

		String response = buildLauncher.launch(buildContext, buildParameters, buildAPIGateway);

		@SuppressWarnings("resource")
		JSONObject triggerResponseAsJSON = new JSONObject(response);

		// A missing queue_id makes getString throw the unchecked JSONException, which is not
		// turned into a MobileFabricException here.
		ConsoleLogger.log("Queue id: " + triggerResponseAsJSON.getString("queue_id"));

		ConsoleLogger.log("Build triggered successfully");

		// The response variable is reused to hold the status url that the poller starts from.
		response = new JSONObject(response).getString("status_url");

		// Returns only after the status leaves NOT_STARTED and IN_PROGRESS, or throws once the max
		// poll time has passed.
		JSONObject statusJSON = buildStatusPoller.poll(response, buildContext);

		List<BuildArtifact> buildArtifacts = buildArtifactsProcessor.extractBuildArtifacts(statusJSON);
		// Artifacts get signed urls against the same environment guid before download.
		buildArtifactsProcessor.updateBuildArtifactsWithSignedUrl(buildArtifacts, buildContext.getAccountsBaseUrl(), buildContext.getAuthToken(), envGuid, buildAPIGateway);

		buildArtifactsDownloadManager.downloadBuildArtifacts(buildArtifacts , buildContext.getBuildOutputDirPath());
	}
}
