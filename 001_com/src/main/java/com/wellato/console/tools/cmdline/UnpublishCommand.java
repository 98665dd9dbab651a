/*
 * Defines the unpublish command, which reuses the app, environment and flag options of its base
 * class and asks the management application to unpublish that app version from the named
 * environment.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Unpublishes the application from the environment")
class UnpublishCommand extends BasePublishUnpublishCommand
{
    public UnpublishCommand(ManagementApplication application)
    {
        super("unpublish", application);
    }

    @Override
    protected String getStartMessage()
    {
        return "Unpublishing app [" +  getAppName() + " v" + getAppContext().getAppVersion() + "] from environment [" +  getEnvironmentName() + "]...";
    }

    @Override
    protected void executeCore() throws MobileFabricException
    {
        // The lock-release, sync-fallback and verbose flags come from the base class and are
        // passed through as they are.
        getApplication().unpublishApp(getEnvironmentName(), getAppContext(), isReleaseLock(), isFallbackToSyncPublish(), isVerbose());
    }
}
