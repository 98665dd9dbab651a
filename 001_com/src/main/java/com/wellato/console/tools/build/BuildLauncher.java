/*
 * Starts a build by passing the context's base URL, auth token, build identifier and environment
 * guid, together with the parameters array, to the gateway's trigger call, and returns the string
 * that call gives back. The identifier and guid must already be set on the context.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;

import org.json.JSONArray;

class BuildLauncher {

	String launch(BuildContext buildContext, JSONArray parameters, BuildAPIGateway buildAPIGateway)
			throws MobileFabricException {
		try {
			return buildAPIGateway.triggerBuild(buildContext.getAccountsBaseUrl(),
					buildContext.getAuthToken(),
					buildContext.getBuildIdentifier(),
					buildContext.getBuildEnvironmentGuid(),
					parameters);

		} catch (MobileFabricException e) {
			// The new exception carries only the prefixed text, for example "Failed to trigger
			// build. " followed by the gateway's message.
			throw new MobileFabricException(BuildConstants.TRIGGER_BUILD_FAILED + " " + e.getMessage());
		}
	}
}
