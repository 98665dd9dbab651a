/*
 * Imports custom dashboards from a required zip file. initReportsInstance extends the base reports
 * operation info with the zip path and the report type 'custom-dashboard'. executeInternal hands
 * that object to ReportsImportCustomDashboards, which the constructor creates and the
 * package-private setter can replace.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.reports.ReportsImportCustomDashboards;
import com.wellato.console.tools.reports.ReportsOperationInfo;

import java.io.IOException;

@Parameters(commandDescription = "Import the custom dashboards into Volt MX foundry.")
class ImportCustomDashboardsCommand extends BaseImportExportReportsCommand {

    @Parameter(names = { "-f", "--file" }, required = true, description = "Name of the zip file where the exported custom dashboards are present.")
    private String fileName;

    private ReportsImportCustomDashboards reportsImportCustomDashboards;

    public ImportCustomDashboardsCommand(ManagementApplication application) {

        super("import-dashboards", application);

        setReportsImportCustomDashboards(new ReportsImportCustomDashboards());
    }

    @Override
    protected String getStartMessage() {
        return "Starting import of custom dashboard reports from [" + fileName + "]...";
    }

    @Override
    protected String getAdditionalOptions() {
        return " -f < file name>";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -f C:\\src\\Sample.zip ";
    }

    @Override
    protected ReportsOperationInfo initReportsInstance() throws MobileFabricException {
        ReportsOperationInfo reportsOpInfo = super.initReportsInstance();
        // The zip path and the type tag are the only values added to what the base class prepares;
        // no app or environment is set for dashboards.
        reportsOpInfo.setReportsZipFilePath(fileName);
        reportsOpInfo.setReportsType("custom-dashboard");
        return reportsOpInfo;
    }

    @Override
    protected void executeInternal() throws MobileFabricException, IOException {
        // initReportsInstance is called at execution time, after parsing, so it sees the parsed -f
        // value.
        reportsImportCustomDashboards.startCustomDashboardsImport(initReportsInstance());
    }

    void setReportsImportCustomDashboards(ReportsImportCustomDashboards reportsImportInit) {
        this.reportsImportCustomDashboards = reportsImportInit;
    }
}
