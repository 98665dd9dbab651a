/*
 * Implements delete-jar, passing the jar file name from -jarName to the application's deleteJar.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Deletes the specified .jar file")
public class DeleteJarCommand extends BaseOnPremiseAndCloudCommand {

    /**
     * Passed to the superclass as this command's name; CommandParser registers the command under
     * it.
     */
    public final static String COMMAND_NAME = "delete-jar";

    /**
     * Defaults to the empty string. So omitting -jarName sends an empty name to deleteJar and
     * prints "Deleting jar " with nothing after it.
     */
    @Parameter(names = { "-jarName" }, description = "jar name to be deleted (ex: sample.jar).")
    private String jarName = "";

    public DeleteJarCommand(ManagementApplication application) {
        super(COMMAND_NAME, application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        getApplication().deleteJar(jarName);
    }

    @Override
    protected String getStartMessage() {
        return "Deleting jar " + jarName;
    }

    @Override
    protected String getAdditionalOptions() {
        return " [-jarName <jar name>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -jarName MyJar.jar";
    }

}
