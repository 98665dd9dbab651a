/*
 * Adds the mutually exclusive -f/-r options, naming where to read from or write to, on top of the
 * on-premise/cloud base. Subclasses do file work that may throw IOException. validateCore runs the
 * parent checks first and then demands exactly one non-blank choice. executeCore turns an
 * IOException into a MobileFabricException, so BaseCommand.execute logs it and returns 1.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * The base class for import/export commands in Kony Console CLI.
 */
abstract class BaseImportExportCommand extends BaseOnPremiseAndCloudCommand {

    public static final int TEN_MINS_IN_SECS = 10 * 60;

    @Parameter(names = {
        "-f", "--file"}, description = "Name of the file to export or import. For e.g. "
                + "C:\\\\tmp\\\\Sample.zip. "
                + "Either -f or -r has to be specified.")
    private String fileName;
    @Parameter(names = {
        "-r", "--directory"}, description = "Name of the directory to export to or import from. "
                + "For e.g. C:\\\\src\\\\Sample. "
                + "Either -f or -r has to be specified.")
    private String directoryName;

    protected BaseImportExportCommand(String commandName, ManagementApplication application) {
        super(commandName, application);
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public boolean hasSpecifiedDirectory() {
        return StringUtils.isNotBlank(directoryName);
    }

    /**
     * Prefers the directory when it is non-blank; after validateCore only one of the two is set,
     * so this returns whichever the user gave.
     */
    public String getFileOrDirectoryName() {
        return hasSpecifiedDirectory() ? getDirectoryName() : getFileName();
    }

    @Override
    protected String getAdditionalOptions() {
        return "[-f < file name> | -r <directory name>]";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-f \"C:\\\\tmp\\\\Sample.zip\"";
    }

    @Override
    protected void validateCore() throws MobileFabricException {
        // The parent's validation runs before the file checks, so its errors are reported first.
        super.validateCore();

        // Blank means null, empty or whitespace only. For example, -f "" with no -r fails here,
        // and -f a.zip -r out fails on the next branch.
        if (StringUtils.isBlank(fileName) && StringUtils.isBlank(directoryName)) {
            throw new ParameterException("The following option is required: either --file or --directory.");
        } else if (StringUtils.isNotBlank(fileName) && StringUtils.isNotBlank(directoryName)) {
            throw new ParameterException("Both --file and --directory cannot be specified.");
        }
    }

    @Override
    protected void executeCore() throws MobileFabricException {
        try {
            executeInternal();
        } catch (IOException e) {
            throw new MobileFabricException(e.getMessage(), e);
        }
    }

    protected abstract void executeInternal() throws MobileFabricException, IOException;

}
