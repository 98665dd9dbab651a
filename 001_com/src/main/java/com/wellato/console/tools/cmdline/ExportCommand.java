/*
 * Implements the "export" command, which exports an app by name and version. Without a directory
 * the export goes straight to the named zip file. With a directory it goes to a temporary zip that
 * is unzipped into that directory and then deleted. JCommander fills the app, version, async and
 * timeout options, and the import/export base class handles the file and directory options.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

@Parameters(commandDescription = "Exports the specified application as a .zip file or a directory")
class ExportCommand extends BaseImportExportCommand {

    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to be exported.")
    private String appName;

    @Parameter(names = { "-v", "--version" }, description = "Version of the app to be exported, defaults to 1.0")
    private String appVersion = "1.0";

    @Parameter(names = { "-ay", "--async" },
               description = "If present exports the app asynchronously, polls and responds"
            + " the status.")
    private boolean isAsync = true;

    /**
     * The polling limit in seconds; 600 gives ten minutes unless -to overrides it.
     */
    @Parameter(names = { "-to", "--timeout" },
               description = "Timeout in seconds for asynchronous export. Polls the status of export until"
            + " the given timeout.")
    private int timeout = 600;

    public ExportCommand(ManagementApplication application) {
        super("export", application);
    }

    public String getAppName() {
        return appName;
    }

    @Override
    protected String getStartMessage() {
        return "Exporting app [" + appName + " v" + appVersion + "] and storing to ["
            + getFileOrDirectoryName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " -a <app name> [ -v <app version> ] [-ay] [-to <time in secs>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -a MyApp -v 2.0 -ay -to 60";
    }

    @Override
    protected void executeInternal() throws IOException, MobileFabricException {
        String fileName = getFileName();
        // With a directory target the export goes to a temporary zip name instead, because the
        // result is unzipped afterwards.
        if (hasSpecifiedDirectory()) {
            fileName = AppZip.getTempZipName();
        }
        try {
            getApplication().exportApp(fileName, getAppName(), appVersion, isAsync, timeout);
            if (hasSpecifiedDirectory()) {
                ConsoleLogger.log("Unzipping app to directory " + getDirectoryName() + "...");
                AppZip.unzipFile(fileName, getDirectoryName());
            }
        } finally {
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }
}
