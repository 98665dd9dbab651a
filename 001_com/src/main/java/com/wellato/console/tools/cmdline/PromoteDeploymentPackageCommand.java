/*
 * Implements promote-deploymentpackage, which promotes an imported deployment package file to an
 * environment. The app name, version and environment options come from the shared
 * publish/unpublish base class. This class adds only the -d path and passes it, together with
 * those values, to promoteApp.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Promotes the imported deployment package to the environment")
public class PromoteDeploymentPackageCommand extends BasePublishUnpublishCommand {

	@Parameter(names = { "-d", "--deploymentPackage" }, description = "Path of the file to import. For e.g. C:\\\\tmp\\\\DeploymentPackage.zip.", required = true)
	private String deploymentPackage = "";

	public PromoteDeploymentPackageCommand(ManagementApplication application) {
		super("promote-deploymentpackage", application);
	}

	@Override
	protected String getStartMessage() {
		return "Promoting deployment package [" + deploymentPackage + "] to environment [" + getEnvironmentName() + "]...";
	}

	@Override
	protected void executeCore() throws MobileFabricException {
		// The package path is passed to promoteApp as the raw string from the command line,
		// without being checked here.
		getApplication().promoteApp(getEnvironmentName(), getAppContext(), deploymentPackage);
	}

	@Override
	protected String getAdditionalOptions() {
		return "[ -d <deployment package> ] [ -a <app name> ] [ -v <app version> ] [ -e <environment name> ]";
	}

	@Override
	protected String getAdditionalOptionsExample() {
		return "-d \"C:\\\\tmp\\\\MyDeploymentPackage.zip\" -a MyApp -v 2.0 -e MyEnv";
	}

}
