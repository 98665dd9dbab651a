/*
 * Removes every lock configuration from an app package and produces a copy without locks, using
 * the management application's removeLockConfigs. The -a path and optional -ua output name are
 * passed on directly. Any exception from that call is rewrapped so that executeCore throws only
 * MobileFabricException.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Command to remove all lock configurations from the provided App zip. Creates a clone "
        + "of the provided app with locks removed.")
public class LockConfigUnlockCommand extends BaseOnPremiseAndCloudCommand {

    private static final String COMMAND_NAME = "unlock-config";

    @Parameter(names = { "-a", "--app" }, required = true, description = "Path of the app with lock config.")
    private String appPath;

    /**
     * Null when -ua is absent; passed as null to removeLockConfigs.
     */
    @Parameter(names = { "-ua", "--unlocked-app" }, required = false, description = "Name of the new app zip with lock "
            + "config removed. e.g., AppName_unlocked")
    private String unlockedAppName = null;

    public LockConfigUnlockCommand(ManagementApplication application) {
        super(COMMAND_NAME, application);
    }

    public String getAppPath() {
        return appPath;
    }

    public String getUnlockedAppName() {
        return unlockedAppName;
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Catching Exception also wraps runtime failures. The new exception keeps the original
        // message and attaches the original as its cause, so callers that handle
        // MobileFabricException see every exception raised by removeLockConfigs.
        try {
            getApplication().removeLockConfigs(getAppPath(), getUnlockedAppName());
        } catch (Exception e) {
            throw new MobileFabricException(e.getMessage(), e);
        }
    }

    @Override
    protected String getStartMessage() {
        return "Removing lock configurations from all the services in the app...";
    }

    @Override
    protected String getAdditionalOptions() {
        return "-a <app name> -ua <unlocked app name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a ~/../App.zip -ua my_unlocked_app";
    }
}
