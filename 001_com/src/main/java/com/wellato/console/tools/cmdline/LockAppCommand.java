/*
 * Locks an app on the server and stores the result either as a zip file or unpacked into a
 * directory. executeInternal chooses the output zip: the -f file, or a temporary zip name when a
 * directory was given. It passes that name to lockApp with the app name, version and timeout. For
 * a directory, it then unpacks that zip into the directory and deletes it.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.IOException;

@Parameters(commandDescription = "Uses the App zip as input and replaces the existing Identity Service references "
        + "with the new Identity Service")
public class LockAppCommand extends BaseImportExportCommand {

    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app to be exported.")
    private String appName;

    /**
     * Defaults to "1.0" when -v is absent; passed as given to lockApp with no format check here.
     */
    @Parameter(names = { "-v", "--version" }, description = "Version of the app to be exported, defaults to 1.0")
    private String appVersion = "1.0";

    /**
     * Seconds passed to lockApp; 600 by default.
     */
    @Parameter(names = { "-to", "--timeout" }, description = "Timeout in seconds for asynchronous export. Polls the status of "
            + "export until the given timeout.")
    private int timeout = 600;

    public LockAppCommand(ManagementApplication application) {
        super("lock-app", application);
    }

    public String getAppName() {
        return appName;
    }

    @Override
    protected String getStartMessage() {
        return "Locking app [" + appName + " v" + appVersion + "] and storing to [" + getFileOrDirectoryName() + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return super.getAdditionalOptions() + " -a <app name> [ -v <app version> ]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return super.getAdditionalOptionsExample() + " -a MyApp -v 2.0";
    }

    @Override
    protected void executeInternal() throws IOException, MobileFabricException {
        String fileName = getFileName();
        if (hasSpecifiedDirectory()) {
            // A directory target needs an intermediate zip, so a temporary zip name replaces the
            // file name for the lockApp call.
            fileName = AppZip.getTempZipName();
        }

        try {
            getApplication().lockApp(fileName, getAppName(), appVersion, timeout);

            // Unzipping happens only after lockApp returns normally; if lockApp throws, this
            // method writes nothing into the directory.
            if (hasSpecifiedDirectory()) {
                ConsoleLogger.log("Unzipping app to directory " + getDirectoryName() + "...");
                AppZip.unzipFile(fileName, getDirectoryName());
            }
        } finally {
            // Runs whether lockApp or the unzip fails or succeeds, so the temporary zip does not
            // outlive the command. A zip file named with -f is kept.
            if (hasSpecifiedDirectory()) {
                AppZip.deleteZip(fileName);
            }
        }
    }
}
