/*
 * Cloud-only command that reports the status of a build, and can also keep polling it. executeCore
 * passes the build identifier, the poll flag, three timeouts, the optional environment, the
 * account id and the identity token to a BuildStatusChecker. A MobileFabricException from the
 * checker is rethrown with a "Build status check failed:" prefix. Unlike the sibling build
 * commands, it does not override getExampleMessage.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildStatusChecker;

@Parameters(commandDescription = "Command to check build status or fetch status url for given build")
public class BuildStatusCommand extends BaseCloudCommand
{
    private static final String COMMAND_NAME = "build-status";

    @Parameter(names = { "-bid", "--build-identifier" }, description = "Build identifier for the build obtained via build-upload command.", required = true)
    private String buildIdentifier;

    @Parameter(names = { "-e", "--environment" }, description = "Name of the environment which was used for building.")
    private String environmentName;

    /**
     * Boxed Boolean with a false default; the three timeouts below are passed whether polling is
     * on or off.
     */
    @Parameter(names = { "-ps", "--poll-status" }, description = "Flag to poll the status url as well after fetching.")
    private Boolean pollStatus = false;

    /**
     * Given in seconds, unlike the two timeouts below, which are in minutes. It defaults to 30.
     */
    @Parameter(names = { "-pt", "--poll-timeout" }, description = "Timeout in seconds to be used for polling build status.")
    private int pollTimeout = 30;
    
    @Parameter(names = { "-mpt", "--max-poll-timeout" }, description = "Timeout in minutes to be used to stop polling after given minutes.")
    private int maxPollTimeoutInMinutes = 30;

    @Parameter(names = { "-srt", "--status-url-refresh-timeout" }, description = "Timeout in minutes to be used to refresh status url after given minutes.")
    private int statusUrlTimeoutInMinutes = 10;

    private BuildStatusChecker statusChecker = new BuildStatusChecker();

    public BuildStatusCommand(ManagementApplication application)
    {
        super(COMMAND_NAME, application);
    }

    @Override
    protected void executeCore() throws MobileFabricException
	{
		try
		{
			// The ints are passed by position as seconds, max minutes and refresh minutes.
			// Swapping any two of them still compiles.
			statusChecker.checkStatus(getApplication().getMFInstanceInfo().getAccountsApiUrl(), buildIdentifier, pollStatus, pollTimeout, maxPollTimeoutInMinutes, statusUrlTimeoutInMinutes,
					environmentName, getApplication().getMFInstanceInfo().getAccountId(), getApplication().getIdentityToken());
		}
		catch (MobileFabricException ex)
		{
			// Only the message text is kept; the original exception is not chained.
			throw new MobileFabricException("Build status check failed: " + ex.getMessage());
		}
	}

	@Override
	protected String getStartMessage()
	{
		return "Checking build status...";
	}

	@Override
	protected String getAdditionalOptions()
	{
		// Lists -ps and -pt but not -mpt or -srt, which keep their defaults when omitted.
		return String.format("%s %s %s %s %s %s %s",
		        "-u <user>",
				"-p <password>",
				"-t <account id>",
				"-e <environment name>",
				"-bid <build identifier>",
				"-ps",
				"-pt <timeout in seconds>");
	}

	@Override
	protected String getAdditionalOptionsExample()
	{
		return String.format("%s %s %s %s %s %s %s",
		        "-u abc@company.example",
				"-p password",
				"-t 100054321",
				"-e MyEnv",
				"-bid sample-guid",
				"-ps",
				"-pt 30");
	}

	/**
	 * Package-private, so only classes in this package can replace the checker, and it must be
	 * done before executeCore.
	 */
	void setBuildStatusChecker(BuildStatusChecker statusChecker)
	{
		this.statusChecker = statusChecker;
	}

}
