/*
 * Wraps the reports REST calls behind the custom report and dashboard commands. It fetches the
 * session token, looks up apps and environments, resolves data sources, lists report URIs, saves
 * custom metrics to a file, and runs export and import. Export and import first POST to start a
 * job and read its id. They then poll a status URL made of the same endpoint plus "?status_id="
 * and that id. Export then downloads the archive in a retrying loop. The class has no fields, so
 * calls share no state.
 */
package com.wellato.console.tools.reports;

import com.wellato.console.tools.api.AppContext;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.APIHelper;
import com.wellato.console.tools.util.CLIConstants;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.RestHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class <code>ReportsAPIHelper</code> contains helper APIs
 * used by the custom report and dashboard operations.
 */
class ReportsAPIHelper {

    /**
     * Returns the body of a successful GET on the reports login URL, sent with the caller's auth
     * token.
     */
    String getJasperSessionToken(final String authToken, final String reportsLoginURL) throws MobileFabricException {
        final HttpGet getReq = new HttpGet(reportsLoginURL);
        return RestHelper.getContentOnSuccess(getReq, authToken, null, "Reports Login");
    }

    /**
     * Delegates to APIHelper with an AppContext made from the name and version.
     */
    String fetchAppIdFromAppName(final String appName, final String appVersion, final String authToken, final String workSpaceAppsApiUrl)
            throws MobileFabricException {

        final APIHelper apiHelper = new APIHelper();
        return apiHelper.getAppIdFromAppContext(authToken, workSpaceAppsApiUrl, new AppContext(appName, appVersion));
    }

    String fetchEnvDetailsFromName(final String authToken, final String fetchEnvornmentsUrl, final String environmentName)
            throws MobileFabricException {

        final APIHelper apiHelper = new APIHelper();
        JSONObject envDetails = apiHelper.fetchEnvDetailsFromName(authToken, fetchEnvornmentsUrl, environmentName);
        // optString yields an empty string when the response has no environment_guid.
        return envDetails.optString(ReportsConstants.ENVIRONMENT_GUID);
    }

    /**
     * POSTs {"reportUri": <uri>} to <accountsUrl>/reports/dataSource and returns
     * dataSourceReference.uri, or an empty string if that object has no uri. A missing
     * dataSourceReference becomes a MobileFabricException.
     */
    String getDataSourceURI(final String accountsUrl, final String auth, final String reportURI) throws MobileFabricException {

        final String reportDataSourceURL = String.format("%s/%s/dataSource", accountsUrl, ReportsConstants.REPORTS);
        final HttpPost postReq = new HttpPost(reportDataSourceURL);
        postReq.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject().put(ReportsConstants.REPORT_URI, reportURI);
        postReq.setEntity(new StringEntity(jsonObject.toString(), StandardCharsets.UTF_8));

        final String response = RestHelper.getContentOnSuccess(postReq, auth, null, "Fetch data source uri for a report");
        try {
            final JSONObject dataSource = new JSONObject(response).getJSONObject("dataSourceReference");
            return dataSource.optString(ReportsConstants.URI);
        } catch (JSONException e) {
            throw new MobileFabricException(e.getMessage(), e);
        }
    }

    /**
     * Returns the uri of each resourceLookup entry whose resourceType equals reportsType, ignoring
     * case. For example, "reportUnit" matches a type of "REPORTUNIT".
     */
    List<String> getCustomOrDashboardReportNames(final String customReportsURL, final String authToken, final String reportsType)
            throws MobileFabricException {

        List<String> reportsName = new ArrayList<>();
        final HttpGet getReq = new HttpGet(customReportsURL);
        getReq.addHeader("Content-Type", "application/json");
        getReq.addHeader("Accept", "application/json");

        String response = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch Custom/Dashboard Report names");
        // A blank body or the whole body equal to "No data to display", ignoring case, gives an
        // empty list without parsing.
        if (StringUtils.isBlank(response) || ReportsConstants.NO_DATA_MESSAGE.equalsIgnoreCase(response)) {
            return reportsName;
        } else {
            try {
                JSONObject responseAsJSON = new JSONObject(response);
                // isNull is true both for a missing key and for an explicit JSON null.
                if (responseAsJSON.isNull("resourceLookup")) {
                    ConsoleLogger.log("There are no reports saved in the Foundry.");
                    return reportsName;
                }
                // A non-array resourceLookup throws JSONException, which is rethrown as
                // MobileFabricException.
                JSONArray customReports = responseAsJSON.getJSONArray("resourceLookup");
                if (customReports == null || customReports.length() == 0) {
                    return reportsName;
                } else {
                    for (int i = 0; i < customReports.length(); i++) {
                        JSONObject reportseAsJSON = customReports.getJSONObject(i);
                        String resourceType = reportseAsJSON.optString("resourceType");
                        // Entries without a resourceType get an empty string from optString and
                        // are compared like any other value.
                        if (resourceType.equalsIgnoreCase(reportsType))
                            reportsName.add(reportseAsJSON.optString(ReportsConstants.URI));
                    }
                    ConsoleLogger.log("Successfully fetched report names.");
                    return reportsName;
                }
            } catch (JSONException e) {
                ConsoleLogger.log("Error while fetching the report names.");
                throw new MobileFabricException(e.getMessage(), e);
            }
        }

    }

    /**
     * Writes the metrics array of the first entry whose aid and eid match the app and environment,
     * ignoring case, to fileName as JSON text. Only the first match is used, and later entries are
     * not read.
     */
    void storeCustomMetricsInFile(final String customMetricsURL, final String authToken, final String appID, final String envGuid,
            final String fileName) throws MobileFabricException {

        final HttpGet getReq = new HttpGet(customMetricsURL);
        getReq.addHeader("Content-Type", "application/json");
        getReq.addHeader("Accept", "application/json");

        final String response = RestHelper.getContentOnSuccess(getReq, authToken, null, "Fetch Custom Metrics");
        final JSONArray customMetrics = new JSONArray(response);
        for (int i = 0; i < customMetrics.length(); i++) {
            JSONObject object = customMetrics.getJSONObject(i);
            if (appID.equalsIgnoreCase(object.optString("aid")) && envGuid.equalsIgnoreCase(object.optString("eid"))) {
                // An entry that matches but has no metrics array throws JSONException.
                InputStream fis = new ByteArrayInputStream(object.getJSONArray("metrics").toString().getBytes());
                FileHelper.copyToFile(fis, fileName);
                IOUtils.closeQuietly(fis, null);
                ConsoleLogger.log("Custom metrics fetched successfully and stored into json file.");
                break;
            }
        }

        // The file's presence stands in for "a match was written"; a file that already existed
        // also suppresses the message.
        File file = new File(fileName);
        if (!file.exists()) {
            ConsoleLogger.log("There are no custom metrics for the given app.");
        }

    }

    /**
     * API for exporting Custom or Dashboard report
     * 
     * @param reportURI
     * @param accountsURL
     * @param authToken
     * @param fileName
     * @throws MobileFabricException
     */
    boolean exportReport(final String reportURI, final String accountsURL, final String authToken, final String fileName)
            throws MobileFabricException {

        // Flow: start the export, poll its status, and download only if the final message is
        // "Export succeeded."; any other outcome returns false.
        final String exportCustomResourceURL = String.format("%s/%s/export", accountsURL, ReportsConstants.REPORTS);
        final HttpPost postReq = new HttpPost(exportCustomResourceURL);
        postReq.addHeader("Content-Type", "application/json");
        JSONObject jsonObject = new JSONObject().put(ReportsConstants.REPORT_URI, reportURI);

        try {
            postReq.setEntity(new StringEntity(jsonObject.toString(), StandardCharsets.UTF_8));
            final String response = RestHelper.getContentOnSuccess(postReq, authToken, null, "Initiate custom/dashboard report download");
            final String statusID = new JSONObject(response).optString(ReportsConstants.ID);

            // For example, status id 42 gives "<accountsURL>/reports/export?status_id=42".
            String statusResponse = getImportExportStatus(exportCustomResourceURL + ReportsConstants.STATUS_API + statusID, authToken);
            // The poller returns the bare in-progress text only when it ran out of attempts.
            // Otherwise it returns the full JSON status body, so this detects a timeout.
            if (statusResponse.equalsIgnoreCase(ReportsConstants.STATUS_IN_PROGRESS)) {
                return false;
            }
            String statusMessage = new JSONObject(statusResponse).optString(ReportsConstants.MESSAGE);


            if (statusMessage.equalsIgnoreCase(ReportsConstants.SUCCESS_STATUS_MESSAGE)) {
                // The report name is the last path segment, e.g. "/reports/Q1 Sales" gives "Q1
                // Sales", which URLEncoder turns into "Q1+Sales".
                final String reportName = reportURI.substring(reportURI.lastIndexOf("/") + 1);
                final String exportDownloadURL = String.format("%s%s%s&download=true&reportUri=%s", exportCustomResourceURL, ReportsConstants.STATUS_API, statusID,
                        URLEncoder.encode(reportName, StandardCharsets.UTF_8.name()));
                final APIHelper apiHelper = new APIHelper();
                // The download URL is the status URL plus "&download=true&reportUri=<encoded
                // name>".
                return downloadReport(new HttpGet(exportDownloadURL), authToken, fileName, apiHelper);
            }
        } catch (Exception e) {
            // Catches everything, including MobileFabricException from the calls above, and wraps
            // it with the same message.
            throw new MobileFabricException(e.getMessage(), e);
        }
        return false;
    }

    // Polls the status URL; returns the full status content once the operation is no longer in progress,
    // otherwise the last known status message.
    private String getImportExportStatus(final String reportURL, final String authToken) throws MobileFabricException {

        // Starting at the in-progress text means that if no attempt sees a finished 200 response,
        // the caller gets that bare text back.
        String statusMessage = ReportsConstants.STATUS_IN_PROGRESS, status = null;
        Integer retrials = 0;
        final Integer maxRetrials = ReportsConstants.MAX_RETRIALS_FOR_REPORTS;
        final Integer waitTimeSecondsForReports = ReportsConstants.WAIT_TIME_SECONDS_FOR_REPORTS;
        Map<String, String> statusMap = new HashMap<>();

        // At most MAX_RETRIALS_FOR_REPORTS requests are made (5). A sleep follows each unfinished
        // attempt, including the last one.
        while (retrials++ < maxRetrials) {

            final HttpGet getReq = new HttpGet(reportURL);
            statusMap = RestHelper.getContentOnSuccessForError(getReq, authToken, null, "Fetch report download status call");

            // Non-200 answers are not errors here; they just use up one attempt.
            if (Integer.parseInt(statusMap.get("statusCode")) == 200) {
                status = statusMap.get("content");
                statusMessage = new JSONObject(status).optString(ReportsConstants.MESSAGE);
                if (!statusMessage.equalsIgnoreCase(ReportsConstants.STATUS_IN_PROGRESS)) {
                    // Returns the whole JSON body, not just its message, so callers parse the
                    // message themselves.
                    return status;
                }
            }

            try {
                // Thread.sleep takes milliseconds, so the 2000 in ReportsConstants waits two
                // seconds per attempt: up to about ten seconds over five attempts.
                Thread.sleep(waitTimeSecondsForReports);
            } catch (InterruptedException e) {
                throw new MobileFabricException(e.getMessage(), e);
            }
        }

        return statusMessage;
    }

    /**
     * Fails at once if the target file exists. It then calls APIHelper until it reports success or
     * the CLIConstants attempt limit is used up, and returns the last result.
     */
    Boolean downloadReport(final HttpRequestBase requestExportUrl, final String authToken, final String fileName, APIHelper apiHelper)
            throws MobileFabricException, InterruptedException {

        FileHelper.verifyFileDoesNotExist(fileName);
        Integer retrials = 0;
        Integer maxRetrials = CLIConstants.MAX_RETRIALS_FOR_REPORTS;
        Integer waitTimeSecondsForReports = CLIConstants.WAIT_TIME_SECONDS_FOR_REPORTS;
        boolean downloadStatus = false;

        while (retrials++ < maxRetrials) {

            // retrials has already been incremented, so the first call passes attempt number 1
            // along with the limit.
            downloadStatus = apiHelper.downloadFileForExportReports(requestExportUrl, authToken, null, "export the report", fileName, true, retrials, maxRetrials,
                    waitTimeSecondsForReports);

            if (downloadStatus) {
                break;
            }
            // Runs after every failed attempt, including the final one.
            Thread.sleep(waitTimeSecondsForReports);
        }
        
        return downloadStatus;
    }

    /**
     * API for importing existing Custom or Dashboard/s
     * 
     * @param reportZipPath
     * @param accountsURL
     * @param authToken
     * @throws MobileFabricException
     */
    String importReport(final String reportZipPath, final String accountsURL, final String authToken) throws MobileFabricException {

        // Sends the zip as multipart part "reportZip" under its file name, reads the job id from
        // the response, and returns the polled status. That is the full JSON body, or the bare
        // in-progress text if polling ran out.
        final String importCustomResourceURL = String.format("%s/%s/import", accountsURL, ReportsConstants.REPORTS);
        final HttpPost postReq = new HttpPost(importCustomResourceURL);
        InputStream inputStream = null;
        try {
            final File file = new File(reportZipPath);
            inputStream = new FileInputStream(reportZipPath);

            final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody("reportZip", inputStream, ContentType.create("application/zip"), file.getName());
            postReq.setEntity(builder.build());
            final String response = RestHelper.getContentOnSuccess(postReq, authToken, null, "Import custom/dashboard report");
            final String status_id = new JSONObject(response).optString(ReportsConstants.ID);

            return getImportExportStatus(importCustomResourceURL + ReportsConstants.STATUS_API + status_id, authToken);

        } catch (FileNotFoundException e) {
            throw new MobileFabricException(e.getMessage(), e);
        } finally {
            // The file stream is closed whether the upload succeeds or fails.
            IOUtils.closeQuietly(inputStream, null);
        }
    }
}
