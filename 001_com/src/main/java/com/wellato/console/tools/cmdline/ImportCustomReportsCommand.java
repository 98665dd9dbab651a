/*
 * Imports custom reports from a required zip file, optionally scoped to an app version and
 * environment. validateCore adds one rule to the base checks: naming an app without an environment
 * is rejected. initReportsInstance fills the reports operation info with the app name, version,
 * zip path, environment and the type 'custom-report'. executeInternal passes that object to
 * ReportsImportCustomReports, which the constructor creates and the package-private setter can
 * replace.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.reports.ReportsImportCustomReports;
import com.wellato.console.tools.reports.ReportsOperationInfo;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Import the custom reports for a specified application into Volt MX foundry.")
class ImportCustomReportsCommand extends BaseImportExportReportsCommand {

    @Parameter(names = { "-a", "--app" }, description = "Name of the app for which custom reports need to be "
            + "imported.")
    private String appName;

    @Parameter(names = { "-v", "--version" }, description = " Version of the app to which custom reports has to be"
            + " imported. Default value is 1.0.")
    private String appVersion = "1.0";

    @Parameter(names = { "-e", "--env" }, description = "Name of the environment where the "
            + "app is been published.")
    private String envName;

    @Parameter(names = { "-f", "--file" }, required = true, description = "Name of the zip file where the exported "
            + "custom reports are placed.")
    private String fileName;

    private ReportsImportCustomReports reportsImportCustomReports;

    public ImportCustomReportsCommand(ManagementApplication application) {

        super("import-reports", application);

        setReportsImportCustomReports(new ReportsImportCustomReports());
    }

    @Override
    protected void validateCore() throws MobileFabricException {

        super.validateCore();

        // An environment without an app passes, as does giving neither. Only an app without an
        // environment throws here, e.g. '-a MyApp -f r.zip'.
        if (StringUtils.isNotBlank(appName) && StringUtils.isBlank(envName)) {
            throw new ParameterException("Environment name must be specified to perform import of "
                    + "custom reports for the app: \"" + appName
                    + "\".");
        }
    }

    @Override
    protected String getStartMessage() {
        return "Starting import of custom reports from [" + fileName + "] ...";
    }

    @Override
    protected String getAdditionalOptions() {
        return " -a <app name> [ -v <app version> ] -f < file name> -e <environment name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -a MyApp -v 1.0 -f C:\\src\\Sample.zip -e LocalDevEnv";
    }

    @Override
    protected ReportsOperationInfo initReportsInstance() throws MobileFabricException {

        ReportsOperationInfo reportsOpInfo = super.initReportsInstance();

        // appName and envName stay null when their options are omitted and are copied as they are.
        reportsOpInfo.setAppName(appName);
        reportsOpInfo.setAppVersion(appVersion);
        reportsOpInfo.setReportsZipFilePath(fileName);
        reportsOpInfo.setEnvironmentName(envName);
        reportsOpInfo.setReportsType("custom-report");

        return reportsOpInfo;
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        reportsImportCustomReports.startCustomReportsImport(initReportsInstance());
    }

    void setReportsImportCustomReports(ReportsImportCustomReports reportsImportInit) {
        this.reportsImportCustomReports = reportsImportInit;
    }
}
