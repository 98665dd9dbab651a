/*
 * Defines the wrap-delete command, which takes only an analytics app name and asks the management
 * application to delete that app. The remaining overrides supply the progress and usage text.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "wrap-delete command delete the analytics app and the stats captured will be not be accessible. Applicable for HCL Volt MX Cloud only.")
public class WrapDeleteCommand extends BaseCloudCommand
{
    @Parameter(names = { "-a", "--app" }, required = true, description = "Name of the analytics app to be deleted.")
    private String appName;
    
    /**
     * Public accessor for the parsed -a value; it returns null until JCommander has parsed the
     * arguments, since the field has no initial value.
     */
    public String getAppName()
    {
        return appName;
    }

    public WrapDeleteCommand(ManagementApplication application)
    {
        super("wrap-delete", application);
    }
    
    @Override
    protected void executeCore() throws MobileFabricException
    {
        // Only the app name is sent; no environment or platform takes part in the delete.
        getApplication().wrapDelete(getAppName());
    }
    
    @Override
    protected String getStartMessage()
    {
        return "Deleting analytics app [" + appName + "] from Foundry...";
    }
    
    @Override
    protected String getAdditionalOptions()
    {
        return "-a <app name>";
    }
    
    @Override
    protected String getAdditionalOptionsExample()
    {
        return "-a MyAppName";
    }
}
