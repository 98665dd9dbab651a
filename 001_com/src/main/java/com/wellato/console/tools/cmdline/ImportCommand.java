/*
 * Imports an app package through the management application, taking either a zip file or a
 * directory that is zipped first. The options choose one of three cases: update an existing app
 * (app name set), import as a new app under a given name (app name plus -importAsNew), or import
 * as a new app with no name. getStartMessage reflects the same three cases. In directory mode,
 * executeInternal creates a temporary zip and removes it in a finally block once importApp returns
 * or throws.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Imports the specified .zip file or the directory as an application")
class ImportCommand extends BaseImportExportCommand {
    @Parameter(names = {"-a", "--app"}, description = "Name of the app to be imported. If importing a new app, this should not be specified.")
    private String appName;

    @Parameter(names = {"-v", "--version"}, description =
                                                  "Version of the app to be imported, defaults to the version info present in the package. "
                                                      + "If version info is not present in package, defaults to 1.0. It is applicable only if AppName is specified.")
    private String appVersion = "1.0";

    @Parameter(names = "--subType", hidden = true,  description = "subType can be like easdesignapp")
    private String subType = "";

    @Parameter(names = { "-ay", "--async"}, description = "If present imports the app asynchronously, polls and responds the status.")
    private boolean isAsync = true;

    @Parameter(names = { "-to", "--timeout" }, description = "Timeout in seconds for asynchronous import. Polls the status of import until the given timeout.")
    private int timeout = 600;

    @Parameter(names ="-importAsNew" ,description = "To import as new app, use the command with '-importAsNew' option, it will be considered as true. If not given, it will be false by default. If using this option, appName is mandatory to be given.")
    private boolean importAsNew = false;

    public ImportCommand(ManagementApplication application) {
        super("import", application);
    }

    public String getAppName() {
        return appName;
    }

    @Override
    protected String getStartMessage() {
        String startingMessage = "";
        // The importAsNew check must come first because this branch and the next both need a
        // non-blank app name. If they were swapped, the new-name message could never be shown.
        if (StringUtils.isNotBlank(appName) && importAsNew) {
            startingMessage = "Importing a new app from ["
                    + getFileOrDirectoryName() + "] with name as "+appName;

        } else if (StringUtils.isNotBlank(appName)) {
            startingMessage = "Importing an existing app [" + appName + " v"
                    + appVersion + "] from [" + getFileOrDirectoryName()
                    + "]...";

        } else {
            startingMessage = "Importing a new app from ["
                    + getFileOrDirectoryName() + "]...";
        }
        return startingMessage;
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " [-a <app name>] [-v <app version>] [-ay] [-to <time in secs>] [-importAsNew]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -a MyApp -v 2.0 -ay " + "-to 60";
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        String fileName = getFileName();
        if (hasSpecifiedDirectory()) {
            ConsoleLogger.log("Zipping directory " + getDirectoryName() + "...");
            // The zip path returned here replaces the file name for the rest of the method. The
            // finally block therefore deletes only this generated zip, never a file the user
            // supplied with -f.
            fileName = AppZip.zipDirectory(getDirectoryName());
        }

        try {
            getApplication().importApp(fileName, getAppName(), appVersion, isAsync, timeout, subType,importAsNew);
        } finally {
            /* delete the zip even if there was an exception during app import */
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }
}
