/*
 * Unpacks a dashboard archive into a fresh temp directory and passes it, together with the
 * server's current dashboard names, to the inherited importReportsToFabric. The finally block
 * removes the temp directory even when unpacking or the import throws.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.FileHelper;

import java.io.IOException;
import java.util.List;

public class ReportsImportCustomDashboards extends ReportsImportOperation {

    public void startCustomDashboardsImport(ReportsOperationInfo reportsOperationInfo) throws IOException, MobileFabricException {
        String directoryName = null;
        try {
            // The directory is created inside the try, so the finally block cleans up whatever was
            // unpacked before a failure.
            directoryName = FileHelper.getTempDirectoryName("mfcli-reports");
            AppZip.unzipFile(reportsOperationInfo.getReportsZipFilePath(), directoryName);
            // The names of the existing dashboards are fetched, and import runs with no data source.
            List<String> reportNames = reportsOperationInfo.getReportsHelper().getReportNames(reportsOperationInfo.getReportsType(),
                    reportsOperationInfo.getAccountsVersionAPI(),
                    reportsOperationInfo.getJSessionID(),
                    reportsOperationInfo.getAwselbSession(),
                    reportsOperationInfo.getAuthToken(),
                    reportsOperationInfo.getReportsAPIHelper());
            importReportsToFabric(directoryName, reportsOperationInfo, null, reportNames);
        } finally {
            FileHelper.deleteDirectory(directoryName);
        }
    }
}
