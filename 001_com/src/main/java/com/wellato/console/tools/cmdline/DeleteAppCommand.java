/*
 * Implements delete. It removes the app named by -a, at the version given by -v (1.0 when
 * omitted), through the application's deleteApp.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Delete the App with the specified version")
public class DeleteAppCommand extends BaseOnPremiseAndCloudCommand {

    /**
     * Defaults to the empty string. When -a is omitted, deleteApp receives that empty string and
     * the start message shows empty brackets.
     */
    @Parameter(names = { "-a", "--app" }, description = "Name of the app to be deleted. For deleting an app, this should not be specified.")
    private String appName = "";

    @Parameter(names = { "-v",
            "--version" }, description = "Version of the app to be deleted, default will be 1.0")
    private String appVersion = "1.0";

    public DeleteAppCommand(ManagementApplication application) {
        super("delete", application);
    }

    @Override
    protected String getStartMessage() {
        return "Deleting app [" + getAppName() + "]";
    }

    public String getAppName() {
        return appName;
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        getApplication().deleteApp(appName, appVersion);

    }

    @Override
    protected String getAdditionalOptions() {
        return " [-a <app name>] [-v <app version>]";

    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -a MyApp -v 1.0";

    }

}
