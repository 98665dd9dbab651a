/*
 * Cloud-only command that starts a build for an identifier obtained earlier. executeCore passes
 * the accounts API URL, the build identifier, the optional environment, the payload path, the
 * account id and the identity token to a BuildTriggerer. A MobileFabricException from the
 * triggerer is rethrown with a "Build trigger failed:" prefix. The triggerer can be replaced
 * through the setter.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildTriggerer;

@Parameters(commandDescription = "Command to trigger build for Volt MX Iris project")
public class BuildTriggerCommand extends BaseCloudCommand
{
    private static final String COMMAND_NAME = "build-trigger";

    @Parameter(names = { "-e", "--environment" }, description = "Name of the environment to use for building.")
    private String environmentName;

    @Parameter(names = { "-pp", "--props-path" }, description = "Path to the .json file which will be used as payload.", required = true)
    private String buildPropertiesPayloadPath;
    
    /**
     * Required, because the trigger acts on a build identified by an earlier build-upload.
     */
    @Parameter(names = { "-bid", "--build-identifier" }, description = "Build identifier for the build obtained via build-upload command.", required = true)
    private String buildIdentifier;

    private BuildTriggerer buildTriggerer = new BuildTriggerer();

    public BuildTriggerCommand(ManagementApplication managementApplication)
    {
        super(COMMAND_NAME, managementApplication);
    }

    @Override
    protected void executeCore() throws MobileFabricException
	{
		try
		{
			// The environment comes before the payload path here, while the usage text lists -bid
			// before -pp. Both are Strings, so a swap would still compile.
			buildTriggerer.triggerBuild(getApplication().getMFInstanceInfo().getAccountsApiUrl(), buildIdentifier,
					environmentName, buildPropertiesPayloadPath, getApplication().getMFInstanceInfo().getAccountId(),
					getApplication().getIdentityToken());
		}
		catch (MobileFabricException ex)
		{
			// Only the message text is kept; the original exception is not chained.
			throw new MobileFabricException("Build trigger failed: " + ex.getMessage());
		}
	}

	@Override
	protected String getStartMessage()
	{
		return "Initializing build trigger...";
	}

	@Override
	protected String getAdditionalOptions()
	{
		return String.format("%s %s %s %s %s %s",
		        "-u <user>",
				"-p <password>",
				"-t <account id>",
				"-e <environment name>",
				"-bid <build identifier>",
				"-pp <props path>");
	}

	@Override
	protected String getAdditionalOptionsExample()
	{
		return String.format("%s %s %s %s %s %s",
		        "-u abc@company.example",
				"-p password",
				"-t 100054321",
				"-e MyEnv",
				"-bid sample-guid",
				"-pp \"D:\\WorkDir\\prop.json\"");
	}

	@Override
	public String getExampleMessage()
	{
		// Produces a usage line and then a concrete example line, each starting on a new line.
		return String.format("For example, to trigger a build use the following command: %s  %s %s %s %s  %s %s %s ",
				NEW_LINE, "java -jar mfcli.jar",COMMAND_NAME, getAdditionalOptions(), NEW_LINE, "java -jar mfcli.jar",
				COMMAND_NAME, getAdditionalOptionsExample());
	}

	/**
	 * Replaces the default triggerer; it must be called before executeCore to take effect.
	 */
	public void setBuildTriggerer(BuildTriggerer buildTriggerer)
	{
		this.buildTriggerer = buildTriggerer;
	}

}
