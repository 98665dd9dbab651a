/*
 * Implements published-binaries, which prints the list of binaries published for an app version in
 * an environment. The parsed name, version and environment feed getPublishedBinariesList, and its
 * string result is printed under a fixed heading line.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

@Parameters(commandDescription = "Lists the published binaries of the given app from environment")
public class PublishedBinariesCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to display the published binaries info.")
	private String appName;

	@Parameter(names = { "-v", "--version" }, description = "Version of the app to display the published binaries info.")
	private String appVersion = "1.0";

	@Parameter(names = { "-e", "--environment" }, required = true, description = "Name of the environment in which binaries are published.")
	private String environmentName;

	private AppContext appContext;

	/**
	 * A protected constructor, so instances can be created only from this package or from
	 * subclasses.
	 */
	protected PublishedBinariesCommand(ManagementApplication application) {
		super("published-binaries", application);
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		String publishedBinariesList = getApplication().getPublishedBinariesList(getEnvironmentName(), getAppContext());
		ConsoleLogger.log("Published binaries list-");
		ConsoleLogger.log(publishedBinariesList);

	}

	@Override
	protected String getStartMessage() {
		// Reads the version through getAppContext, so the context is created here if the start
		// message is built before executeCore; both then share the same cached instance.
		return "Listing published binaries of app [" + appName + " v" + getAppContext().getAppVersion()
				+ "] from environment [" + getEnvironmentName() + "]...";
	}

	@Override
	protected String getAdditionalOptions() {
		return "-a <app name> [-v <app version>] -e <environment name>";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -v 2.0 -e MyEnv";
	}

	/**
	 * Cached after the first call, so the fields must already be parsed when it is first reached.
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
