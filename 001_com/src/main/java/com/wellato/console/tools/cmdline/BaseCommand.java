/*
 * Template shared by the console commands: validate and execute are final and delegate to
 * validateCore and executeCore. Subclasses supply those two, plus the start message and the extra
 * option text for examples. validate turns a MobileFabricException from validateCore into a
 * JCommander ParameterException, so setup failures are reported as bad parameters. execute logs
 * the start message, runs executeCore, and returns 0 on success; on a MobileFabricException it
 * logs the message and returns 1. The login options declared here feed initializeApplication,
 * which subclasses call from validateCore once they have built the instance info.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.InstanceInfo;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * A generic template / common functionality meant to be implemented by all the
 * Kony Console CLI commands.
 */
abstract class BaseCommand implements Command {

    private final String commandName;
    /**
     * The application the command operates on.
     */
    private final ManagementApplication application;

    @Parameter(names = {
        "-u", "--user"}, description = "HCL Volt MX user required for authentication, for e.g. abc@example.com. This is mandatory.")
    private String user;
    @Parameter(names = {
        "-p", "--password"}, description = "Password for the HCL Volt MX user. This could be plain text or, encrypted using "
                + "'encrypt' command. This is mandatory.")
    private String password;
    @Parameter(names = {
        "--token"}, hidden = true, description = "Identity token for the user.")
    private String authToken;

    /**
     * Constructor for the base class, to be called by the subclasses.
     *
     * @param commandName The name of the command, to be entered through
     * cmdline.
     * @param application The application the command operates on.
     */
    protected BaseCommand(String commandName, ManagementApplication application) {
        this.commandName = commandName;
        this.application = application;
    }

    @Override
    public final String getCommandName() {
        return commandName;
    }

    protected ManagementApplication getApplication() {
        return application;
    }

    /**
     * Initializes the application, to be called from subclasses.
     *
     * @param instanceInfo The Kony Console Server instance information.
     * @throws MobileFabricException When the app could not be initialized.
     */
    protected void initializeApplication(InstanceInfo instanceInfo) throws MobileFabricException {
        // A non-blank --token wins over user and password, even when those are also given.
        // Whitespace-only values count as blank. The resulting ParameterException passes through
        // validate unchanged, since it is not a MobileFabricException.
        if (StringUtils.isNotBlank(authToken)) {
            application.initialize(instanceInfo, authToken);
        } else if (StringUtils.isNotBlank(user) && StringUtils.isNotBlank(password)) {
            application.initialize(instanceInfo, user, password);
        } else {
            throw new ParameterException("User and password should be specified.");
        }
    }

    @Override
    public final void validate() {
        try {
            // Only MobileFabricException is converted; ParameterException and other runtime
            // exceptions from validateCore propagate unchanged.
            validateCore();
        } catch (MobileFabricException e) {
            throw new ParameterException(e.getMessage());
        }
    }

    @Override
    public final int execute() {
        ConsoleLogger.log(getStartMessage());
        try {
            executeCore();
            ConsoleLogger.log("Successfully completed!");
            return 0;
        } catch (MobileFabricException e) {
            ConsoleLogger.error(e.getMessage());
            return 1;
        }
    }

    /**
     * Builds the usage example from fixed login lines plus the subclass's extra options. With both
     * flags true the order is: "For example,", a cloud heading, the cloud template and filled-in
     * lines, a blank line, an on-premise heading, then the on-premise pair. With one flag, only
     * that flag's pair is printed, with no headings.
     */
    protected String getExampleMessage(boolean onPremSupported, boolean cloudSupported) {
        final String onPremOptions = "-u <user> -p <password> -au <Identity URL> -cu <Console URL>";
        final String cloudOptions = "-u <user> -p <password> -t <account id> -clurl <cloud url>";
        final String onPremOptionsExample =
                "-u abc@example.com -p password -au http://10.10.24.79:8080 -cu http://10.10.24.78:8081";
        final String cloudOptionsExample = "-u abc@example.com -p password -t 100054321 -clurl https://manage.hclvoltmx.com";
        // Four-space indent, then launcher, command name, login options and extra options; for
        // "appinfo" this gives "    java -jar mfcli.jar appinfo -u <user> ... -a <app name> ...".
        final String commandTemplate = "    %s %s %s %s";
        final String additionalOptions = getAdditionalOptions();
        final String additionalOptionsExample = getAdditionalOptionsExample();

        final boolean bothSupported = onPremSupported && cloudSupported;
        StringBuilder sb = new StringBuilder();

        appendLine(sb, "For example,");
        if (bothSupported) {
            appendLine(sb, "  for HCL Volt MX Cloud (manage.hclvoltmx.com) environment,");
        }

        if (cloudSupported) {
            appendLine(sb, String.format(commandTemplate, "java -jar mfcli.jar", getCommandName(), cloudOptions, additionalOptions));
            appendLine(sb, String.format(commandTemplate, "java -jar mfcli.jar", getCommandName(), cloudOptionsExample,
                    additionalOptionsExample));
        }

        if (bothSupported) {
            appendLine(sb, "");
            appendLine(sb, "  for on-premise installation,");
        }

        if (onPremSupported) {
            appendLine(sb, String.format(commandTemplate, "java -jar mfcli.jar", getCommandName(), onPremOptions, additionalOptions));
            appendLine(sb, String.format(commandTemplate, "java -jar mfcli.jar", getCommandName(), onPremOptionsExample,
                    additionalOptionsExample));
        }
        return sb.toString();
    }

    protected abstract void validateCore() throws MobileFabricException;

    protected abstract void executeCore() throws MobileFabricException;

    protected abstract String getStartMessage();

    protected abstract String getAdditionalOptions();

    protected abstract String getAdditionalOptionsExample();

    protected static void appendLine(StringBuilder sb, String text) {
        sb.append(text);
        sb.append(NEW_LINE);
    }
}
