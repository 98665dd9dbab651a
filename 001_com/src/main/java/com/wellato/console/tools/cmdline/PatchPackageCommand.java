/*
 * Implements the patchPackage command, which takes an app or services zip, a JSON file describing
 * configurable parameters and an output path, and hands all three to PatchPackageHelper to produce
 * the patched package. Unlike the commands built on a management application, it implements
 * Command directly and takes no ManagementApplication.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.PatchPackageHelper;

import java.io.File;

@Parameters(commandDescription = "Patch input app or services package with user provided values for configurable parameters")
class PatchPackageCommand implements Command {

    public static final String COMMAND_NAME = "patchPackage";

    @Parameter(names = { "-f", "--file" }, required = true, description = "File path of the app or service package associated with the Visualize component being imported.")
    private String inputZipPath;

    @Parameter(names = { "-pf", "--parameterFile" }, required = true, description = "JSON file path where configurable parameters info is present.")
    private String inputParametersFilePath;

    @Parameter(names = { "-pp", "--patchedPackage" }, required = true, description = "Output package patched with user provided values for configurable parameters")
    private String outputPackageFilePath;

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    /**
     * No checks beyond JCommander's required flags, so any problem with the three paths is only
     * reported when the helper fails in execute.
     */
    @Override
    public void validate() {
        // Do nothing;
    }

    @Override
    public int execute() {

        // Only the input package is turned into a File; the parameter file and output paths are
        // passed on as plain strings.
        File importZip = new File(inputZipPath);
        try {
            PatchPackageHelper.executePatchPackageOperation(importZip, inputParametersFilePath, outputPackageFilePath);
            return 0;
        }
        catch (Exception ex) {
            // Any exception, checked or runtime, is reduced to its message on the error log and a
            // return of 1; a return of 0 means the helper finished without throwing.
            ConsoleLogger.error(ex.getMessage());
            return 1;
        }
    }

    @Override
    public String getExampleMessage() {
        return "For example, to get output zip file which has configurable parameters updated in input ComponentServices.zip using parameter info present in Parameters.json file" + NEW_LINE +
            "  java -jar mfcli.jar patchPackage -f \"C:\\\\tmp\\\\ComponentServices.zip\" -pf \"C:\\\\tmp\\\\Parameters.json\" -pp \"C:\\\\tmp\\\\UpdatedComponentServices.zip\"";
    }

}
