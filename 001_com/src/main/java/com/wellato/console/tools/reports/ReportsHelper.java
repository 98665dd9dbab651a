/*
 * Builds server URLs and rewrites unpacked report files for the report tools. getReportNames and
 * fetchCustomMetricsForApp only format request URLs and pass them to ReportsAPIHelper.
 * replaceKaidParam and replaceDataSource edit the XML inside an unpacked report so it points at a
 * different account or data source. getDataSourceURI looks up the environment GUID, stores it back
 * into ReportsOperationInfo, and assembles the middleware domain URI that export and import
 * compare against.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ReportsHelper {
    /**
     * Dashboards are listed as type "dashboard" under /reports/dashboard; every other type is
     * listed as "reportUnit" under /reports/adhoc, always from the shared view.
     */
    List<String> getReportNames(String reportsType, String accountsAPI, String jSessionID, String awselbSession,
                                String authToken, ReportsAPIHelper apiHelper) throws MobileFabricException {
        String resourceType = "reportUnit";
        String resourceURI = "adhoc";

        if (reportsType.equalsIgnoreCase("custom-dashboard")) {
            resourceType = "dashboard";
            resourceURI = "dashboard";
        }

        String fetchReportNamesURL = String.format("%s/reports/%s?jasperSession=%s&viewType=shared&awselbSession=%s", accountsAPI, resourceURI, jSessionID, awselbSession);
        return apiHelper.getCustomOrDashboardReportNames(fetchReportNamesURL, authToken, resourceType);
    }

    void fetchCustomMetricsForApp(String appGuid, String envGuid, String filePath, String authToken,
                                  String accountsApiUrl, String accountGuid, long accountID, boolean isCloud, ReportsAPIHelper apiHelper) throws MobileFabricException{
        // Cloud instances add the numeric account id as a kaid query parameter, so id 42 gives
        // "custom-metrics?kaid=42".
        String customMetricsUrlExtension = (isCloud) ? String.format("%s?kaid=%s", "custom-metrics", accountID) : "custom-metrics";
        String customMetricsURL = String.format("%s/accounts/%s/%s", accountsApiUrl, accountGuid, customMetricsUrlExtension);
        apiHelper.storeCustomMetricsInFile(customMetricsURL, authToken, appGuid, envGuid, filePath);
    }

    // Replace the <kaid> parameter with new account id passed while importing.
    void replaceKaidParam(String reportPath, String kaid) throws MobileFabricException {
        // Renames every organization directory to the new id and keeps the last old name seen.
        // That old id is then replaced with the new one in each XML file directly inside the
        // renamed shared_ folder, in index.xml and in organizations/.folder.xml.
        String accountID = null;
        File kaidFile = new File(reportPath +
                "/resources/organizations/");
        File[] kaidFiles = kaidFile.listFiles();
        for(File listOfFile: kaidFiles) {
            if(listOfFile.isDirectory()) {
                accountID = listOfFile.getName();
                File newDir = new File(listOfFile.getParent() + "/" + kaid);
                listOfFile.renameTo(newDir);
            }
        }
        String filePath = reportPath + String.format("/resources/organizations/%s/shared_/", kaid);
        File folder = new File(filePath);
        List<String> listOfFiles = new ArrayList<>();
        // folder.list returns bare names, so filePath, which ends with "/", is prefixed to build
        // full paths.
        Arrays.stream(folder.list()).forEach(e -> listOfFiles.add(filePath.concat(e)));
        listOfFiles.add(String.format("%s/index.xml", reportPath));
        listOfFiles.add(String.format("%s/resources/organizations/.folder.xml", reportPath));

        for(String filename: listOfFiles) {
            // The two fixed paths always pass this check; among the shared_ entries, only names
            // ending in "xml" pass, so the *_files directories are skipped.
            if(filename.endsWith("xml")) {
                FileHelper.replaceStringInFile(filename, accountID, kaid);
            }
        }
    }

    // Replace the data source of the first report configured for a middleware domain
    boolean replaceDataSource(String reportPath, String aidOrDataSource, long kaid, boolean isCloudInstance) throws MobileFabricException {
        // Uses the same layout as export: on cloud instances shared_ sits under
        // organizations/<kaid>.
        String sharedReportPath = (isCloudInstance) ? String.format("/resources/organizations/%s/shared_/", kaid) : "/resources/shared_/" ;
        String filePath = reportPath + sharedReportPath;
        File folder = new File(filePath);
        File[] listOfFiles = folder.listFiles();
        boolean status = false;
        for(File listOfFile: listOfFiles) {
            String filename = listOfFile.getName();
            // Files are visited in listFiles order, which is unsorted, and the folder descriptor
            // is skipped. Within the chosen file, every occurrence of the old URI is replaced.
            if(filename.endsWith("xml") && !filename.equalsIgnoreCase(".folder.xml")) {
                String path = filePath + filename;
                String datasourceURI = ReportsXMLHelper.searchKeyInXMLFile(path, "/adhocDataView/dataSource/uri");
                if(datasourceURI != null && datasourceURI.contains("/domains/middleware_")) {
                    status = true;
                    FileHelper.replaceStringInFile(path, datasourceURI, aidOrDataSource);
                    return status;
                }
            }
        }
        return status;
    }

    // Build the data source URI for the app and environment
    String getDataSourceURI(ReportsOperationInfo reportsOperationInfo) throws MobileFabricException{
        String environmentUrl = String.format("%s/accounts/%s/report-environments", reportsOperationInfo.getAccountsApiUrl(), reportsOperationInfo.getAccountGuid());
        String envGuid =  reportsOperationInfo.getReportsAPIHelper().fetchEnvDetailsFromName(reportsOperationInfo.getAuthToken(),
                environmentUrl,
                reportsOperationInfo.getEnvironmentName());
        // Stored so later steps, such as the custom metrics fetch during import, can read the
        // environment GUID without another lookup.
        reportsOperationInfo.setEnvironmentGuid(envGuid);
        // Example: account 42, environment "e1" and app "a1" give "/domains/middleware_42_e1_a1",
        // and on a cloud instance "/organizations/42/domains/middleware_42_e1_a1".
        String uri = String.format("%s%s_%s_%s", "/domains/middleware_", reportsOperationInfo.getAccountID(), envGuid, reportsOperationInfo.getAppGuid());
        if(reportsOperationInfo.getIsCloudInstance()) {
            uri = String.format("/organizations/%s%s", reportsOperationInfo.getAccountID(), uri);
        }
        return uri;
    }
}
