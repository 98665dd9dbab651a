/*
 * Implements the object-services-meta command, which fetches the object services metadata of an
 * app as published to one environment. The parsed app name, version, environment and child-app
 * flag go to getObjectServicesMeta. The returned JSON is wrapped under a single objectsvc_meta key
 * and printed as one JSON string.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import org.json.JSONObject;

@Parameters(commandDescription = "Fetches the Object Services Metadata of the Volt MX foundry application published to an environment")
class ObjectServicesMetaCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to fetch the object services meta.")
	private String appName;

	@Parameter(names = { "-v", "--version" }, description = "Version of the app to fetch the object services meta.")
	private String appVersion = "1.0";

        @Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment to which app is published.")
        private String environmentName;

        @Parameter(names = "--includeChildApps", description = "Passing this argument will return the object services of the child apps")
        private boolean includeChildApps;

	private AppContext appContext;

	public ObjectServicesMetaCommand(ManagementApplication application) {
		super("object-services-meta", application);
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		JSONObject objectSvcMeta = getApplication().getObjectServicesMeta(getEnvironmentName(), getAppContext(),includeChildApps);
                // Wrapping gives the output a fixed top-level key; for example, a result {"x":1}
                // is printed as {"objectsvc_meta":{"x":1}}.
                JSONObject objSvcsMeta = new JSONObject();
                objSvcsMeta.put("objectsvc_meta", objectSvcMeta);
		ConsoleLogger.log(objSvcsMeta.toString());
	}

	@Override
	protected String getStartMessage() {
		return "Fetching the Object Services MetaData...";
	}

	@Override
	protected String getAdditionalOptions() {
		return "-a <app name> [-v <app version>] -e <environment name> [--includeChildApps]";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -v 2.0 -e MyEnv --includeChildApps";
	}

	/**
	 * Lazily builds and caches the app context, so the first call has to come after option parsing
	 * for the cached value to hold the parsed name and version.
	 */
	public AppContext getAppContext() {
		if (appContext == null) {
			appContext = new AppContext(appName, appVersion);
		}
		return appContext;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

}
