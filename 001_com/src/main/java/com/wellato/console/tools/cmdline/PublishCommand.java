/*
 * Implements publish. On top of the app, version, environment and release-lock options of the base
 * class, it gathers overrides for the app keys and secrets and flags that trim or extend the
 * publish. Everything is then passed in one call to publishApp. Keys and secrets default to empty
 * strings and the Boolean flags to false, so an omitted option is sent as that default rather than
 * null.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Publishes the application to the environment")
class PublishCommand extends BasePublishUnpublishCommand {
	
	/**
	 * The four key and secret options are independent of one another; any that is left out stays
	 * an empty string in the publishApp call.
	 */
	@Parameter(names = { "-k", "--appkey"}, description = "Primary App Key to be used for the app. If not specified, one will be auto-generated.")
	private String appKey = "";

	@Parameter(names = { "-s", "--appsecret"}, description = "Primary App Secret to be used for the app. If not specified, one will be auto-generated.")
	private String appSecret = "";

	@Parameter(names = { "-sk", "--secappkey"}, description = "Secondary App Key to be used for the app. If not specified, one will be auto-generated.")
	private String secAppKey = "";

	@Parameter(names = { "-ss", "--secappsecret"}, description = "Secondary App Secret to be used for the app. If not specified, one will be auto-generated.")
	private String secAppSecret = "";

    /**
     * Initialised to false, so an absent flag is sent as false rather than null; the same holds
     * for the other Boolean options below.
     */
    @Parameter(names = {"--skipwebapp"}, description = "If true, skips the publish of web app/zip during app publish.")
    private Boolean skipWebAppPublish = false;
	
    @Parameter(names = { "--webAppVersion" }, description = "If webAppVersion is present, the publish of that particular web app/zip will be done during app publish.")
    private String webAppVersion = "";

	@Parameter(names = {"--incremental"}, description = "An Incremental Publish will only deploy the services that have changed since the last publish to this environment. This will reduce the deployment time. If true, An Incremental Publish will be done")
    private Boolean incremental = false;
        
	@Parameter(names = {"--skipSwaggerFiles"}, description = "To improve publish time, now you can skip swagger files. If true, skips the publish of swagger files during app publish.")
    private Boolean skipSwaggerFiles = false;

        @Parameter(names = {"--skipEngagementPublish"}, description = "To improve publish time, now you can skip engagement services. If true, skips the publish of engagement services during app publish.")
        private Boolean skipEngagementPublish = false;

    @Parameter(names = {"--publishMicroApps"}, description = "If this is specified, all the micro apps will also be published.")
    private Boolean publishMicroApps = false;

        
	public PublishCommand(ManagementApplication application) {
		super("publish", application);
	}
	public String getAppKey() {
		return appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public String getSecAppKey() {
		return secAppKey;
	}

	public String getSecAppSecret() {
		return secAppSecret;
	}
	
	@Override
	protected String getStartMessage() {
		// Reads the version through the app context, so the message shows the version being
		// published; for example, -v 2.0 yields [MyApp v2.0].
		return "Publishing app [" + getAppName() + " v" + getAppContext().getAppVersion() + "] to environment [" + getEnvironmentName() + "]...";
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		ManagementApplication app = getApplication();
		// publishApp takes its sixteen arguments by position, several of them of the same type, so
		// swapping two Strings or two Booleans would still compile but send each value to the
		// wrong option. Keep this order in step with the method's parameter list. isReleaseLock,
		// isFallbackToSyncPublish, isVerbose and getSubType come from the base class.
		app.publishApp(getEnvironmentName(), getAppContext(), isReleaseLock(), getAppKey(), getAppSecret(), getSecAppKey(),
                        getSecAppSecret(), isFallbackToSyncPublish(), this.skipWebAppPublish, this.incremental, this.skipSwaggerFiles, this.skipEngagementPublish, this.webAppVersion, isVerbose(), this.getSubType(),this.publishMicroApps);
	}

	@Override
	protected String getAdditionalOptions() {
		// The usage line names both the base options and the flags this class adds; keep it in
		// step with the @Parameter fields when options change.
		return "-a <app name> [-v <app version>] [--skipwebapp] [--webAppVersion <web binary version>] -e <environment name> [--release-lock] [--incremental]"
				+ " [--skipSwaggerFiles] [--skipEngagementPublish] [--publishMicroApps]";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-a MyApp -v 2.0 --skipwebapp --webAppVersion 1.0 -e MyEnv --incremental --skipSwaggerFiles --skipEngagementPublish --publishMicroApps";
	}

}
