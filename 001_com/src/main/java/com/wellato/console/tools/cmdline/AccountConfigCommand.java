/*
 * Implements the account-config command directly against Command rather than through the
 * BaseCommand template, so it does its own validation, logging and exit codes. The two URL options
 * are converted by UrlConverter and handed unchanged to the application's account-config lookup.
 * The response string from that lookup is printed as is. On a MobileFabricException it prints the
 * error, then this command's own usage and example text, and returns 1; success returns 0.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import java.net.URL;

/**
 * Command-line <code>account-config</code> command.
 */
@Parameters(commandDescription = "Gets Auth url information for the Volt MX Foundry installation. "
        + "Applicable for on-premise installation only.")
public class AccountConfigCommand implements Command {

    private static final String COMMAND_NAME = "account-config";

    @Parameter(names = {
        "-cu", "--console"}, converter = UrlConverter.class, description = "URL of HCL Volt MX Foundry Console (without context path), "
                + "relevant for on-premise installation only.")
    private URL consoleUrl;
    @Parameter(names = {
        "-acu", "--accounts"}, required = false, converter = UrlConverter.class, description = "Complete url of the accounts HCL Volt MX "
                + "Foundry component, relevant only for on-premise installation.")
    private URL accountsUrl;

    private ManagementApplication application;

    public AccountConfigCommand(ManagementApplication application) {
        this.application = application;
    }

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public String getExampleMessage() {
        return "For example," + NEW_LINE
                + "  java -jar mfcli.jar account-config" + getOptions()
                + NEW_LINE + "  java -jar mfcli.jar account-config" + getOptionsExample();
    }

    @Override
    public void validate() {
        // Validation passes when either URL is present, so a run with only --accounts is accepted
        // and consoleUrl reaches the application as null.
        if (accountsUrl == null && consoleUrl == null) {
            throw new ParameterException("Console URL is required and has not been specified.");
        }
    }

    @Override
    public int execute() {
        ConsoleLogger.log(getStartMessage());
        try {
            // This class declares no user, password or token options and calls no initialize
            // method before this lookup.
            logAccountConfig(application.getAccountConfigInfo(consoleUrl, accountsUrl));
        } catch (MobileFabricException e) {
            ConsoleLogger.error("Failed to execute account-config : " + e.getMessage());
            showSelfUsage();
            return 1;
        }
        return 0;
    }

    public void showSelfUsage() {
        // A fresh JCommander registered with this object builds the usage text from the @Parameter
        // annotations above, so help for the options follows the annotations.
        JCommander jCommander = new JCommander();
        jCommander.addCommand(COMMAND_NAME, this);

        ConsoleLogger.log("");
        jCommander.usage(COMMAND_NAME);
        ConsoleLogger.log("");
        ConsoleLogger.log(getExampleMessage());
    }

    private String getStartMessage() {
        return "Getting the account config information from acccounts.";
    }

    private void logAccountConfig(String accountConfigResponse) {
        ConsoleLogger.log("Accounts Config -");
        ConsoleLogger.log(accountConfigResponse);
    }

    private String getOptions() {
        return " -cu <Console URL> [-acu <Accounts URL>]";
    }

    private String getOptionsExample() {
        return " -cu http://10.10.24.79:8082 "
                + "[-acu http://10.10.24.79:8082/customAccounts]";

    }
}
