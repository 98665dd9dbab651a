/*
 * Cloud-only command that cancels a queued build. executeCore passes the accounts API URL, the
 * queue id, the optional environment, the account id and the identity token from the initialized
 * application to a BuildCanceller. A MobileFabricException from the canceller is rethrown with a
 * "Build cancel failed:" prefix. The canceller can be replaced through the setter before
 * execution.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildCanceller;

@Parameters(commandDescription = "Command to cancel build for Volt MX Iris project")
public class BuildCancelCommand extends BaseCloudCommand
{
    private static final String COMMAND_NAME = "build-cancel";

    /**
     * Not required, so a null environment name may reach the canceller.
     */
    @Parameter(names = { "-e", "--environment" }, description = "Name of the environment used for building.")
    private String environmentName;
    
    @Parameter(names = { "-qid", "--queue-id" }, description = "Queue identifier for the build obtained via build-trigger command.", required = true)
    private String buildIdentifier;

    private BuildCanceller buildCanceller = new BuildCanceller();

    public BuildCancelCommand(ManagementApplication application)
    {
        super(COMMAND_NAME, application);
    }

    @Override
    protected void executeCore() throws MobileFabricException
    {
        try
        {
            // Reads the instance info from the application, so the application must already be
            // initialized when this runs.
            buildCanceller.cancelBuild(getApplication().getMFInstanceInfo().getAccountsApiUrl(), buildIdentifier, environmentName,
                    getApplication().getMFInstanceInfo().getAccountId(), getApplication().getIdentityToken());
        }
        catch (MobileFabricException ex)
        {
            // Only the message text is kept; the original exception is not attached as a cause.
            throw new MobileFabricException("Build cancel failed: " + ex.getMessage());
        }
    }

    @Override
    protected String getStartMessage()
	{
		return "Initializing build cancel...";
	}

	@Override
	protected String getAdditionalOptions() {
		return String.format("%s %s %s %s %s",
		        "-u <user>",
				"-p <password>",
				"-t <account id>",
				"-e <environment name>",
				"-qid <queue id>");
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return String.format("%s %s %s %s %s",
		        "-u abc@company.example",
				"-p password",
				"-t 100054321",
				"-e MyEnv",
				"-qid sample-queue-id");
	}

	@Override
	public String getExampleMessage() {
		// Produces a usage line followed by a concrete example line, each starting on a new line,
		// filled by eight placeholders in order.
		return String.format("For example, to cancel a build use the following command: %s  %s %s %s %s  %s %s %s ",
				NEW_LINE, "java -jar mfcli.jar",COMMAND_NAME, getAdditionalOptions(), NEW_LINE, "java -jar mfcli.jar", COMMAND_NAME,
				getAdditionalOptionsExample());
	}

    /**
     * Replaces the default canceller; it must be called before executeCore to take effect.
     */
    public void setBuildCanceller(BuildCanceller buildCanceller)
    {
        this.buildCanceller = buildCanceller;
    }
}
