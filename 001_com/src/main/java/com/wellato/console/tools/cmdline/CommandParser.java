/*
 * Builds one instance of each command at startup and registers them all with a single JCommander
 * under their names. Options that come before the command name go to MainCommand, and its debug
 * switch raises the log level before the command line is logged, with the password value masked.
 * One HelpCommand instance is shared: its exit code is set in place whenever it stands in for a
 * failed command line.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.util.ConsoleLogger;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Determines which concrete {@link Command} object to return for a command
 * line. The chosen command is validated before it is returned; on any parsing
 * or validation error the help command is returned instead.
 * 
 */
public class CommandParser {

    private final JCommander jCmder;
    private final MainCommand mainCmd;
    /**
     * Keyed by command name. The TreeMap keeps names sorted, so JCommander receives the commands
     * in alphabetical order. If a name repeats, only the last instance put is kept.
     */
    private final Map<String, Command> commands = new TreeMap<>();
    private final HelpCommand helpCommand;

    /**
     * Creates the command parser with all the supported commands including
     * 'help'
     * 
     * @param application
     */
    public CommandParser(ManagementApplication application) {
        // Initialize all the commands
        for (Command cmd : getAllButHelpCommands(application)) {
            commands.put(cmd.getCommandName(), cmd);
        }
        helpCommand = new HelpCommand();
        // Put after the others, so the help entry under its own name is the HelpCommand instance.
        commands.put(helpCommand.getCommandName(), helpCommand);
        mainCmd = new MainCommand();
        // MainCommand receives the options given before the command name, such as the debug switch
        // read below.
        jCmder = new JCommander(mainCmd);
        jCmder.setProgramName(Command.PROGRAM_NAME);
        // Option names are matched ignoring case, so -SP is read as -sp.
        jCmder.setCaseSensitiveOptions(false);
        for (Command cmd : commands.values()) {
            jCmder.addCommand(cmd.getCommandName(), cmd);
        }
        // Pass the command details to HelpCommand for displaying help
        helpCommand.initialize(jCmder, commands);
    }

    /**
     * Parses the command line and returns the appropriate command object that
     * will execute the command in question.
     * 
     * @param args command line arguments
     * @return {@link Command#execute()} implementation of the command that can
     *         be used for execution
     */
    public Command parse(String[] args) {
        // A ParameterException here covers unknown commands or options, missing required options
        // and converter failures such as ClientPlatformTypeConverter's. No command's validate has
        // run yet at this point.
        try {
            // Initial parsing of the main options and the command name
            jCmder.parse(args);
        } catch (ParameterException e) {
            ConsoleLogger.error(e.getMessage());
            helpCommand.setExitCode(Command.FAILURE_EXIT_CODE);
            return helpCommand;
        }
        if (mainCmd.isDebug()) {
            // Set the log level to debug
            LogLevelHelper.setLevelToDebug();
        }
        Log log = LogFactory.getLog(CommandParser.class);
        // Runs after parsing because the masking overwrites the password entry of args in place.
        logCommandLine(log, args);
        // Stays the help command when no command name was given. In that case its exit code is
        // left unchanged.
        Command cmd = helpCommand;
        try {
            String cmdName = jCmder.getParsedCommand();
            if (StringUtils.isNotBlank(cmdName)) {
                // JCommander reports only names given to addCommand, and each of those is a key in
                // commands, so the lookup finds a command.
                cmd = commands.get(cmdName);
                // Command-specific checks run only after the whole line has parsed. A
                // ParameterException here still falls back to help with the failure exit code.
                cmd.validate();
            }
            log.debug("Successfully parsed the command line");
        } catch (ParameterException e) {
            log.error("Command line parsing failed", e);
            ConsoleLogger.error(e.getMessage());
            helpCommand.setExitCode(Command.FAILURE_EXIT_CODE);
            cmd = helpCommand;
        }
        return cmd;
    }

    /**
     * Does nothing unless debug logging is on. The scan stops before the last argument because the
     * password value follows its switch. Only the first -p or --password, matched in any case, has
     * its next argument replaced: [publish, -P, secret] is logged as [publish, -P, ********]. A
     * trailing switch with no value is left as is, and later password switches are not masked.
     */
    private void logCommandLine(Log log, String[] args) {
        if (log.isDebugEnabled()) {
            // Mask the password
            for (int i = 0; i < args.length - 1; i++) {
                if (Command.SHORT_PASSWORD_SWITCH.equalsIgnoreCase(args[i]) ||
                        Command.LONG_PASSWORD_SWITCH.equalsIgnoreCase(args[i])) {
                    args[i + 1] = "********";
                    break;
                }
            }
            log.debug("Command Line: " + Arrays.toString(args));
        }
    }


    /**
     * Every command except help, each built once. The ones that take the application all share the
     * same instance, and their order here does not matter because the TreeMap sorts them by name.
     */
    private static Command[] getAllButHelpCommands(ManagementApplication application) {
        return new Command[] {
                new ExportCommand(application),
                new ImportCommand(application),
                new ExportServiceCommand(application),
                new ImportServiceCommand(application),
                new PublishCommand(application),
                new UnpublishCommand(application),
                new PublishStatusCommand(application),
                new PublishCancelCommand(application),
                new PublishSetDefaultVersionCommand(application),
                new DiagnosticsCommand(application),
                new LicenseCommand(application),
                new AppInfoCommand(application),
                new ObjectServicesMetaCommand(application),
                new HealthCheckCommand(application),
                new WrapCommand(application),
                new WrapFetchCommand(application),
                new WrapDeleteCommand(application),
                new EncryptCommand(),
                new GenerateDocsCommand(application),
                new FetchPackageTemplateCommand(),
                new PatchPackageCommand(),
                new MergeServiceZipCommand(),
                new AccountConfigCommand(application),
                new BuildCommand(application),
                new BuildUploadCommand(application),
                new BuildDownloadCommand(application),
                new BuildStatusCommand(application),
                new BuildCancelCommand(application),
                new BuildTriggerCommand(application),
                new ExportCustomReportsCommand(application),
                new ImportCustomReportsCommand(application),
                new ExportCustomDashboardsCommand(application),
                new ImportCustomDashboardsCommand(application),
                new ClientBinaryUploadCommand(application),
                new NativePublishCommand(application),
                new NativeUnpublishCommand(application),
                new AuthenticateCommand(application),
                new PublishedBinariesCommand(application),
                new ExportConfigCommand(application),
                new ImportConfigCommand(application),
                new ImportConfigPropertiesCommand(application),
                new ExportConfigPropertiesCommand(application),
                new ObjectServiceVerbsMetaCommand(application),
                new DeleteAppCommand(application),
                new LockAppCommand(application),
                new LockConfigCommand(application),
                new LockConfigUnlockCommand(application),
                new EASAppInfoCommand(application),
                new AppVersionUpgradeCommand(application),
                new ServiceVersionUpgradeCommand(application),
                new ImportJarCommand(application),
                new DeleteJarCommand(application),
                new MergeAppZipCommand(),
                new PromoteDeploymentPackageCommand(application),
                new ExportDeploymentPackageCommand(application),
                new ExploreSnapshotsCommand(application),
                new ReplaceIdentityServiceReferences()
        };
    }
}
