package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.net.URL;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Handles uploading project source code to mobile fabric for a build
 */
public class BuildUploader {

	private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();

	/**
	 * Uploads a project for a build on mobile fabric system
	 *
	 * @param accountsBaseUrl the base url for accounts service
	 * @param projectSourceCodeZipPath the path of the source code to be used for the build
	 * @param environmentName the environment name to launch the build from
	 * @param buildPropertiesPayloadPath the path of the parameters file to be used for the build
	 * @param accountId the account id for the token
	 * @param authToken the request token
	 * @throws MobileFabricException when the upload fails
	 */
	public void uploadBuild(String 	accountsBaseUrl,
							 String 	projectSourceCodeZipPath,
							 String 	environmentName,
							 String 	buildPropertiesPayloadPath,
							 long 		accountId,
							 String 	authToken) throws MobileFabricException {

		BuildContext buildContext = buildContextBuilder.withAccountsBaseUrl(accountsBaseUrl)
													   .withProjectSourcePath(projectSourceCodeZipPath)
													   .withBuildEnvironmentName(environmentName)
													   .withBuildPropertiesPath(buildPropertiesPayloadPath)
													   .withAuthToken(authToken)
													   .build();
		BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();
		BuildArtifactsProcessor buildArtifactsProcessor = buildContext.getBuildArtifactsProcessor();

		// Both local files are validated before any network call.
		BuildLaunchValidator.validateParametersFile(buildContext.getBuildPropertiesPath(), buildArtifactsProcessor);

		BuildLaunchValidator.validateProjectSourceZip(buildContext.getProjectSourceCodePath());

		String envGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(), buildContext.getAccountsBaseUrl(), buildContext.getBuildEnvironmentName(), accountId,
				buildAPIGateway);

		String projectName = buildArtifactsProcessor.getProjectNameFromPropertiesFilePath(buildContext.getBuildPropertiesPath());
		ConsoleLogger.log(String.format("Project name: %s", projectName));

		// The returned build identifier is discarded here; it is only visible through the log line
		// inside the method.
		uploadProjectForBuild(accountsBaseUrl, authToken, buildContext.getProjectSourceCodePath(), buildAPIGateway, envGuid, projectName);
	}

	/**
	 * Fetches a signed upload location, uploads the zip to it and returns the build identifier.
	 * Every failure, including a blank url, is rethrown with the "Failed to trigger build."
	 * prefix.
	 */
	String uploadProjectForBuild(String accountsBaseUrl, String authToken, String projectSrcPath, BuildAPIGateway buildAPIGateway, String envGuid, String projectName) throws MobileFabricException {

		String response = null;
		try {
			//Get the signed url
			response = buildAPIGateway.getSignedUploadLocationForProject(accountsBaseUrl, envGuid, projectName, authToken);

			JSONObject responseAsJSON = new JSONObject(response);
			ConsoleLogger.log("Uploading source code");

			// optString yields an empty string for a missing key, so the blank check covers both
			// an absent and a whitespace-only url.
			String uploadUrl = responseAsJSON.optString("upload_url");
			if (StringUtils.isBlank(uploadUrl)) {
				throw new MobileFabricException("Upload url is in-valid.");
			}
			// The upload happens before build_identifier is read, so a response without it fails
			// only after the source was sent.
			buildAPIGateway.uploadProjectSourceToS3(projectSrcPath, new URL(uploadUrl));
			ConsoleLogger.log(String.format("Build requested and queued successfully. Build guid: %s", responseAsJSON.getString("build_identifier")));

			return responseAsJSON.getString("build_identifier");
		} catch (Exception exception) {
			throw new MobileFabricException("Failed to trigger build. " + exception.getMessage());
		}
	}

	void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {
		this.buildContextBuilder = buildContextBuilder;
	}
}
