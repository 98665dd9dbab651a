/*
 * Asks the application to build an upgraded copy of an existing app version and write it out. It
 * inherits the login checks and the -f/-r check from BaseImportExportCommand, whose executeCore
 * wraps I/O failures. executeInternal passes the directory, app name, version, upgrade type and
 * timeout straight to generateUpgradedAppVersion.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

/**
 * Command-line <code>app-upgrade</code> command.
 */
@Parameters(commandDescription = "Command to generate Upgraded Version app zip. Creates an upgraded app zip with a version higher than provided.")
public class AppVersionUpgradeCommand extends BaseImportExportCommand {

    public static final String COMMAND_NAME = "app-upgrade";

    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the app which needs to be upgraded")
    private String appName = null;

    @Parameter(names = { "-v", "--version" }, required = true, description = "Version of the app which needs to be upgraded")
    private String appVersion = null;

    @Parameter(names = { "-ut", "--upgrade-type" }, required = true, description = "Type of upgrade, can be either 'major' or 'minor'")
    private String upgradeType = null;

    /**
     * Left null when -to is omitted and passed on as null; the option text gives the unit as
     * minutes.
     */
    @Parameter(names = { "-to", "--timeout" }, required = false, description = "Timeout for the export of the resource in minutes")
    private Integer timeout = null;

    protected AppVersionUpgradeCommand(ManagementApplication application) {
        super(COMMAND_NAME, application);
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        // Only the -r directory is passed, so a -f value, which the inherited validation also
        // accepts, never reaches this call. upgradeType is not checked here against "major" or
        // "minor".
        getApplication().generateUpgradedAppVersion(getDirectoryName(), appName, appVersion, upgradeType, timeout);
    }

    @Override
    protected String getStartMessage() {
        return String.format("Generating %s upgraded version of app...", upgradeType);
    }

    @Override
    protected String getAdditionalOptions() {
        return "-r <output-directory> -a <app name> -v <app version> -ut <major/minor> -to <timeout in mins>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-r ~/Downloads/ -a \"Foundry App\" -v 1.0 -ut minor -to 10";
    }

}
