/*
 * Implements the "export-reports" command, which exports custom reports into the directory given
 * by -r, optionally for one app version in one environment. The constructor installs a default
 * ReportsExportCustomReports, which the package-private setter can replace. validateCore adds one
 * rule to the base checks. initReportsInstance fills the app, version, directory, environment and
 * report type into the ReportsOperationInfo that the exporter receives.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.ParameterException;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.reports.ReportsExportCustomReports;
import com.wellato.console.tools.reports.ReportsOperationInfo;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

@Parameters(commandDescription = "Export custom reports for a specified application from Volt MX foundry.")
class ExportCustomReportsCommand extends BaseImportExportReportsCommand {

    /**
     * Optional. When no app is given the environment is not required either, and a null app name
     * is passed on as it is.
     */
    @Parameter(names = { "-a", "--app" }, description = "Name of the app for which custom reports need to be exported.")
    private String appName;

    @Parameter(names = { "-v", "--version" }, description = "Version of the app whose custom reports has to be exported. Default value is 1.0")
    private String appVersion = "1.0";

    @Parameter(names = { "-r", "--directory" }, required = true,
               description = "Name of the directory to which custom reports zip has to be exported.")
    private String directoryName;

    /**
     * Needed only when -a is present, as validateCore enforces.
     */
    @Parameter(names = { "-e", "--env" }, 
                    description = "Name of the environment where the app is been published.")
    private String envName;
    
	private ReportsExportCustomReports reportsExportCustomReports;

    public ExportCustomReportsCommand(ManagementApplication application) {
        super("export-reports", application);
        setReportsExportCustomReports(new ReportsExportCustomReports());
    }

	@Override
	protected void validateCore() throws MobileFabricException {
		super.validateCore();
		// An app name needs an environment: -a MyApp without -e fails here, while -e alone, or
		// neither option, passes. Blank strings count as missing.
		if (StringUtils.isNotBlank(appName) && StringUtils.isBlank(envName)) {
            throw new ParameterException("Environment name must be specified to perform export of custom reports for the app: \""+appName+"\".");
        } 
	}

    @Override
    protected String getStartMessage() {
        return "Starting export of custom reports...";
    }

    @Override
    protected String getAdditionalOptions() {
        return " -a <app name> [ -v <app version> ] -r <directory name> -e <environment name> ";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return "-a MyApp -v 1.0 -r C:\\tmp\\Sample -e envName ";
    }

    @Override
    protected ReportsOperationInfo initReportsInstance() throws MobileFabricException {
        // The fields are copied even when null, so appName and envName may arrive unset, while
        // appVersion falls back to 1.0.
        ReportsOperationInfo reportsOpInfo = super.initReportsInstance();
        reportsOpInfo.setAppName(appName);
        reportsOpInfo.setAppVersion(appVersion);
        reportsOpInfo.setDirectoryName(directoryName);
        reportsOpInfo.setEnvironmentName(envName);
        reportsOpInfo.setReportsType("custom-report");
        return reportsOpInfo;
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        reportsExportCustomReports.startCustomReportExport(initReportsInstance());
    }

	void setReportsExportCustomReports(
			ReportsExportCustomReports reportsExportInit) {
		this.reportsExportCustomReports = reportsExportInit;
	}
}
