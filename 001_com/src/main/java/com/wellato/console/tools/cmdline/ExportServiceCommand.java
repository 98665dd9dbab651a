/*
 * Implements the "export-service" command, which exports a service by name and version. Without a
 * directory the export goes straight to the named zip file. With a directory it goes to a
 * temporary zip that is unzipped into that directory and then deleted. JCommander fills the
 * service, version, async and timeout options, and the import/export base class handles the file
 * and directory options.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

@Parameters(commandDescription = "Exports the specified service as a .zip file or a directory")
public class ExportServiceCommand extends BaseImportExportCommand {

    @Parameter(names = { "-s", "--service" }, required = true, description = "Name of the service to be exported.")
    private String serviceName;

    @Parameter(names = { "-v", "--version" }, description = "Version of the service to be exported, defaults to 1.0.")
    private String serviceVersion = "1.0";

    @Parameter(names = { "-ay", "--async" }, description = "If present exports the service asynchronously, polls and responds"
        + " the status.")
    private boolean isAsync = true;

    /**
     * The polling limit in seconds; the default of 600 allows ten minutes.
     */
    @Parameter(names = { "-to", "--timeout" },
               description = "Timeout in seconds for asynchronous export. Polls the status of export until the given timeout.")
    private int timeout = 600;

    public ExportServiceCommand(ManagementApplication application) {
        super("export-service", application);
    }

    @Override
    protected String getStartMessage() {
        return "Exporting service [" + serviceName + "], version [" + serviceVersion + "] and"
            + " storing to [" + getFileOrDirectoryName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " -s <service name> [-v <version>] [-ay] [-to <time in secs>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -s MyService -v 2.1 -ay -to 60";
    }

    @Override
    protected void executeInternal() throws IOException, MobileFabricException {
        String fileName = getFileName();
        // With a directory target the export goes to a temporary zip name instead of the user's
        // path, because the result is unzipped afterwards.
        if (hasSpecifiedDirectory()) {
            fileName = AppZip.getTempZipName();
        }
        try {
            getApplication().exportService(fileName, serviceName, serviceVersion, isAsync, timeout);

            if (hasSpecifiedDirectory()) {
                ConsoleLogger.log("Unzipping service to directory " + getDirectoryName() + "...");
                AppZip.unzipFile(fileName, getDirectoryName());
            }
        } finally {
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }
}
