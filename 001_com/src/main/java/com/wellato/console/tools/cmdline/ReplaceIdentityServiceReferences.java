/*
 * Implements replace-identity-service-references, a rewrite of an app package zip. The input
 * package, the old and new identity service names, an optional comma-separated service list and
 * the output location are passed to IdentityRenamer.rename. It implements Command directly rather
 * than a base class, so it logs its own start and success messages and turns a
 * MobileFabricException into a logged error and a return of 1. validate checks only the ending of
 * the input path.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.identityRename.IdentityRenamer;
import com.wellato.console.tools.util.ConsoleLogger;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Uses the App zip as input and replaces the existing Identity Service references with the new Identity Service")
public class ReplaceIdentityServiceReferences implements Command {

    public static final String COMMAND_NAME = "replace-identity-service-references";

    @Parameter(names = "--input-package-path", description = "Path of the app package file. For e.g. C:\\\\tmp\\\\Sample.zip.", required = true)
    private String inputPackagePath;

    @Parameter(names = "--output-directory", description = "Path of the directory to dump the output app package. For e.g. C:\\\\tmp\\\\.", required = true)
    private String outputDirectoryPath;

    @Parameter(names = "--output-package-name", description = "This will be used to name the final zip file.", required = true)
    private String outputPackageName;

    @Parameter(names = "--existing-identity-service-name", description = "Existing identity service name", required = true)
    private String existingIdentityServiceName;

    @Parameter(names = "--new-identity-service-name", description = "New identity service name", required = true)
    private String newIdentityServiceName;

    /**
     * Optional; it stays null when omitted and otherwise is passed to rename unchanged as a single
     * string, commas included.
     */
    @Parameter(names = "--service-list", description = "Comma separated integration/object service names in which the identity references should be modified.")
    private String servicesList;

    /**
     * A plain flag: its presence sets it to true, and the value is passed to rename as the choice
     * to overwrite an existing output file.
     */
    @Parameter(names = "--override-existing", description = "If provided, output file with specified filename will be over-written if it already exists. Else, it will show error, if the file exists.")
    private boolean override = false;

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public void validate() {

        // The double negative lets the check pass when the path is null, empty or whitespace, or
        // when it ends with .zip; only a non-blank path with another ending throws. For example,
        // app.zip passes, while app.ZIP and app throw, because endsWith is case-sensitive.
        if (!StringUtils.isNotBlank(inputPackagePath) || inputPackagePath.endsWith(".zip")) {
            //do nothing
        } else {
            throw new ParameterException("Input package path value should be a path to a .zip file.");
        }
    }

    @Override
    public int execute() {
        ConsoleLogger.log(this.getStartMessage());
        // Only MobileFabricException is caught here; any other exception from rename propagates
        // out of execute.
        try {
            new IdentityRenamer().rename(inputPackagePath, outputDirectoryPath, outputPackageName, existingIdentityServiceName,
                    newIdentityServiceName, servicesList, override);
            ConsoleLogger.log("Successfully completed!");
            return 0;
        } catch (MobileFabricException e) {
            ConsoleLogger.error(e.getMessage());
            return 1;
        }
    }

    /**
     * This usage template and the filled-in example below are joined in getExampleMessage. Each
     * fragment starts with a space so it can be appended straight after the command name.
     */
    private String getOptions() {
        return " --input-package-path < file path> --existing-identity-service-name <existing identity service name>" +
                " --new-identity-service-name <new identity service name> --service-list <service names>" +
                " --output-directory <directory path>" +
                " --output-package-name <mypackage.zip>" +
                " --override-existing";
    }

    private String getOptionsExample() {
        return " --input-package-path \"D:\\\\WorkDir\\\\input.zip\" --existing-identity-service-name oldIdentityName --new-identity-service-name newIdentityName" +
                " --service-list \"sampleService1,sampleService2\"" +
                " --output-directory \"D:\\\\WorkDir\\\\output\"" +
                " --output-package-name mypackage.zip" +
                " --override-existing";
    }

    @Override
    public String getExampleMessage() {
        return "For example, to rename an existing identity service with a new name use:" + NEW_LINE +
                "  java -jar mfcli.jar " + COMMAND_NAME + getOptions() + NEW_LINE +
                "  java -jar mfcli.jar " + COMMAND_NAME + getOptionsExample();
    }

    private String getStartMessage() {
        return "Replacing the existing identity service references...";
    }
}
