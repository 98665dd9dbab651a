/*
 * Implements set-appversion, which makes one published version of an app the default in an
 * environment. Unlike the sibling commands, the version here is required and has no default, so
 * the AppContext built from it carries the version the user chose. The status string returned by
 * setDefaultVersionOfApp is printed as it is.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

@Parameters(commandDescription = "Sets a particular version as default among all successfully published versions of an app")
public class PublishSetDefaultVersionCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app whose default version is being updated.")
	private String appName;

	/**
	 * Has no fallback value; JCommander rejects a command line without -v.
	 */
	@Parameter(names = { "-v", "--version" }, required = true, description = "Value of the new default version.")
	private String appVersion;

	@Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment where one or more versions of app are published.")
	private String environmentName;

	private AppContext appContext;

	public PublishSetDefaultVersionCommand(ManagementApplication application) {
		super("set-appversion", application);
	}

	public String getAppName() {
		return appName;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

	/**
	 * Built lazily once from the parsed name and version and reused by executeCore.
	 */
	public AppContext getAppContext() {
		if (appContext == null) {
			appContext = new AppContext(appName, appVersion);
		}
		return appContext;
	}

	@Override
	protected String getAdditionalOptions() {
		return "-a <app name> -e <environment name> -v <version>";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -e MyEnv -v 2.0";
	}

	@Override
	protected String getStartMessage() {
		return "Updating default version of app [" + getAppName() + "] in environment [" + getEnvironmentName()
				+ "]...";
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		// The status text comes back from the management application and is logged without
		// interpretation.
		String status = getApplication().setDefaultVersionOfApp(getEnvironmentName(), getAppContext());
		ConsoleLogger.log(status);
	}
}
