/*
 * Prints either a summary of the registered commands or the usage and example for a single one.
 * initialize must be called with the JCommander instance and the name-to-command map before
 * validate or execute, because both read those fields. getHelpOnCommand resolves the target: if
 * the parsed command was 'help', the single positional argument is used; otherwise the parsed
 * command's own name is returned, which lets another command route its usage here.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Help on the tool or specific command")
class HelpCommand implements Command {

    private JCommander jCmder;
    private Map<String,Command> commands;

    @Parameter(description = "[<command>]")
    private List<String> helpOnCommands = new ArrayList<String>();

    /* Used for not displaying an internal command in help and all */
    private List<String> hiddenCommandList = new ArrayList<String>();

    /**
     * Returned unchanged by execute; it starts at 0 and changes only through setExitCode.
     */
    private int exitCode = 0;
    private final ResourceHelper resourceHelper = new ResourceHelper();

    public void initialize(JCommander jCmder, Map<String,Command> commands) {
        this.commands = commands;
        this.jCmder = jCmder;

        // Internal commands -> add them to the hidden list
        hiddenCommandList.add("fetchPackageTemplate");
        hiddenCommandList.add("patchPackage");
        hiddenCommandList.add("delete-jar");
    }

    @Override
    public String getCommandName() {
        return "help";
    }

    public String getHelpOnCommand() {
        // Holds whichever command JCommander parsed, which need not be 'help'.
        String helpCmd = jCmder.getParsedCommand();
        if (getCommandName().equals(helpCmd)) {
            return getHelpOnCommandCore();
        } else {
            return helpCmd;
        }
    }

    @Override
    public String getExampleMessage() {
        return "For example, to get help on 'publish' command do," + Command.NEW_LINE
               + "  java -jar mfcli.jar help publish";
    }

    public int getExitCode() {
        return exitCode;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    @Override
    public void validate() {
        // Arguments that do not resolve to exactly one known command are rejected, e.g. 'help
        // publish deploy' or 'help nosuch'. An empty list passes and leads to the full listing.
        if ((helpOnCommands.size() > 0) && (StringUtils.isBlank(getHelpOnCommandCore()))) {
            throw new ParameterException("Invalid command for help.");
        }
    }

    @Override
    public int execute() {
        String helpCmd = getHelpOnCommand();
        // Blank means no specific command was resolved, as with plain 'help' and no argument.
        if (StringUtils.isBlank(helpCmd)) {
            allCommandHelp();
        } else {
            specificCommandHelp(helpCmd);
        }

        return exitCode;
    }

    private void specificCommandHelp(String cmd) {
        StringBuilder sb = new StringBuilder();
        jCmder.usage(cmd, sb);

        ConsoleLogger.log(sb.toString());
        ConsoleLogger.log("");
        ConsoleLogger.log(commands.get(cmd).getExampleMessage());
    }

    private void allCommandHelp() {
        ConsoleLogger.log(("Version: " + resourceHelper.getVersion()));
        ConsoleLogger.log("Usage: java -jar mfcli.jar[--debug] <command> [command options]");
        ConsoleLogger.log("  Following commands are supported:-");

        // The listing follows the iteration order of the supplied map.
        for (String commandName : commands.keySet()) {
            if (hiddenCommandList.contains(commandName)) {
                continue;
            }

            // %-18s pads the command name to 18 characters so descriptions line up in one column;
            // a longer name pushes its description to the right.
            ConsoleLogger.logStep(String.format("%-18s %s", commandName, jCmder.getCommandDescription(commandName)));
        }

        ConsoleLogger.log("");
        ConsoleLogger.log("For more information on specific command, type 'java -jar mfcli.jar help <command>'");

        ConsoleLogger.log("");
        ConsoleLogger.log("To use custom properties, set 'KONY_MFCLI_PROPERTIES_FILE' environment variable to "
                          + "full path of the properties file.");
        ConsoleLogger.logStep("For sample properties file, refer 'sample_mfcli.properties' file in this jar.");
        ConsoleLogger.log("");
        ConsoleLogger.log("To debug an issue using logs, use --debug switch as shown in the usage.");
    }

    private String getHelpOnCommandCore() {
        if (helpOnCommands.size() == 1) {
            String helpSubCmd = helpOnCommands.get(0);
            if (commands.containsKey(helpSubCmd)) {
                return helpSubCmd;
            } else {
                return "";
            }
        }

        // Zero arguments or more than one yields the empty string, which callers treat as no
        // specific command.
        return "";
    }
}
