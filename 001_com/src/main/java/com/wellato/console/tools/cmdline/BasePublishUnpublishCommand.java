/*
 * Collects the options shared by publish and unpublish commands on top of the on-premise or cloud
 * instance choice, and exposes them through getters. The app name, version and subtype are also
 * wrapped into a single AppContext that is built on first request and reused after that.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;

public abstract class BasePublishUnpublishCommand extends BaseOnPremiseAndCloudCommand 
{
	@Parameter(names = {"-a", "--app"}, required=true, description="Name of the app to be published/unpublished.")
	private String appName;
	
	@Parameter(names = {"-v", "--version"}, description="Version of the app to be published/unpublished.")
	private String appVersion = "1.0";
	
	@Parameter(names = {"-e", "--environment"}, required=true, description="Name of the environment to publish to/unpublish from.")
	private String environmentName;
	
	@Parameter(names = {"--release-lock"}, description="Forcibly release lock taken by previous operation (use with caution) when doing " +
			"a publish/unpublish.")
	private Boolean releaseLock = false;

	@Parameter(names = {"--fallback"}, hidden=true, description="If the asynchronous publish is not supported, will fallback to "
			+ "synchronous publish.")
	private boolean fallbackToSyncPublish = false;

	@Parameter(names = {"--verbose"}, description="If specified, prints details of all steps.")
	private boolean verbose = false;

	@Parameter(names = {"--subType"}, hidden=true, description="subType can be like easdesignapp")
	private String subType = "";

	private AppContext appContext;
	
	protected BasePublishUnpublishCommand(String commandName, ManagementApplication application) 
	{
		super(commandName, application);
	}
	
	public String getAppName()
	{
		return appName;
	}

	/**
	 * Built on the first call from the field values at that moment and then cached, so later
	 * changes to appName, appVersion or subType do not reach the returned context.
	 */
	public AppContext getAppContext() {
		if (appContext == null)
			appContext = new AppContext(appName, appVersion, subType);
		return appContext;
	}

	public String getEnvironmentName()
	{
		return environmentName;
	}

	public boolean isReleaseLock()
	{
		return releaseLock;
	}
	
	public boolean isFallbackToSyncPublish() {
		return fallbackToSyncPublish;
	}

   public boolean isVerbose() {
        return verbose;
    }

	public String getSubType() {
		return subType;
	}

	@Override
	protected String getAdditionalOptions() {
		// The usage text lists only app, version, environment and --release-lock; the other
		// options are not shown.
		return "-a <app name> [-v <app version>] -e <environment name> [--release-lock]";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -v 2.0 -e MyEnv";
	}
}
