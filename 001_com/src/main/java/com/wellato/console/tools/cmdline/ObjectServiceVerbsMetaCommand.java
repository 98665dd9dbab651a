/*
 * Implements the object-service-verbs-meta command: JCommander fills in the app name and optional
 * version, and executeCore asks the management application for that app's verbs metadata string,
 * then prints it unchanged. The name and version are combined into one AppContext, which is
 * created on first use and reused afterwards.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

@Parameters(commandDescription = "Fetches the Object Service verbs meta from the Volt MX foundry application")
public class ObjectServiceVerbsMetaCommand extends BaseOnPremiseAndCloudCommand {

	@Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to fetch the object service verbs meta.")
	private String appName;

	@Parameter(names = { "-v", "--version" }, description = "Version of the app to fetch the object service verbs meta.")
	private String appVersion = "1.0";

	private AppContext appContext;

	public ObjectServiceVerbsMetaCommand(ManagementApplication application) {
		super("object-service-verbs-meta", application);
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		String verbsMeta = getApplication().getObjectServiceVerbsMeta(getAppContext());
		ConsoleLogger.log(verbsMeta.toString());
	}

	@Override
	protected String getStartMessage() {
		return "Fetching the Object Service verbs meta ...";
	}

	@Override
	protected String getAdditionalOptions() {
		return "-a <app name> [-v <app version>]";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return ("-a MyApp -v 2.0");
	}

	/**
	 * Builds the context lazily from the parsed fields and caches it, so later changes to appName
	 * or appVersion are not picked up.
	 */
	public AppContext getAppContext() {
		if (appContext == null) {
			appContext = new AppContext(appName, appVersion);
		}
		return appContext;
	}

}
