package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles triggering of a Build on Mobile Fabric
 */
public class BuildTriggerer {

	private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();
	
	/**
	 * Launches build on mobile fabric system
	 * 
	 * @param accountsBaseUrl the base url for accounts service
	 * @param buildIdentifier the guid of the build
	 * @param environmentName the environment name to launch the build from
	 * @param buildPropertiesPayloadPath the path of the parameters file to be used for the build
	 * @param accountId the account id for the token
	 * @param authToken the request token
	 * @throws MobileFabricException when build trigger fails
	 */
	public void triggerBuild(String 	accountsBaseUrl,
							 String  	buildIdentifier,
							 String 	environmentName,
							 String 	buildPropertiesPayloadPath,
							 long 		accountId,
							 String 	authToken) throws MobileFabricException {

		// Only the fields needed to trigger are set; no source path or poll timings.
		BuildContext buildContext = buildContextBuilder.withAccountsBaseUrl(accountsBaseUrl)
													   .withBuildEnvironmentName(environmentName)
													   .withBuildPropertiesPath(buildPropertiesPayloadPath)
													   .withAuthToken(authToken)
													   .build();
		BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();
		BuildArtifactsProcessor buildArtifactsProcessor = buildContext.getBuildArtifactsProcessor();

		// The parameters file is checked before the environment lookup, so a bad file fails
		// without a network call.
		BuildLaunchValidator.validateParametersFile(buildPropertiesPayloadPath, buildArtifactsProcessor);

		// The guid is passed directly to the gateway rather than stored on the context.
		String envGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(), buildContext.getAccountsBaseUrl(), buildContext.getBuildEnvironmentName() , accountId, buildAPIGateway);

		JSONArray buildParameters = buildArtifactsProcessor.readBuildParameters(buildContext.getBuildPropertiesPath());

		// buildIdentifier must name a build already uploaded; it is passed through as given.
		String response = buildAPIGateway.triggerBuild(buildContext.getAccountsBaseUrl(), buildContext.getAuthToken(), buildIdentifier, envGuid , buildParameters);

		@SuppressWarnings("resource")
		JSONObject triggerResponseAsJSON = new JSONObject(response);

		ConsoleLogger.log("Build triggered successfully");

		// The status url is only printed; polling it is left to the status check flow.
		ConsoleLogger.log("Status JSON Url: " + triggerResponseAsJSON.getString("status_url"));

		ConsoleLogger.log("Queue id: " + triggerResponseAsJSON.getString("queue_id"));

		return;
	}

	void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {
		this.buildContextBuilder = buildContextBuilder;
	}
}
