/*
 * Implements the "explore-snapshots" command. It asks the application object to display the
 * snapshots for the app context and environment that the publish/unpublish base class takes from
 * the options. It adds no options of its own, and the usage hooks only describe the inherited -a,
 * -v and -e options.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

@Parameters(commandDescription = "Displays the details of the available snapshots")
public class ExploreSnapshotsCommand extends BasePublishUnpublishCommand {

    public ExploreSnapshotsCommand(ManagementApplication application) {
        super("explore-snapshots", application);
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        getApplication().displayAvailableSnapshots(getAppContext(), getEnvironmentName());
    }

    @Override
    protected String getStartMessage() {
        return "Displaying the available snapshots";
    }

    @Override
    protected String getAdditionalOptions() {
        return "[ -a <app name> ] [ -v <app version> ] [ -e <environment name> ]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a MyApp -v 2.0 -e MyEnv";
    }

}
