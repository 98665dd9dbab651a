/*
 * Implements publish-status, which reports publish or unpublish progress of an app in an
 * environment. The version value selects one of two queries. The literal all asks for a summary
 * across every version of the app. Any other value queries that single version and prints its
 * status, followed by one indented line for each step detail the query returns.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.util.ArrayList;

@Parameters(commandDescription = "Queries the publish/unpublish status of an application in an environment")
public class PublishStatusCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = {"-a", "--app"}, required = true, description = "Name of the app whose publish/unpublish status is being queried.")
	private String appName;

	/**
	 * Besides a concrete version, the value all is recognised by executeCore.
	 */
	@Parameter(names = {"-v", "--version"}, description = "Version of the app whose publish/unpublish status is being queried.")
	private String appVersion = "1.0";

	@Parameter(names = {"-e", "--environment"}, required = true, description = "Name of the environment where publish/unpublish status is being queried.")
	private String environmentName;

	private AppContext appContext;

	public PublishStatusCommand(ManagementApplication application) {
		super("publish-status", application);
	}

	public String getAppName() {
		return appName;
	}

	public String getEnvironmentName() {
		return environmentName;
	}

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
		return "Querying publish/unpublish status of app [" + getAppName() + " v" + appVersion + "] in environment [" + getEnvironmentName() + "]...";
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		// The comparison is on the literal, so a null version takes the single-version branch
		// instead of throwing, and -v ALL is treated as an ordinary version named ALL because
		// equals is case-sensitive.
		if ("all".equals(appVersion)) {
			// This branch uses the raw name and environment fields directly and never builds the
			// AppContext.
			String consolidatedStatus = getApplication().queryPublishStatusOfAllVersionsOfApp(environmentName, appName);
			ConsoleLogger.log("-- Publish summary -- \n" + consolidatedStatus);
			return;
		} else {
			// An empty list is handed to the query, so any entries it holds afterwards were added
			// by that call; for example, two entries produce two lines, each indented by two
			// spaces.
			ArrayList<String> stepDetails = new ArrayList<String>();
			String status = getApplication().queryPublishUnpublishStatusOfApp(getEnvironmentName(), getAppContext(), stepDetails);
			ConsoleLogger.log("Publish status - " + status);

			for (String stepDetail : stepDetails) {
				ConsoleLogger.log("  " + stepDetail);
			}
		}
	}
}
