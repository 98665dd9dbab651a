/*
 * Implements the "export-dashboards" command, which exports custom dashboard reports into the
 * directory given by -r. The constructor installs a default ReportsExportCustomDashboards, which
 * the package-private setter can swap. On execution the base class builds a ReportsOperationInfo,
 * this class adds the directory and the report type, and the exporter receives the result.
 */
package com.wellato.console.tools.cmdline;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.wellato.console.tools.api.ManagementApplication;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.reports.ReportsExportCustomDashboards;
import com.wellato.console.tools.reports.ReportsOperationInfo;

import java.io.IOException;

@Parameters(commandDescription = "Export the custom dashboards from Volt MX foundry.")
class ExportCustomDashboardsCommand extends BaseImportExportReportsCommand {

    @Parameter(names = { "-r", "--directory" }, required = true,
               description = "Name of the directory to which the custom dashboards zip has to be exported.")
    private String directoryName;
    
    private ReportsExportCustomDashboards reportsExportCustomDashboards;

    public ExportCustomDashboardsCommand(ManagementApplication application) {
        super("export-dashboards", application);
        setReportsExportCustomDashboards(new ReportsExportCustomDashboards());
    }

    @Override
    protected String getStartMessage() {
        return "Starting export of custom dashboard reports...";
    }

    @Override
    protected String getAdditionalOptions() {
        return " -r <directory name> ";
    }

    @Override
    protected String getAdditionalOptionsExample() {
        return " -r C:\\tmp\\Sample ";
    }

    /**
     * The directory and the "custom-dashboard" type are set after the base values, so they
     * override anything the base put in those two properties.
     */
    @Override
    protected ReportsOperationInfo initReportsInstance() throws MobileFabricException {
        ReportsOperationInfo reportsOpInfo = super.initReportsInstance();
        reportsOpInfo.setDirectoryName(directoryName);
        reportsOpInfo.setReportsType("custom-dashboard");
        return reportsOpInfo;
    }
    
    @Override
    protected void executeInternal() throws IOException, MobileFabricException {
        // The directory name comes from this class's own -r field, which is required, so
        // JCommander rejects the command before this point if it is missing.
        reportsExportCustomDashboards.startCustomDashboardsExport(initReportsInstance());
    }
    
    void setReportsExportCustomDashboards(
            ReportsExportCustomDashboards reportsExportInit) {
        this.reportsExportCustomDashboards = reportsExportInit;
    }
}
