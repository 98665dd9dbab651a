/*
 * Imports custom reports from an archive unpacked into a temp directory. When an app name is
 * given, the app and environment are resolved to a data source URI, and the server's custom
 * metrics for that app are saved next to the exported ones. The import goes ahead only if the two
 * JSON files compare equal on "mid". Without an app name, reports are imported with a null data
 * source, and the temp directory is deleted in finally either way.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;

import java.io.File;
import java.io.IOException;

public class ReportsImportCustomReports extends ReportsImportOperation {

    public void startCustomReportsImport(ReportsOperationInfo reportsOperationInfo) throws IOException, MobileFabricException {
        String directoryName = null;
        try {
            directoryName = FileHelper.getTempDirectoryName("mfcli-reports");
            AppZip.unzipFile(reportsOperationInfo.getReportsZipFilePath(), directoryName);

            boolean isJSONEqual = false;
            String reportDataSource = null;
            if (reportsOperationInfo.getAppName() != null) {
                String appGuid = reportsOperationInfo.getReportsAPIHelper().fetchAppIdFromAppName(reportsOperationInfo.getAppName(),
                        reportsOperationInfo.getAppVersion(),
                        reportsOperationInfo.getAuthToken(),
                        reportsOperationInfo.getWorkSpaceAppsApiUrl());
                reportsOperationInfo.setAppGuid(appGuid);
                // Must run before fetchCustomMetricsForApp, because it sets the environment GUID
                // that the next call reads from reportsOperationInfo.
                reportDataSource = reportsOperationInfo.getReportsHelper().getDataSourceURI(reportsOperationInfo);

                //fetch custom metrics from fabric
                reportsOperationInfo.getReportsHelper().fetchCustomMetricsForApp(reportsOperationInfo.getAppGuid(),
                        reportsOperationInfo.getEnvironmentGuid(),
                        directoryName + File.separator + "imported_app_cm.json",
                        reportsOperationInfo.getAuthToken(),
                        reportsOperationInfo.getAccountsApiUrl(),
                        reportsOperationInfo.getAccountGuid(),
                        reportsOperationInfo.getAccountID(),
                        reportsOperationInfo.getIsCloudInstance(),
                        reportsOperationInfo.getReportsAPIHelper());

                // The exported metrics file is expected at the root of the unpacked archive,
                // beside the file just fetched.
                isJSONEqual = ReportsJSONHelper.compareJSONFiles(directoryName + File.separator + "exported_app_cm.json",
                        directoryName + File.separator + "imported_app_cm.json",
                        "mid");
                // Both JSON files are removed, so they no longer sit in the directory handed to
                // importReportsToFabric.
                deleteJSONFiles(directoryName);
            }
            // The app-name check keeps the path without an app, where isJSONEqual stays false,
            // from being refused.
            if (isJSONEqual == false && reportsOperationInfo.getAppName() != null) {
                ConsoleLogger.log("Failed to start the process for importing the reports.");
            } else {
                importReportsToFabric(directoryName, reportsOperationInfo, reportDataSource, null);
            }
        }
        finally {
            FileHelper.deleteDirectory(directoryName);
        }
    }

    /**
     * File.delete returns false without throwing when a file is absent, so either file may already
     * be missing.
     */
    void deleteJSONFiles(String dirName) {
        File pathToImportJsonFile = new File(dirName + File.separator + "imported_app_cm.json");
        pathToImportJsonFile.delete();
        File pathToExportJsonFile = new File(dirName + File.separator + "exported_app_cm.json");
        pathToExportJsonFile.delete();
    }
}
