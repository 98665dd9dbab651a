/*
 * Variant of the import/export base that takes a single required -f file whose name must end in
 * "json". Subclasses implement executeInternal. IOExceptions from it are rethrown as
 * MobileFabricException for BaseCommand.execute to report.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * The base class for import/export JSON commands in Kony Console CLI.
 */
abstract class BaseImportExportJSONCommand extends BaseOnPremiseAndCloudCommand {

    @Parameter(names = {
        "-f", "--file"},
            required = true,
            description = "Name of the file to import or export. For e.g. C:\\\\tmp\\\\Sample.json.")
    private String fileName;

    public String getFileName() {
        return fileName;
    }

    @Override
    protected String getAdditionalOptions() {
        return "[-f < file name> ";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-f \"C:\\\\tmp\\\\Sample.json\"";
    }

    @Override
    protected void validateCore() throws MobileFabricException {
        super.validateCore();

        // Case-sensitive suffix test on the name only: "data.json" passes, while "data.JSON" and
        // "data.txt" fail. A blank name skips the check, since JCommander's required flag only
        // demands that -f appear.
        if (StringUtils.isNotBlank(fileName) && !StringUtils.endsWith(fileName, "json")) {
            throw new ParameterException("The following option : --file is required to be a .json file.");
        }
    }

    protected BaseImportExportJSONCommand(String commandName, ManagementApplication application) {
        super(commandName, application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        try {
            executeInternal();
        } catch (IOException e) {
            throw new MobileFabricException(e.getMessage(), e);
        }

    }

    protected abstract void executeInternal() throws MobileFabricException, IOException;

    @Override
    protected String getStartMessage() {
        // Returns null, so a subclass that does not override this hands null to ConsoleLogger.log
        // at the start of execute.
        return null;
    }

}
