/*
 * Static checks run before a build or download. The parameters check and the source zip check pass
 * the work to the artifacts processor and to FileHelper, and any MobileFabricException they throw
 * propagates. The environment check fetches the environment's details through the gateway,
 * requires the cloud build flag, prints the environment name, and returns its guid.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;

import org.json.JSONObject;

class BuildLaunchValidator {

	/**
	 * Validation here means a successful read of the parameters; the value that is read is
	 * discarded.
	 */
	static void validateParametersFile(String parametersFilePath, BuildArtifactsProcessor artifactsProcessor)
			throws MobileFabricException {
		artifactsProcessor.readBuildParameters(parametersFilePath);
	}

	static void validateProjectSourceZip(String projectSourceCodePath) throws MobileFabricException {
		FileHelper.verifyFileExists(projectSourceCodePath);
	}

	/**
	 * The guid is read before the flag check, so if the guid key is missing, org.json throws
	 * JSONException ahead of the unsupported-environment error. The name that is printed comes
	 * from the response, not from the environmentName argument.
	 */
	static String validateEnvAndGetGuidByNameForBuild(String authToken, String accountsBaseUrl,
													  String environmentName, long accountId,
													  BuildAPIGateway buildAPIGateway)
			throws MobileFabricException {
		JSONObject environment = buildAPIGateway.fetchBuildEnvDetails(authToken,
				accountsBaseUrl + "/environments",
				accountId, environmentName);

		String guid = environment.getString(BuildConstants.ENVIRONMENT_GUID_KEY);
		if (!hasCloudBuildFeatureEnabled(environment)) {
			throw new MobileFabricException(String.format(BuildConstants.ENVIRONMENT_UNSUPPORTED, environmentName));
		}
		ConsoleLogger.log(String.format(BuildConstants.DISPLAY_BUILD_ENV_NAME, environment.getString(
				BuildConstants.NAME)));
		return guid;
	}

	/**
	 * JSONObject.getBoolean throws JSONException if the key is missing or not a boolean, rather
	 * than returning false.
	 */
	private static boolean hasCloudBuildFeatureEnabled(JSONObject environmentDetails) {
		return environmentDetails.getBoolean(BuildConstants.ALLOW_CLOUD_BUILD_KEY);
	}
}
