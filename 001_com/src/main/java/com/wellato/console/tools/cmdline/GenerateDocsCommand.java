/*
 * Generates documentation for one app version in a named environment and saves it either as a zip
 * file or, when a directory is given, unpacks it into that directory. JCommander fills the option
 * fields. validateCore must reject the cases where neither or both of file and directory are set
 * before executeCore runs. In directory mode executeCore overwrites fileName with a temporary zip
 * name, generates into that zip, unzips it into the directory, and deletes the temporary zip in
 * its finally block.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Generates HTML documentation for the specified Volt MX Foundry application along with the OpenAPI (Swagger) file")
class GenerateDocsCommand extends BaseOnPremiseAndCloudCommand {

    @Parameter(names = {"-a", "--app"}, required = true, description = "Name of the app to be documented.")
    private String appName;

    @Parameter(names = {"-v", "--version"}, description = "The app version for which the doc needs to be generated.")
    private String appVersion = "1.0";

    @Parameter(names = {"-e", "--environment"}, required = true, description = "Name of the environment where the app is published.")
    private String environmentName;

    @Parameter(names = {"-f", "--file"}, description = "Name of the zip file where docs will be downloaded. For e.g. C:\\\\tmp\\\\MyApp.zip. Either -f or -r has to be specified.")
    private String fileName;

    @Parameter(names = {"-r", "--directory"}, description = "Name of the directory where docs will be downloaded. For e.g. C:\\\\src\\\\MyApp. Either -f or -r has to be specified.")
    private String directoryName;

    /**
     * Cached on the first call to getAppContext, so later changes to appName or appVersion are not
     * picked up.
     */
    private AppContext appContext;

    public GenerateDocsCommand(ManagementApplication application) {
        super("generate-docs", application);
    }

    /**
     * Directory mode applies whenever the directory option is non-blank, and validateCore has
     * already ruled out having both options set.
     */
    public boolean hasSpecifiedDirectory() {
        return StringUtils.isNotBlank(directoryName);
    }

    public String getFileOrDirectoryName() {
        return hasSpecifiedDirectory() ? directoryName : fileName;
    }

    public AppContext getAppContext() {
        if (appContext == null) {
            appContext = new AppContext(appName, appVersion);
        }
        return appContext;
    }

    @Override
    protected String getStartMessage() {
        return "Generating doc for app [" + appName + " v" + appVersion + "] and storing to [" + getFileOrDirectoryName() +
            "]...";
    }

    @Override
    protected void validateCore() throws MobileFabricException {
        super.validateCore();

        if (StringUtils.isBlank(fileName) && StringUtils.isBlank(directoryName)) {
            throw new ParameterException("The following option is required: either --file or --directory.");
        }

        if (StringUtils.isNotBlank(fileName) && StringUtils.isNotBlank(directoryName)) {
            throw new ParameterException("Both --file and --directory cannot be specified.");
        }
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        try {
            if (hasSpecifiedDirectory()) {
                // Reusing the fileName field for the temporary zip lets the generate, unzip and
                // delete steps share one path. getStartMessage still reports the directory,
                // because hasSpecifiedDirectory looks only at directoryName.
                fileName = AppZip.getTempZipName();
            }

            getApplication().generateDoc(fileName, getAppContext(), environmentName);

            if (hasSpecifiedDirectory()) {
                ConsoleLogger.log("Unzipping app to directory " + directoryName + "...");
                AppZip.unzipFile(fileName, directoryName);
            }
        } catch (IOException e) {
            // An IOException from the steps in the try block is rethrown as MobileFabricException,
            // with the original kept as the cause.
            throw new MobileFabricException("Error while generating document zip. " + e.getMessage(), e);
        } finally {
            if (hasSpecifiedDirectory()) {
                // delete the temp zip even if there was an exception during doc generation
                try {
                    AppZip.deleteZip(fileName);
                } catch (IOException e) {
                    // A failed cleanup is only logged. It neither hides an exception already
                    // leaving the try block nor fails a run that otherwise succeeded.
                    ConsoleLogger.log("Failed to delete temp zip file at " + fileName);
                }
            }
        }
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> [-v <app version>] -e <environment name> -f < file name> | -r <directory name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a MyApp -v 2.0 -e MyEnv -f \"C:\\\\tmp\\\\MyApp.zip\"";
    }
}
