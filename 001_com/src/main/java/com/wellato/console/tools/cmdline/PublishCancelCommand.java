/*
 * Implements publish-cancel: it parses the required app and environment plus an optional version,
 * and executeCore asks the management application to cancel the ongoing publish or unpublish of
 * that app version in that environment. The start message is built from the same fields.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Cancel an in-progress publish/unpublish of an application to an environment")
public class PublishCancelCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = {"-a", "--app"}, required = true, description = "Name of the app whose publish/unpublish is being cancelled.")
	private String appName;

	@Parameter(names = {"-e", "--environment"}, required = true, description = "Name of the environment where the app is being published/unpublished.")
	private String environmentName;

	@Parameter(names = {"-v", "--version"}, description = "Version of the app whose publish/unpublish is being cancelled.")
	private String appVersion = "1.0";

	private AppContext appContext;

	public PublishCancelCommand(ManagementApplication application) {
		super("publish-cancel", application);
	}
	
	public String getAppName() {
		return appName;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	/**
	 * Created once from the parsed name and version and then cached, so a call made before parsing
	 * would keep null values.
	 */
	public AppContext getAppContext() {
		if (appContext == null) {
			appContext = new AppContext(appName, appVersion);
		}
		return appContext;
	}

	@Override
	protected String getAdditionalOptions() {
		return "-a <app name> [-v <app version>] -e <environment name>";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -v 2.0 -e MyEnv";
	}

	@Override
	protected String getStartMessage() {
		return "Cancelling publish/unpublish of app [" + getAppName() + " v" + appVersion + "] to environment [" + getEnvironmentName() + "]...";
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		// The environment name and the cached context are the only inputs to the cancel call.
		getApplication().cancelPublishUnpublishOfApp(getEnvironmentName(), getAppContext());
	}
}
