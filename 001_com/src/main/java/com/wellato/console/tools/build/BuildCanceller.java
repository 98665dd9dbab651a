/*
 * Cancels a queued build: it builds a BuildContext from the arguments, resolves the environment
 * GUID by name through BuildLaunchValidator, then sends cancel_build with the queue id.
 */
package com.wellato.console.tools.build;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

public class BuildCanceller {

    private BuildContextBuilder buildContextBuilder = new BuildContextBuilder();

    public void cancelBuild(String accountsBaseUrl, String queueId, String environmentName, long accountId,
                            String authToken) throws MobileFabricException {
        BuildContext buildContext = buildContextBuilder.withAccountsBaseUrl(accountsBaseUrl)
                .withBuildEnvironmentName(environmentName)
                .withAuthToken(authToken)
                .build();

        BuildAPIGateway buildAPIGateway = buildContext.getBuildAPIGateway();
        String envGuid = BuildLaunchValidator.validateEnvAndGetGuidByNameForBuild(buildContext.getAuthToken(), buildContext.getAccountsBaseUrl(),
                buildContext.getBuildEnvironmentName(), accountId, buildAPIGateway);

        // The response body is not used; the success message prints only if no exception was
        // thrown.
        buildAPIGateway.cancelBuild(buildContext.getAccountsBaseUrl(), buildContext.getAuthToken(), queueId, envGuid);
        ConsoleLogger.log("Build cancelled successfully");
    }

    public void setBuildContextBuilder(BuildContextBuilder buildContextBuilder) {
        this.buildContextBuilder = buildContextBuilder;
    }
}
