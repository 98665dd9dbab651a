/*
 * Implements the fetchPackageTemplate command. It reads the configurable parameters out of an app
 * or service package zip and writes them as raw bytes to the parameters file. validate does
 * nothing, since both paths are required options that JCommander enforces. Any exception while
 * reading or writing is printed and turned into exit code 1.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.PatchPackageHelper;

import java.io.File;

import org.apache.commons.io.FileUtils;

@Parameters(commandDescription = "Fetch configurable parameters from input app or services package")
class FetchPackageTemplateCommand implements Command {

    public static final String COMMAND_NAME = "fetchPackageTemplate";

    @Parameter(names = { "-f", "--file" }, required = true, 
               description = "File path of the app or service package associated with the Visualize component being imported.")
    private String inputZipPath;


    @Parameter(names = { "-pf", "--parameterFile" }, required = true, 
            description = "JSON file path where configurable parameters will be written to.")
    private String outputParametersFilePath;

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public String getExampleMessage() {
        return 
            "For example, to fetch parameters from ComponentServices.zip and write to Parameters.json file, use"+
            NEW_LINE+
            "  java -jar mfcli.jar fetchPackageTemplate -f \"C:\\\\tmp\\\\ComponentServices.zip\" -pf \"C:\\\\tmp\\\\Parameters.json\"";
    }

    @Override
    public int execute() {

        File importZip = new File(inputZipPath);

        try {
            byte[] paramContent = PatchPackageHelper.fetchParamInfoFromPackage(importZip);
            File outFile = new File(outputParametersFilePath);
            // FileUtils.writeByteArrayToFile creates missing parent directories and overwrites an
            // existing file.
            FileUtils.writeByteArrayToFile(outFile, paramContent);

        } 
        catch (Exception ex) {
            ConsoleLogger.error(ex.getMessage());
            return 1;
        }
        
        return 0;
    }

    @Override
    public void validate() {}
}
