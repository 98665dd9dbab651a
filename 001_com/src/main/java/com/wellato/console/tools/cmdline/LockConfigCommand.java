/*
 * Applies a lock configuration JSON to an app package and produces a locked copy through the
 * management application. The -f file inherited from the JSON import/export base class supplies
 * the configuration path, -a supplies the app package path, and -la an optional output name.
 * executeInternal passes all three to applyLockConfig in that order and lets its exceptions
 * propagate.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

@Parameters(commandDescription = "Command to lock services given a lock configuration json and an App zip. Creates a "
        + "clone of the provided app with lock configuration applied.")
public class LockConfigCommand extends BaseImportExportJSONCommand {

    private static final String COMMAND_NAME = "lock-config";

    @Parameter(names = { "-a", "--app" }, required = true, description = "Path of the app to apply the lock config.")
    private String appPath;

    /**
     * Stays null when -la is absent, and that null is passed to applyLockConfig as is.
     */
    @Parameter(names = { "-la", "--locked-app" }, required = false, description = "Name of the app zip with lock "
            + "config applied. e.g., AppName_locked")
    private String lockedAppName = null;

    public LockConfigCommand(ManagementApplication application) {
        super(COMMAND_NAME, application);
    }

    public String getAppPath() {
        return appPath;
    }

    public String getLockedAppName() {
        return lockedAppName;
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        // The argument order is configuration file, app path, then locked app name. getFileName
        // comes from the base class, so the -f option is parsed there rather than here.
        getApplication().applyLockConfig(getFileName(), getAppPath(), getLockedAppName());
    }

    @Override
    protected String getStartMessage() {
        return "Applying lock configuration to the app...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-f <lock config file path> -a <app path> -la <locked app name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-f ~/../lockConfig.json -a ~/../App.zip -la my_locked_app";
    }
}
