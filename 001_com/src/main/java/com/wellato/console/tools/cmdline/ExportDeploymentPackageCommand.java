/*
 * Implements the "export-deploymentpackage" command, which exports the deployment package of a
 * named snapshot to a file path. The app context and environment come from the publish/unpublish
 * base class. The snapshot name and the target path are this class's two required options, and
 * executeCore passes all four values to the application object.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Exports the deployment package of a snapshot")
public class ExportDeploymentPackageCommand extends BasePublishUnpublishCommand {

    @Parameter(names = { "-s", "--snapshotName" }, required = true,
               description = "Name of the snapshot for which the deployment package is to be exported.")
    private String snapshotName;

    @Parameter(names = { "-d", "--deploymentPackage" }, required = true,
               description = "Path of the file to export. For e.g. C:\\\\tmp\\\\DeploymentPackage.zip.")
    private String dpName;


    public ExportDeploymentPackageCommand(ManagementApplication application) {
        super("export-deploymentpackage", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        // Both of this class's options are required, so JCommander rejects the command before this
        // runs if either is missing.
        getApplication().exportDeploymentPackage(getAppContext(), getEnvironmentName(), snapshotName, dpName);
    }

    @Override
    protected String getStartMessage() {
        return "Exporting the deployment package of the specified snapshot";
    }

    @Override
    protected String getAdditionalOptions() {
        return "[ -d <deployment package> ] [ -s <snapshot name>]  [ -a <app name> ] [ -v <app version> ] [ -e <environment name> ]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-d \"C:\\\\tmp\\\\MyDeploymentPackage.zip\" -s MySnapshot  -a MyApp -v 2.0 -e MyEnv";
    }

}
