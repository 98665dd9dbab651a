/*
 * Exports custom reports through a temporary folder. When an app name is given, it first resolves
 * the app guid and the report data source and saves the app's custom metrics into that folder. It
 * then runs the shared export step, and removes the folder even if a step throws.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class ReportsExportCustomReports extends ReportsExportOperation {
    /**
     * for exporting custom reports
     * 
     * @param reportsOperationInfo
     * @throws MobileFabricException
     * @throws IOException
     */
    public void startCustomReportExport(final ReportsOperationInfo reportsOperationInfo) throws MobileFabricException, IOException {

        String tempdirName = null;
        try {
            tempdirName = FileHelper.getTempDirectoryName(ReportsConstants.TEMP_DIRECTORY_NAME);
            new File(tempdirName).mkdir();
            
            String reportDataSource = null;
            // Without an app name, the data source stays null and no custom metrics file is
            // written.
            if (reportsOperationInfo.getAppName() != null) {
                String appGuid = reportsOperationInfo.getReportsAPIHelper().fetchAppIdFromAppName(reportsOperationInfo.getAppName(),
                        reportsOperationInfo.getAppVersion(), reportsOperationInfo.getAuthToken(), reportsOperationInfo.getWorkSpaceAppsApiUrl());
    
                // The guid is stored on the shared info object before the data source call, which
                // receives that object, and before the metrics call, which reads the guid back
                // from it.
                reportsOperationInfo.setAppGuid(appGuid);
                reportDataSource = reportsOperationInfo.getReportsHelper().getDataSourceURI(reportsOperationInfo);

                // The metrics land in exported_app_cm.json inside the temporary folder, next to
                // whatever the export step writes.
                reportsOperationInfo.getReportsHelper().fetchCustomMetricsForApp(reportsOperationInfo.getAppGuid(), reportsOperationInfo.getEnvironmentGuid(),
                    tempdirName + File.separator + "exported_app_cm.json", reportsOperationInfo.getAuthToken(), reportsOperationInfo.getAccountsApiUrl(),
                    reportsOperationInfo.getAccountGuid(), reportsOperationInfo.getAccountID(), reportsOperationInfo.getIsCloudInstance(),
                    reportsOperationInfo.getReportsAPIHelper());
            }

            executeExportOp(tempdirName, reportDataSource, reportsOperationInfo);
        } finally {
            // The folder and the metrics file inside it are removed on success and on failure
            // alike, so executeExportOp must be done with them before returning.
            FileHelper.deleteDirectory(tempdirName);

        }
    }
}
