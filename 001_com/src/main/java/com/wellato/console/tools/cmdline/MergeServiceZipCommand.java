/*
 * Merges a base service zip with a template service zip into a new zip in an output directory,
 * working locally through ZipMerger. JCommander fills the option fields, validate rejects input
 * paths that do not end in ".zip", and execute logs a start message, runs the merge and returns 0
 * on success or 1 on a caught failure. On failure it also prints the error, this command's usage
 * and the example text. It mirrors MergeAppZipCommand except for its option names and the false it
 * passes as the last merge argument.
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

@Parameters(commandDescription = "Merges a given service package with a template package.")
public class MergeServiceZipCommand implements Command {

    /**
     * Serves as the name under which showSelfUsage registers this command and as the value of
     * getCommandName and the example text.
     */
    public final static String COMMAND_NAME = "merge-service-zip";

    @Parameter(names = "--base-service-package-path", description = "Path of the base service package file. "
            + "For e.g. C:\\\\tmp\\\\Sample.zip.", required = true)
    private String baseServicePackagePath;

    @Parameter(names = "--template-service-package-path", description = "Path of the template service pacakage file. "
            + "For e.g. C:\\\\tmp\\\\Sample.zip.", required = true)
    private String templateServicePackagePath;

    @Parameter(names = "--output-directory", description = "Path of the directory to dump the output service package. "
            + "For e.g. C:\\\\tmp\\\\.", required = true)
    private String outputPackagePath;

    /**
     * Null when the option is absent; merge receives that null unchanged.
     */
    @Parameter(names = "--output-package-name", description = "This will be used to name the merged zip file. "
            + "A random name will be generated, if the name is not provided.")
    private String outputPackageName;

    /**
     * Boolean flag that takes no value; --override-existing sets it to true, otherwise it stays
     * false.
     */
    @Parameter(names = "--override-existing", description = "If provided, output file with specified filename will "
            + "be over-written if it already exists. Else, it will show error, if the file exists.")
    private Boolean override = false;

    /**
     * Boolean flag that takes no value, passed to merge just before the final false.
     */
    @Parameter(names = "--merge-orchestration", description = "If provided, the operations of the Orchestration "
            + "services will be merged.")
    private Boolean mergeOrchestration = false;

    @Override
    public void validate() {
        // Both checks run only on non-blank values, leaving absence to the required attribute. The
        // suffix test is case-sensitive, so "Svc.ZIP" throws while "Svc.zip" passes.
        if (StringUtils.isNotBlank(baseServicePackagePath) && !baseServicePackagePath.endsWith(".zip")) {
            throw new ParameterException("--base-service-package-path value should be a path to a .zip file.");
        }

        if (StringUtils.isNotBlank(templateServicePackagePath) && !templateServicePackagePath.endsWith(".zip")) {
            throw new ParameterException("--template-service-package-path value should be a path to a .zip file.");
        }
    }

    private String getStartMessage() {
        return "Merging service package from base zip and template zip...";
    }

    @Override
    public int execute() {
        ConsoleLogger.log(getStartMessage());

        try {
            // The trailing false is the only argument that differs from the app merge command's
            // call, which passes true.
            new ZipMerger().merge(baseServicePackagePath, templateServicePackagePath, outputPackagePath, outputPackageName,
                    override, mergeOrchestration, false);
            ConsoleLogger.log("Successfully completed!");
            return 0;
        } catch (MobileFabricException | IOException e) {
            ConsoleLogger.error(e.getMessage());
            showSelfUsage();
            return 1;
        }
    }

    /**
     * A fresh JCommander holding only this command limits the usage output to this command's
     * options. Blank lines surround the usage, and the example text follows it.
     */
    public void showSelfUsage() {
        JCommander jCommander = new JCommander();
        jCommander.addCommand(COMMAND_NAME, this);

        ConsoleLogger.log(StringUtils.EMPTY);
        jCommander.usage(COMMAND_NAME);
        ConsoleLogger.log(StringUtils.EMPTY);
        ConsoleLogger.log(getExampleMessage());
    }

    @Override
    public String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    public String getExampleMessage() {
        // NEW_LINE is inherited through Command. The text combines a heading, a template line from
        // getOptions and a filled-in line from getOptionsExample, each invocation after the jar
        // launch command.
        return "For example, to get an output zip file which is the merge of base and template zip use:"
                + NEW_LINE + "  java -jar mfcli.jar " + COMMAND_NAME + getOptions() + NEW_LINE
                + "  java -jar mfcli.jar " + COMMAND_NAME + getOptionsExample();
    }

    /**
     * Each string starts with a space because it is appended directly after the command name.
     */
    private String getOptions() {
        return " --base-service-package-path < file path> --template-service-package-path < file path> "
                + "--output-directory <directory path> [ --output-package-name <package name> ] "
                + " [ --override-existing ] "
                + " [ --merge-orchestration ] ";
    }

    private String getOptionsExample() {
        return " --base-service-package-path \"D:\\\\WorkDir\\\\base.zip\" --template-service-package-path "
                + "\"D:\\\\WorkDir\\\\template.zip\" --output-directory \"D:\\\\WorkDir\\\\output\" --output-package-name "
                + "mypackage.zip --override-existing --merge-orchestration";
    }
}
