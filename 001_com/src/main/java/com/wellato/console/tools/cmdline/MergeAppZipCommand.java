/*
 * Merges a base app zip with a template app zip into a new zip in an output directory, working
 * locally through ZipMerger rather than through a management application. The Command interface
 * drives it: JCommander fills the option fields, validate checks the two input paths, and execute
 * logs a start message, runs the merge and returns 0 or 1. On a merge failure it prints the error,
 * then its own usage and the example text. It differs from MergeServiceZipCommand in its option
 * names and in the last argument it passes to merge.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.zipmerge.ZipMerger;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Merges a given app package with a template package.")
public class MergeAppZipCommand implements Command {

    /**
     * Used both to register this command in showSelfUsage and as the command name returned by
     * getCommandName and shown in the example text.
     */
    public final static String COMMAND_NAME = "merge-app-zip";

    @Parameter(names = "--base-app-package-path", description = "Path of the base app package file. "
            + "For e.g. C:\\\\tmp\\\\Sample.zip.", required = true)
    private String baseAppPackagePath;

    @Parameter(names = "--template-app-package-path", description = "Path of the template app package file. "
            + "For e.g. C:\\\\tmp\\\\Sample.zip.", required = true)
    private String templateAppPackagePath;

    @Parameter(names = "--output-directory", description = "Path of the directory to dump the output app package. "
            + "For e.g. C:\\\\tmp\\\\.", required = true)
    private String outputPackagePath;

    /**
     * Null when the option is absent; merge receives that null unchanged.
     */
    @Parameter(names = "--output-package-name", description = "This will be used to name the merged zip file. A random "
            + "name will be generated, if the name is not provided.")
    private String outputPackageName;

    /**
     * Boolean flag that takes no value; --override-existing sets it to true, otherwise it stays
     * false.
     */
    @Parameter(names = "--override-existing", description = "If provided, output file with specified filename will "
            + "be over-written if it already exists. Else, it will show error, if the file exists.")
    private Boolean override = false;

    @Parameter(names = "--merge-orchestration", description = "If provided, the operations of the Orchestration "
            + "services will be merged.")
    private Boolean mergeOrchestration = false;

    @Override
    public void validate() {
        // Blank paths skip this check, so their presence is left to the required attribute.
        // endsWith is case-sensitive: "App.ZIP" throws here while "App.zip" passes.
        if (StringUtils.isNotBlank(baseAppPackagePath) && !baseAppPackagePath.endsWith(".zip")) {
            throw new ParameterException("--base-app-package-path value should be a path to a .zip file.");
        }

        if (StringUtils.isNotBlank(templateAppPackagePath) && !templateAppPackagePath.endsWith(".zip")) {
            throw new ParameterException("--template-app-package-path value should be a path to a .zip file.");
        }
    }

    private String getStartMessage() {
        return "Merging app package from base zip and template zip...";
    }

    @Override
    public int execute() {
        ConsoleLogger.log(getStartMessage());

        try {
            // The final argument is true here, while the service merge command passes false; the
            // other six arguments follow the same order in both commands.
            new ZipMerger().merge(baseAppPackagePath, templateAppPackagePath, outputPackagePath, outputPackageName, override,
                    mergeOrchestration, true);
            ConsoleLogger.log("Successfully completed!");
            return 0;
        } catch (MobileFabricException | IOException e) {
            ConsoleLogger.error(e.getMessage());
            showSelfUsage();
            return 1;
        }
    }

    /**
     * Builds a throwaway JCommander with only this command registered, so usage lists just this
     * command's options, framed by blank lines and followed by the example.
     */
    public void showSelfUsage() {
        JCommander jCommander = new JCommander();
        jCommander.addCommand(COMMAND_NAME, this);

        ConsoleLogger.log(StringUtils.EMPTY);
        jCommander.usage(COMMAND_NAME);
        ConsoleLogger.log(StringUtils.EMPTY);
        ConsoleLogger.log(getExampleMessage());
    }

    /**
     * Each string starts with a space because getExampleMessage appends it directly after the
     * command name.
     */
    private String getOptions() {
        return " --base-app-package-path < file path> --template-app-package-path < file path> "
                + "--output-directory <directory path> [ --output-package-name <package name> ] "
                + " [ --override-existing ] "
                + " [ --merge-orchestration ] ";
    }

    private String getOptionsExample() {
        return " --base-app-package-path \"D:\\\\WorkDir\\\\base.zip\" --template-app-package-path "
                + "\"D:\\\\WorkDir\\\\template.zip\" --output-directory \"D:\\\\WorkDir\\\\output\" --output-package-name "
                + "mypackage.zip --override-existing --merge-orchestration";
    }

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public String getExampleMessage() {
        // NEW_LINE is inherited through Command. The text has a heading line, a template line
        // built from getOptions, and a filled-in line built from getOptionsExample, each
        // invocation prefixed by the jar launch command.
        return "For example, to get an output zip file which is the merge of base and template zip use:"
                + NEW_LINE + "  java -jar mfcli.jar " + COMMAND_NAME + getOptions() + NEW_LINE
                + "  java -jar mfcli.jar " + COMMAND_NAME + getOptionsExample();
    }
}
