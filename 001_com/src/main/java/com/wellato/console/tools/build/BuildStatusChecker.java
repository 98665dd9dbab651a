package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import org.json.JSONObject;

/**
 * Refreshes status of a build
 */
public class BuildStatusChecker {

	private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();

	void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {

		this.buildContextBuilder = buildContextBuilder;
	}
	
	/**
	 * Fetches the status url of the build and, if requested, polls it until the build leaves the in-progress state.
	 *  
	 * @param accountsBaseUrl base url for accounts API
	 * @param buildIdentifier the build guid
	 * @param pollStatus flag to indicate if status polling should be done as well or not
	 * @param buildPollTimeout timeout between two invocations for the status check
	 * @param maxPollTimeoutInMinutes max time after which polling will be terminated
	 * @param statusUrlRefreshTimeoutInMinutes time after which status urls will be refreshed
	 * @param environmentName environment name of the build configurations
	 * @param accountId the account id for the token
	 * @param authToken the request token
	 * @throws MobileFabricException in case build status could not be fetched
	 */
	public void checkStatus(String 	accountsBaseUrl,
						     String buildIdentifier,
							 boolean pollStatus,
							 int buildPollTimeout,
							 int maxPollTimeoutInMinutes,
							 int statusUrlRefreshTimeoutInMinutes,
							 String environmentName,
							 long   accountId,
							 String authToken) throws MobileFabricException {

		// No source or properties path is set, since this flow only reads the status.
		BuildContext buildContext = buildContextBuilder.withAccountsBaseUrl(accountsBaseUrl)
												       .withBuildEnvironmentName(environmentName)
													   .withBuildPollTimeout(buildPollTimeout)
													   .withMaxPollTimeoutInMinutes(maxPollTimeoutInMinutes)
													   .withStatusUrlRefreshTimeoutInMinutes(statusUrlRefreshTimeoutInMinutes)
												       .withAuthToken(authToken)
												       .build();

		BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();

		// The environment name is resolved first, so an unknown name fails before any status
		// request.
		String envGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(), buildContext.getAccountsBaseUrl(), buildContext.getBuildEnvironmentName(), accountId,
				buildAPIGateway);

		buildContext.setBuildEnvironmentGuid(envGuid);

		// getStatusUrl takes only the context, so the identifier and environment guid must be set
		// on it beforehand.
		buildContext.setBuildIdentifier(buildIdentifier);

		String response = buildAPIGateway.getStatusUrl(buildContext);

		@SuppressWarnings("resource")
		JSONObject statusResponseAsJSON = new JSONObject(response);

		ConsoleLogger.log("Build status url fetched successfully");

		String statusJSONUrl = statusResponseAsJSON.getString("status_url");

		ConsoleLogger.log("Status JSON Url: " + statusJSONUrl);
		// Without pollStatus the method only prints the url and returns without waiting for the
		// build.
		if (!pollStatus) {
			ConsoleLogger.log("Please use --poll-status flag to poll the status url as well.");
		} else {
			BuildStatusPoller buildStatusPoller = buildContext.getBuildStatusPoller();
			// The final status JSON is discarded; the result is shown only through the poller's
			// logging.
			buildStatusPoller.poll(statusJSONUrl, buildContext);
		}
	}
}
