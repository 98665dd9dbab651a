/*
 * Cloud-only command that runs a whole build in one step. executeCore hands the source zip path,
 * the JSON payload path, three polling settings, the environment, the output directory, the
 * account id and the identity token to a BuildOrchestrator. A MobileFabricException from the
 * orchestrator is rethrown with a "Build failed:" prefix. The orchestrator can be swapped through
 * the setter.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildOrchestrator;

@Parameters(commandDescription = "Command to build Volt MX Iris apps for different channels")
public class BuildCommand extends BaseCloudCommand
{
    private static final String COMMAND_NAME = "build";

    @Parameter(names = { "-sp", "--src-path" }, description = "Path to the source code zip.", required = true)
    private String projectSourceCodeZipPath;

    @Parameter(names = { "-pp", "--props-path" }, description = "Path to the .json file which will be used as payload.", required = true)
    private String buildPropertiesPayloadPath;

    @Parameter(names = { "-e", "--environment" }, description = "Name of the environment to use for building.")
    private String environmentName;

    @Parameter(names = { "-od", "--out-dir" }, description = "Output directory where the build artifacts should be saved.", required = true)
    private String buildOutputDirectoryPath;

    /**
     * Given in seconds, unlike the two timeouts below, which are in minutes. It defaults to 30.
     */
    @Parameter(names = { "-pt", "--poll-timeout" }, description = "Timeout in seconds to be used for polling build status.")
    private int pollTimeout = 30;
    
    /**
     * Given in minutes, default 30.
     */
    @Parameter(names = { "-mpt", "--max-poll-timeout" }, description = "Timeout in minutes to be used to stop polling after given minutes.")
    private int maxPollTimeoutInMinutes = 30;

    /**
     * Given in minutes, default 10.
     */
    @Parameter(names = { "-srt", "--status-url-refresh-timeout" }, description = "Timeout in minutes to be used to refresh status url after given minutes.")
    private int statusUrlTimeoutInMinutes = 10;

    private BuildOrchestrator buildOrchestrator = new BuildOrchestrator();

    public BuildCommand(ManagementApplication managementApplication)
    {
        super(COMMAND_NAME, managementApplication);
    }

    @Override
    protected void executeCore() throws MobileFabricException
    {
        try
		{
			// The three int timeouts are passed by position in the order seconds, max minutes,
			// refresh minutes. Swapping any two of them still compiles, so the order must match
			// the orchestrator's parameters.
			buildOrchestrator.startBuild(getApplication().getMFInstanceInfo().getAccountsApiUrl(), projectSourceCodeZipPath,
					buildPropertiesPayloadPath, pollTimeout, maxPollTimeoutInMinutes, statusUrlTimeoutInMinutes, environmentName, buildOutputDirectoryPath,
					getApplication().getMFInstanceInfo().getAccountId(), getApplication().getIdentityToken());
		}
		catch (MobileFabricException ex)
		{
			// The original exception's cause and stack are dropped; only its message is carried
			// over.
			throw new MobileFabricException("Build failed: " + ex.getMessage());
		}
    }

    @Override
    protected String getStartMessage()
    {
        return "Initializing build...";
    }

    @Override
    protected String getAdditionalOptions()
    {
        // -pt is shown as optional because it has a default; -mpt and -srt are not listed,
        // although they are accepted.
        return String.format("%s %s %s %s %s %s %s %s",
                "-u <user>",
                "-p <password>",
                "-t <account id>",
                "-e <environment name>",
                "-pp <properties path>",
                "-sp <src-code path>",
                "-od <output directory>",
                "[ -pt <timeout in seconds>]");
    }

    @Override
    protected String getAdditionalOptionsExample()
    {
        // The example passes -pt 20, which overrides the 30-second default.
        return String.format("%s %s %s %s %s %s %s %s",
                "-u abc@company.example",
                "-p password",
                "-t 100054321",
                "-e MyEnv",
                "-pp \"D:\\WorkDir\\prop.json\"",
                "-sp \"D:\\WorkDir\\src.zip\"",
                "-od \"D:\\WorkDir\\output\"",
                "-pt 20");
    }

    @Override
    public String getExampleMessage()
    {
        // Produces a usage line and then a concrete example line, both starting with "java -jar
        // mfcli.jar" and the command name.
        return String.format("For example, to start a cloud build use the following command: %s  %s %s %s %s  %s %s %s ",
                NEW_LINE,
                "java -jar mfcli.jar",
                COMMAND_NAME,
                getAdditionalOptions(),
                NEW_LINE,
                "java -jar mfcli.jar",
                COMMAND_NAME,
                getAdditionalOptionsExample());
    }

    /**
     * Replaces the default orchestrator; it must be called before executeCore to take effect.
     */
    public void setBuildOrchestrator(BuildOrchestrator buildOrchestrator)
    {
        this.buildOrchestrator = buildOrchestrator;
    }

}
