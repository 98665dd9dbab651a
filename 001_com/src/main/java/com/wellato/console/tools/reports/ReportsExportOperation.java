/*
 * Exports custom reports or dashboards from the reporting server into a local archive.
 * executeExportOp asks ReportsHelper for the shared report URIs. exportReportsToFabric then
 * downloads each report as a temporary zip, unpacks it into its own folder under the working
 * directory, removes resource folders, and may rename the folder to an encoded on-disk name. For
 * custom reports, checkDataSourceForReport filters the list by data source before any download. If
 * at least one report succeeded, the working directory is zipped, copied to the destination under
 * a timestamped name, and the intermediate zip is deleted in a finally block.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.AppZip;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.translate.UnicodeUnescaper;

class ReportsExportOperation {
    /**
     * tempdirName is the working directory that receives one folder per report; reportDataSource
     * is the data source URI to keep, or null to keep reports not bound to a middleware domain.
     */
    void executeExportOp(String tempdirName, String reportDataSource, ReportsOperationInfo reportsOperationInfo) throws MobileFabricException, IOException {
        // Stays null until a zip has been built, so the finally block only deletes an archive that
        // actually exists.
        String reportsZip = null;

        try {

            //fetch report names from fabric
            List<String> reportNames = reportsOperationInfo.getReportsHelper().getReportNames(reportsOperationInfo.getReportsType(),
                    reportsOperationInfo.getAccountsVersionAPI(),
                    reportsOperationInfo.getJSessionID(),
                    reportsOperationInfo.getAwselbSession(),
                    reportsOperationInfo.getAuthToken(),
                    reportsOperationInfo.getReportsAPIHelper()
            );

            //export reports
            int exportedReportsCount = exportReportsToFabric(tempdirName, reportDataSource, reportNames, reportsOperationInfo);
            // Zero successes means there is nothing to archive, so no zip is built, copied or
            // reported.
            if (exportedReportsCount != 0) {
                //zip the export
                reportsZip = AppZip.zipDirectory(tempdirName);
                //copy the zip to the destination
                String exportedReportsZip = copyZipFileToDestinationDir(reportsZip, reportsOperationInfo.getDirectoryName(),
                        reportsOperationInfo.getAppName(), reportsOperationInfo.getReportsType());
                ConsoleLogger.log("Reports archive can be found at: " + exportedReportsZip);
            }
        } finally {
            // Runs even when the copy throws, so the intermediate zip does not remain behind; the
            // copy at the destination is kept.
            if (reportsZip != null)
                AppZip.deleteZip(reportsZip);
        }
    }

    // Exporting the report locally
    int exportReportsToFabric(String dirName, String reportDataSource, List<String> reportNames, ReportsOperationInfo reportsOperationInfo) throws MobileFabricException {
        int successCount;
        int failureCount;
        successCount = failureCount = 0;
        String accountsApi = reportsOperationInfo.getAccountsVersionAPI();
        try {
            for(String exportReportName: reportNames) {
                // Each report gets a fresh temp zip name, which the inner finally deletes whether
                // or not the export call succeeded.
                String fileName = AppZip.getTempZipName();
                // The folder name is the last path segment of the URI, so "/shared_/Sales" gives
                // "Sales"; a URI without a slash is used whole, because lastIndexOf returns -1 and
                // substring(0) keeps everything.
                String reportName = exportReportName.substring(exportReportName.lastIndexOf("/") + 1);
                // Only custom reports are filtered by data source; every dashboard is exported.
                if (reportsOperationInfo.getReportsType().equalsIgnoreCase("custom-report")) {
                    boolean isExport = checkDataSourceForReport(exportReportName, reportDataSource, reportsOperationInfo);
                    if (!isExport)
                        continue;
                }

                try {
                if(reportsOperationInfo.getReportsAPIHelper().exportReport(exportReportName, accountsApi, reportsOperationInfo.getAuthToken(), fileName)) {
                    String reportPath = dirName + File.separator + reportName;
                    AppZip.unzipFile(fileName, reportPath);
                    successCount++;
                    // Cleanup works on reportPath, so it must run after the unzip and before the
                    // rename. The returned name differs from reportName only for dashboards whose
                    // shared_ folder holds a matching encoded _files directory.
                    String jasperReportName = removeUnusedFoldersAndGetReportName(reportPath, reportName, reportsOperationInfo.getReportsType(),
                            reportsOperationInfo.getAccountID(),
                            reportsOperationInfo.getIsCloudInstance());
                    // The target path is also inside dirName, so the report folder is renamed in
                    // place rather than moved.
                    renameReportIfItIsInNonEnglish(reportPath, dirName + File.separator + jasperReportName);
                    ConsoleLogger.log("Successfully exported " + reportsOperationInfo.getReportsType() + " named: \"" + reportName + "\".");
                } else {
                    failureCount++;
                    ConsoleLogger.log("Failed to export " + reportsOperationInfo.getReportsType() + " named: \"" + reportName + "\".");
                }
                } finally {
                AppZip.deleteZip(fileName);
                }
            }
        } catch(IOException e) {
            throw new MobileFabricException(e.getMessage(), e);
        }
        ConsoleLogger.log("\nNumber of " + reportsOperationInfo.getReportsType() + "s successfully exported: " + successCount);
        ConsoleLogger.log("Number of " + reportsOperationInfo.getReportsType() + "s for which export failed: " + failureCount);
        return successCount;
    }

    //Rename the report if it is present in Non-English
    void renameReportIfItIsInNonEnglish(String reportPath, String jasperReportPath) {
        // Equal paths mean the name needed no translation, so no rename is attempted.
        if(!reportPath.equals(jasperReportPath)) {
            File report = new File(reportPath);
            report.renameTo(new File(jasperReportPath));
        }
    }

    /**
     * The report's data source URI is cut at its last "/shared_/" segment, and that shared view is
     * looked up again to get the view's own data source. The result is true when that data source
     * equals the requested one, ignoring case; with a null request, any view whose data source is
     * not a "/domains/middleware_" domain qualifies.
     */
    boolean checkDataSourceForReport(String reportUri, String reportsDataSource, ReportsOperationInfo reportsOperationInfo) throws MobileFabricException {

        String reportDataSourceURI = reportsOperationInfo.getReportsAPIHelper().getDataSourceURI(reportsOperationInfo.getAccountsVersionAPI(),
                reportsOperationInfo.getAuthToken(),
                reportUri);
        // A report whose data source has no shared_ segment cannot be traced to a view, so it is
        // excluded.
        int index = reportDataSourceURI.lastIndexOf("/shared_/");
        if (index == -1)
            return false;
        reportDataSourceURI = reportDataSourceURI.substring(index);
        String viewDataSourceURI = reportsOperationInfo.getReportsAPIHelper().getDataSourceURI(reportsOperationInfo.getAccountsVersionAPI(),
                reportsOperationInfo.getAuthToken(),
                reportDataSourceURI);
        // Example: a request for "/domains/middleware_1_e_a" matches a view returning the same URI
        // in any letter case. With a null request, a view returning "/domains/Sales" passes and
        // one returning "/domains/middleware_1_e_a" does not.
        return viewDataSourceURI.equalsIgnoreCase(reportsDataSource) || (reportsDataSource == null && !viewDataSourceURI.contains("/domains/middleware_"));
    }

    /**
     * Dashboards always use the name "CustomDashboardReports"; otherwise a null app name falls
     * back to "StandardDomainReports", and any other value is used as given. The suffix follows
     * the pattern _yyyy_MM_dd_HH_mm_ss, so two exports within the same second share a file name.
     */
    String copyZipFileToDestinationDir(String zippedFile, String directoryName, String fileName, String reportsType) throws IOException {
        if ("custom-dashboard".equalsIgnoreCase(reportsType))
            fileName = "CustomDashboardReports";
        else if(fileName == null)
            fileName = "StandardDomainReports";
        String pathToZipFile = File.separator + fileName + new SimpleDateFormat("_yyyy_MM_dd_HH_mm_ss").format(new Timestamp(System.currentTimeMillis())) + ".zip";
        // A null, empty or whitespace-only directory falls back to the JVM's current working
        // directory.
        if(!StringUtils.isNotBlank(directoryName))
            directoryName = System.getProperty("user.dir");
        directoryName += pathToZipFile;
        // The zip is copied rather than moved, because the caller deletes the source zip
        // afterwards; the full destination path is returned for logging.
        FileUtils.copyFile(new File(zippedFile), new File(directoryName));
        return directoryName;
    }

    /**
     * Deletes resources/public and a domains folder from an unpacked report. On cloud instances
     * the domains folder is the one under organizations/<accountId>, and that organization's
     * .folder.xml is deleted too. For dashboards it also resolves the encoded folder name and
     * prunes the shared_ folder; the returned name is what the report folder should be called.
     */
    String removeUnusedFoldersAndGetReportName(String reportFullPath, String reportName, String reportType, long accountId, boolean isCloud) {
        FileHelper.deleteDirectory(reportFullPath + "/resources/public"); //removing unnecessary files
        String domainFolderPath = "/resources/domains";
        if(isCloud) {
            //removing resources/organizations/{aid}/.folder.xml
            domainFolderPath = String.format("/resources/organizations/%s/domains", accountId);
            String filePath = String.format("%s/resources/organizations/%s/.folder.xml", reportFullPath, accountId);
            File path = new File(filePath);
            path.delete();
        }
        FileHelper.deleteDirectory(reportFullPath + domainFolderPath);
        if(reportType.equalsIgnoreCase("custom-dashboard")) {
            String sharedReportPath =
                    (isCloud) ? String.format("/resources/organizations/%s/shared_/", accountId) : "/resources/shared_/";
            // The name must be resolved first, because the pruning step keeps only entries that
            // match the resolved name.
            reportName = getReportNameInJasperFormat(reportFullPath, reportName, sharedReportPath);
            removeReportsFolders(reportFullPath, reportName, sharedReportPath);
        }
        return reportName;
    }

    /**
     * Searches the shared_ folder for a directory ending in "_files" whose base name decodes to
     * the dashboard name, and returns that encoded base name. If the folder is missing or cannot
     * be listed, listFiles returns null and the given name is returned unchanged, as it is when
     * nothing matches.
     */
    String getReportNameInJasperFormat(String dashboardPath, String dashboardName, String sharedReportPath) {
        String filePath = dashboardPath + sharedReportPath;
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles == null) {
            return dashboardName;
        }

        for(File file: listOfFiles) {
            String fileName = file.getName();
            if(file.isDirectory() && fileName.endsWith("_files")) {
                fileName = fileName.substring(0, fileName.length() - "_files".length());
                String unicodeString = new UnicodeUnescaper().translate(fileName.replaceAll("-", "\\\\u"));
                if(unicodeString.equals(dashboardName)) {
                    dashboardName = fileName;
                }
            }
        }
        return dashboardName;
    }

    //removing unnecessary folders from dashboard
    void removeReportsFolders(String dashboardPath, String dashboardName, String sharedReportPath) {
        // Only the folder's own .folder.xml, the dashboard's XML descriptor and its _files
        // directory survive; every other entry in shared_ is deleted, and directories are removed
        // recursively through FileHelper.
        HashSet<String> reportsNamesSet = Stream.of(".folder.xml", dashboardName + ".xml", dashboardName + "_files").collect(Collectors.toCollection(HashSet::new));
        String filePath = dashboardPath + sharedReportPath;
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();

        if(listOfFiles == null) {
            return;
        }

        for(File listOfFile: listOfFiles) {
            String fileName = listOfFile.getName();
            if(!reportsNamesSet.contains(fileName)) {
                if(listOfFile.isDirectory()) {
                    FileHelper.deleteDirectory(listOfFile.toString());
                } else {
                    listOfFile.delete();
                }
            }
        }
    }
}
