/*
 * Defines the build-upload command. JCommander fills in three values from the command line: the
 * source zip path, an optional environment name and the payload JSON path. executeCore then passes
 * them to a BuildUploader, together with the accounts API URL, the account id and the identity
 * token taken from the application. The other methods only build the usage and example text shown
 * by help.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.build.BuildUploader;

@Parameters(commandDescription = "Command to upload Volt MX Iris project for build")
public class BuildUploadCommand extends BaseCloudCommand {
    private static final String COMMAND_NAME = "build-upload";
    @Parameter(names = { "-sp", "--src-path" }, description = "Path to the source code zip.", required = true)
    private String projectSourceCodeZipPath;
    @Parameter(names = { "-e", "--environment" }, description = "Name of the environment to use for building.")
    private String environmentName;
    @Parameter(names = { "-pp", "--props-path" }, description = "Path to the .json file which will be used as payload.", required = true)
    private String buildPropertiesPayloadPath;
    /**
     * Created with the command. setBuildUploader can replace it before executeCore runs, and
     * executeCore uses whichever instance is set at that moment.
     */
    private BuildUploader buildUploader = new BuildUploader();

    public BuildUploadCommand(ManagementApplication app) {
        super(COMMAND_NAME, app);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // environmentName is still null when -e is omitted, and it is passed on unchanged. Any
        // MobileFabricException from the uploader is replaced by one whose message starts with
        // "Build upload failed: ", so the caller sees only that prefixed text.
        try {
            buildUploader.uploadBuild(getApplication().getMFInstanceInfo()
                    .getAccountsApiUrl(), projectSourceCodeZipPath, environmentName, buildPropertiesPayloadPath,
                    getApplication().getMFInstanceInfo().getAccountId(),
                    getApplication().getIdentityToken());
        } catch (MobileFabricException ex) {
            throw new MobileFabricException("Build upload failed: " + ex.getMessage());
        }
    }

    @Override
    protected String getStartMessage() {
        return "Initializing build upload...";
    }

    @Override
    protected String getAdditionalOptions() {
        // Six placeholders, in this order: user, password, account id, environment, source path,
        // props path. The password switch comes from the shared Command constant, the same one
        // CommandParser looks for when it masks passwords in the debug log.
        return String.format("%s %s %s %s %s %s", "-u <user>",
                Command.SHORT_PASSWORD_SWITCH + " <password>", "-t <account id>",
                "-e <environment name>", "-sp <src-code path>", "-pp <props path>");
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return String.format("%s %s %s %s %s %s", "-u user@mail.example",
                Command.SHORT_PASSWORD_SWITCH + " password", "-t 100054321", "-e MyEnv",
                "-sp \"D:\\WorkDir\\src.zip\"", "-pp \"D:\\WorkDir\\prop.json\"");
    }

    @Override
    public String getExampleMessage() {
        // Yields two lines, each started by the platform line separator. The first is the usage
        // template from getAdditionalOptions and the second is the filled-in sample from
        // getAdditionalOptionsExample, each preceded by the program name and the command name.
        return String.format(
                "For example, to do an upload for build use the following command: %s  %s %s %s %s  %s %s %s ",
                Command.NEW_LINE, Command.PROGRAM_NAME, "build-upload", getAdditionalOptions(), Command.NEW_LINE,
                Command.PROGRAM_NAME, "build-upload", getAdditionalOptionsExample());
    }

    public void setBuildUploader(BuildUploader buildUploader) {
        this.buildUploader = buildUploader;
    }

}
