/*
 * Walks the report folders of an unpacked archive in name order and imports each one into the
 * foundry. For each folder it skips names already present, rewrites the kaid and the data source
 * in place when needed, and zips the folder. It then sends the zip through the reports API with
 * the operation's accounts API and token, and deletes the zip whatever the outcome. Successes and
 * failures, including skipped duplicates, are counted and printed at the end.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports the reports of an unzipped reports archive (one folder a report, as
 * {@link ReportsExportOperation} writes them) into the foundry, one report zip at a time.
 */
class ReportsImportOperation {

    void importReportsToFabric(String dirName, ReportsOperationInfo reportsOperationInfo, String reportDataSource,
            List<String> existingReportNames) throws MobileFabricException {
        int successCount;
        int failureCount;
        successCount = failureCount = 0;
        // Only subfolders count, so loose files at the top level are ignored. A missing or
        // unreadable directory gives null, which becomes an empty run that prints zero counts.
        File[] reportFolders = new File(dirName).listFiles(File::isDirectory);
        if (reportFolders == null) {
            reportFolders = new File[0];
        }
        // File compares by path, so reports are imported in alphabetical folder order.
        Arrays.sort(reportFolders);
        try {
            for (File reportFolder : reportFolders) {
                String reportName = reportFolder.getName();
                String reportPath = reportFolder.getPath();
                // A name clash counts as a failure, not a skip, so the final failure count
                // includes reports that were never sent.
                if (existsInFabric(reportName, existingReportNames)) {
                    failureCount++;
                    ConsoleLogger.log("A report named \"" + reportName + "\" already exists in the Foundry, so "
                            + reportsOperationInfo.getReportsType() + " \"" + reportName + "\" is not imported.");
                    continue;
                }
                // The kaid goes first: on cloud the data source lies under the folder of the account.
                if (reportsOperationInfo.getIsCloudInstance()) {
                    reportsOperationInfo.getReportsHelper().replaceKaidParam(reportPath,
                            String.valueOf(reportsOperationInfo.getAccountID()));
                }
                // A null data source leaves the report's own data source untouched.
                if (reportDataSource != null) {
                    reportsOperationInfo.getReportsHelper().replaceDataSource(reportPath, reportDataSource,
                            reportsOperationInfo.getAccountID(), reportsOperationInfo.getIsCloudInstance());
                }
                String reportZip = AppZip.zipDirectory(reportPath);
                try {
                    String status = reportsOperationInfo.getReportsAPIHelper().importReport(reportZip,
                            reportsOperationInfo.getAccountsVersionAPI(), reportsOperationInfo.getAuthToken());
                    if (isImported(status)) {
                        successCount++;
                        ConsoleLogger.log("Successfully imported " + reportsOperationInfo.getReportsType() + " named: \"" + reportName + "\".");
                    } else {
                        failureCount++;
                        ConsoleLogger.log("Failed to import " + reportsOperationInfo.getReportsType() + " named: \"" + reportName + "\". " + status);
                    }
                } finally {
                    // Runs even when importReport throws, so the zip made for this report is
                    // deleted before the next one is built.
                    AppZip.deleteZip(reportZip);
                }
            }
        } catch (IOException e) {
            // An IOException from any report ends the whole loop, and the summary counts are then
            // not printed.
            throw new MobileFabricException(e.getMessage(), e);
        }
        ConsoleLogger.log("\nNumber of " + reportsOperationInfo.getReportsType() + "s successfully imported: " + successCount);
        ConsoleLogger.log("Number of " + reportsOperationInfo.getReportsType() + "s for which import failed: " + failureCount);
    }

    // Names come as URIs, e.g. "/shared_/Sales"; the last segment is the report's name.
    private boolean existsInFabric(String reportName, List<String> existingReportNames) {
        if (existingReportNames == null) {
            return false;
        }
        return existingReportNames.stream()
                .anyMatch(uri -> uri.substring(uri.lastIndexOf("/") + 1).equals(reportName));
    }

    // The status is the final status JSON, or the in-progress text when polling gave up.
    private boolean isImported(String status) {
        if (status.equalsIgnoreCase(ReportsConstants.STATUS_IN_PROGRESS)) {
            return false;
        }
        try {
            JSONObject statusJSON = new JSONObject(status);
            if (statusJSON.has(ReportsConstants.WARNING)) {
                ConsoleLogger.log("Warnings: " + statusJSON.get(ReportsConstants.WARNING));
            }
            // Warnings alone still count as success. Only an error key, the in-progress text, or
            // text that is not a JSON object counts as failure.
            return !statusJSON.has(ReportsConstants.ERROR);
        } catch (JSONException e) {
            return false;
        }
    }
}
