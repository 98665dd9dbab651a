/*
 * Prints the identity token the application returns, using only the inherited login options and
 * adding none of its own.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

/**
 * Command-line <code>authenticate</code> command.
 */

@Parameters(commandDescription = "Authenticates user with given credentials and returns the Identity token")
public class AuthenticateCommand extends BaseOnPremiseAndCloudCommand {

    protected AuthenticateCommand(ManagementApplication application) {
        super("authenticate", application);
    }

    @Override
    protected String getStartMessage() {
        return "Authenticating...";
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        ConsoleLogger.log("Identity token:");

        ConsoleLogger.log(getApplication().getIdentityToken());
    }

    @Override
    protected String getAdditionalOptions() {
        // The empty strings leave a trailing space in each example line built by BaseCommand's "%s
        // %s %s %s" template.
        return "";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "";
    }
}
