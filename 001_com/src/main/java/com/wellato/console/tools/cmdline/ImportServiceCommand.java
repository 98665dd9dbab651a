/*
 * Imports a service package into the platform from either a zip file or a directory that is zipped
 * first. executeInternal decides which file to send, calls importService with the async flag and
 * timeout, and removes any zip it created. The start message and usage strings extend those of the
 * base import/export command by appending the async and timeout options.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

@Parameters(commandDescription = "Imports the specified .zip file or the directory as a service")
public class ImportServiceCommand extends BaseImportExportCommand {

    @Parameter(names = { "-ay", "--async" }, description = "If present imports the service asynchronously, polls and "
            + "responds the status.")
    private boolean isAsync = true;

    /**
     * Seconds, passed unchanged to importService; 600 when -to is absent.
     */
    @Parameter(names = { "-to", "--timeout" }, description = "Timeout in seconds for asynchronous import. Polls the status "
            + "of import until the given timeout.")
    private int timeout = 600;

    public ImportServiceCommand(ManagementApplication application) {
        super("import-service", application);
    }

    @Override
    protected String getStartMessage() {
        return "Importing service from [" + getFileOrDirectoryName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " [-ay] [-to <time in secs>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -ay -to 60";
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        String fileName = getFileName();

        // For a directory, the generated zip's name replaces the -f file name as the file sent to
        // importService.
        if (hasSpecifiedDirectory()) {
            ConsoleLogger.log("Zipping directory " + getDirectoryName() + "...");
            fileName = AppZip.zipDirectory(getDirectoryName());
        }

        try {
            getApplication().importService(fileName, isAsync, timeout);
        } finally {
            // Runs whether importService succeeds or throws, and deletes only the zip built from a
            // directory. A zip file named with -f is left in place.
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }
}
