/*
 * Serves the console's log screens. For S3-backed deployments it lists cloud instances and their
 * log files, requests and polls for snapshot logs, and streams single files or zipped sets for
 * download, reading region, environment and account ids from the tenant bean taken from each
 * request. It also pages, clears and exports trace logs through TraceLogService, building an XLSX
 * workbook whose main sheet links each row to request and response details on two extra sheets.
 * Cloud-log endpoints set 404 when MiddlewareUtils reports no S3 support and redirect to an error
 * page when parameters fail input validation.
 */
package com.wellato.console.controllers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.console.admin.service.TraceLogService;
import com.wellato.console.admin.ui.bean.ExportTraceLogData;
import com.wellato.console.admin.ui.bean.TraceLogData;
import com.wellato.console.common.Page;
import com.wellato.console.constants.ConsoleConstants;
import com.wellato.console.utilities.ConsoleMessages;
import com.wellato.console.utilities.ExportLogsUtil;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.console.utilities.TraceLogColumns;
import com.wellato.mobilefabric.cloudlogs.CloudInstance;
import com.wellato.mobilefabric.cloudlogs.CloudLogsUtil;
import com.wellato.mobilefabric.cloudlogs.LogFilesBean;
import com.wellato.mobilefabric.cloudlogs.S3File;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.datasourcelogs.DeviceRequestData;
import com.solvavo.middleware.datasourcelogs.DeviceResponseData;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.DBUtils;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.web.servlet.ModelAndView;

/**
 * Spring bean whose only instance fields are the two injected collaborators, so handler calls
 * share no per-request state.
 */
@Component
public class LogHandler {

    /**
     * Content type sent with the exported trace-log workbook in writeExcelToResponse.
     */
    private static final String APPLICATION_VND_MS_EXCEL = "application/vnd.ms-excel";
    /**
     * Last column index of the merged region in row 0 of the Http Request and Http Response
     * sheets; the range 0..50 spans 51 columns.
     */
    private static final int ROWMERGENUM = 50;
    private static final Logger LOGGER = Logger.getLogger(LogHandler.class);

    @Autowired
    private TraceLogService traceLogService;

    /**
     * Writes header rows, plain and error-styled cells, linked cells and truncated text for the
     * trace-log export.
     */
    @Autowired
    private ExportLogsUtil exportLogs;

    /**
     * Writes the JSON array of cloud instances for the request's tenant directly to the response,
     * or sets 404 when S3 support is off; returning null means no view is rendered after the body
     * is written.
     */
    ModelAndView getListOfCloudInstances(int page, int rows, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        if (MiddlewareUtils.isAmazonS3Support()) {
            response.getWriter().write(getInstances(tenantBean, page, rows));
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }
        return null;
    }

    /**
     * Serialises the instance list with Jackson; an empty list gives the JSON text [].
     */
    String getInstances(TenantBean<AppCache> tenantBean, int page, int rows)
            throws InterruptedException, JsonProcessingException, IOException {
        // Get the list of EC2 instances by using the functionality of Middleware
        List<CloudInstance> instances = getCloudInstances(tenantBean);
        // Return the JSON response
        return new String(new ObjectMapper().writeValueAsBytes(instances));
    }

    /**
     * Applies the usual guards: 404 without S3 support, and a redirect to the XSS error page when
     * instanceId fails validation. Otherwise it stores instanceId on the model and writes the JSON
     * list of logsType files for that instance.
     */
    ModelAndView getLogs(int page, int rows, HttpServletRequest request, HttpServletResponse response, ModelMap model,
            String logsType) throws Exception {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        if (MiddlewareUtils.isAmazonS3Support()) {
            String instanceId = request.getParameter("instanceId");

            if (!InputValidator.isInputValid(instanceId)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }
            model.addAttribute("instanceId", instanceId);
            // Get the list of log files by using the functionality of Middleware
            String jsonResp = getLogsForTheGivenInstanceID(instanceId, logsType, tenantBean);
            // Return the JSON response
            response.getWriter().write(jsonResp);
            return null;
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }

    }

    /**
     * Jackson-serialised list of LogFilesBean obtained from getCloudLogsForTheGivenInstance.
     */
    String getLogsForTheGivenInstanceID(String instanceId, String logsType, TenantBean<AppCache> tenantBean)
            throws JsonProcessingException {
        List<LogFilesBean> cloudLogs = getCloudLogsForTheGivenInstance(tenantBean, instanceId, logsType);
        // Return the JSON response
        return new String(new ObjectMapper().writeValueAsBytes(cloudLogs));
    }

    /**
     * Unlike the JSON endpoints this returns a view name: logsType itself when the instance id is
     * valid, null after the XSS redirect, or a redirect to the 404 page when S3 support is off.
     */
    String viewLogs(HttpServletRequest request, HttpServletResponse response, ModelMap model, String logsType)
            throws Exception {

        if (MiddlewareUtils.isAmazonS3Support()) {
            String instanceId = request.getParameter("instanceId");

            if (!InputValidator.isInputValid(instanceId)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }
            model.addAttribute("instanceId", instanceId);
            return logsType;
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return "redirect:/Error404.jsp";

        }
    }

    /**
     * Requests a fresh snapshot and waits until it shows up. The S3 check comes first here, so the
     * XSS check on instanceId only runs for S3-backed deployments.
     */
    ModelAndView getLatestLogs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        if (!MiddlewareUtils.isAmazonS3Support()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        String instanceId = request.getParameter("instanceId");
        if (!InputValidator.isInputValid(instanceId)) {
            response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
            return null;
        }
        // Get the list of SNAPSHOT log files, currently available
        LOGGER.D().debugLog(Logger.T, "Retrieving existing snapshot logs for instance : {}", instanceId);
        // Baseline listing taken before the snapshot is requested; taken afterwards, it could
        // already include the new file, and polling would never see anything new.
        List<LogFilesBean> cloudLogs = getCloudLogsForTheGivenInstance(tenantBean, instanceId,
                CloudLogsUtil.SNAPSHOT_LOGS_FOLDER);
        LOGGER.D().debugLog(Logger.T, "Retrieving existing snapshot logs for instance : {}", instanceId);
        // Request a new snapshot log file, by using the functionality of
        // Middleware
        getSnapshotLogs(tenantBean);
        LOGGER.D().debugLog(Logger.T, "create snapshot logs is done for instance : {}", instanceId);

        // Wait for 5 seconds, if the log has come now
        Thread.sleep(ConsoleConstants.SNAPSHOT_LOGS_WAIT_TIME);

        // The private overload polls against this baseline and writes the JSON result.
        return getLatestLogs(response, tenantBean, instanceId, cloudLogs);
    }

    /**
     * Asks CloudLogsUtil to create snapshot logs for the tenant's environment id; nothing is
     * returned, so completion is detected only by polling the snapshot folder.
     */
    void getSnapshotLogs(TenantBean<AppCache> tenantBean) {
        CloudLogsUtil.snapshotLogs(tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()));
    }

    /**
     * Checks all three parameters for markup first, redirecting on failure, then checks instanceId
     * and fileName as file paths, which throws instead of redirecting. Returns true when a content
     * stream was obtained and copied; try-with-resources closes that stream after the copy.
     */
    boolean downloadLog(HttpServletRequest request, HttpServletResponse response) throws Exception {

        if (!MiddlewareUtils.isAmazonS3Support()) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }
        // Get the instance ID, file name and log type from HTTP request
        String instanceId = request.getParameter("instanceId");
        String fileName = request.getParameter("fileName");
        // The raw logType parameter is mapped first, so validation applies to the mapped value,
        // not to what the client sent.
        String logType = CloudLogsUtil.getLogType(request.getParameter("logType"));
        if (!InputValidator.isInputValid(instanceId) || !InputValidator.isInputValid(fileName)
                || !InputValidator.isInputValid(logType)) {
            response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
            return false;
        }

        // A bad path raises a plain Exception here rather than a redirect.
        validateFilePath(instanceId, fileName);

        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        try (InputStream inputStream = writeLogsFromS3ToResponse(response, tenantBean, logType, instanceId, fileName)) {
            return inputStream != null;
        }

    }

    /**
     * Downloads one log file using the tenant's environment, account and region, copies it to the
     * response as an attachment named fileName with caching disabled, and returns the still-open
     * stream so the caller owns closing it.
     */
    protected InputStream writeLogsFromS3ToResponse(HttpServletResponse response, TenantBean<AppCache> tenantBean,
            String logType, String instanceId, String fileName) throws IOException {
        String amazonEnvironmentId = tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name());
        String amazonAccountId = tenantBean.getEnvProperty(S3Config.AMAZON_ACCOUNT_ID.name());
        String region = tenantBean.getEnvProperty(S3Config.ENV_REGION.name());

        // Download the log file and set the response
        S3File s3File = CloudLogsUtil.downloadLogFile(region, fileName, amazonEnvironmentId, amazonAccountId,
                instanceId, logType);
        InputStream inputStream = s3File.getContent();
        // Headers are set before the copy below writes the body, because headers changed after the
        // response is committed are ignored.
        OutputStream outputStream = response.getOutputStream();
        response.setContentType(s3File.getContentType());
        response.setContentLength(s3File.getContentLength());
        response.setHeader("Cache-Control", "no-cache");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", -1);
        response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        IOUtils.copy(inputStream, outputStream);
        return inputStream;
    }

    /**
     * fileNames is a comma-separated list, and a blank list means every log of the type. Each name
     * is path-checked before any download starts, so one bad name aborts the whole request. Both
     * branches yield a local directory, which is zipped, streamed and then removed.
     */
    boolean downloadAllLogs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

        if (MiddlewareUtils.isAmazonS3Support()) {
            String instanceDir = null;
            // Get the instance ID, log type and file names from HTTP request
            String instanceId = request.getParameter("instanceId");
            String logType = CloudLogsUtil.getLogType(request.getParameter("logType"));
            String fileNames = request.getParameter("fileNames");
            if (!InputValidator.isInputValid(instanceId) || !InputValidator.isInputValid(logType)
                    || !InputValidator.isInputValid(fileNames)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return false;
            }
            // Needed here because the blank-list branch never reaches validateFilePath, which also
            // checks the instance id.
            if (!MiddlewareIOUtils.isFilePathValid(instanceId)) {
                LOGGER.E().errorLog(Logger.T, "Invalid instanceId selected to download");
                throw new Exception("Invalid instanceId selected to download");
            }
            if (StringUtils.isBlank(fileNames)) {
                instanceDir = downloadAllLogs(instanceId, logType, tenantBean);
            } else {
                // Example: " a.log,b.log " is trimmed, then split into a.log and b.log; spaces
                // next to inner commas stay part of the names.
                String[] selectedNames = fileNames.trim().split(",");
                for (String selectedName : selectedNames) {
                    validateFilePath(instanceId, selectedName);
                }
                instanceDir = CloudLogsUtil.downloadSelected(tenantBean.getEnvProperty(S3Config.ENV_REGION.name()),
                        selectedNames, tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()),
                        tenantBean.getEnvProperty(S3Config.AMAZON_ACCOUNT_ID.name()), instanceId, logType);
            }
            return zipAndDownloadLogFilesForTheGivenInstance(response, instanceDir);
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return false;
        }
    }

    /**
     * Downloads every log of logType for the instance into a local directory and returns that
     * directory's path.
     */
    String downloadAllLogs(String instanceId, String logType, TenantBean<AppCache> tenantBean) throws Exception {

        // Download all the logs of the instance into a local directory
        String instanceDir = CloudLogsUtil.downloadAll(tenantBean.getEnvProperty(S3Config.ENV_REGION.name()),
                tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()),
                tenantBean.getEnvProperty(S3Config.AMAZON_ACCOUNT_ID.name()), instanceId, logType);
        return instanceDir;
    }

    /**
     * Zips instanceDir into a sibling file named instanceDir plus ".zip" and streams it as a
     * text/zip attachment. The finally block closes the stream and removes the directory and the
     * zip on success and on failure alike, so local copies never outlive the request. An empty
     * directory raises an exception, which is logged and rethrown like any other failure.
     */
    boolean zipAndDownloadLogFilesForTheGivenInstance(HttpServletResponse response, String instanceDir)
            throws Exception, FileNotFoundException, IOException {
        InputStream inputStream = null;
        String zipFilePath = null;
        try {
            if (new File(instanceDir).list().length == 0) {
                throw new Exception("No log file found to download");
            }
            // Example: a directory "/tmp/logs/i-1" gives "/tmp/logs/i-1.zip", and the attachment
            // is named "i-1.zip".
            zipFilePath = instanceDir + ".zip";
            ZipHelper.zipFolderFiles(instanceDir, zipFilePath);
            // Set the response properties for the download request
            File file = new File(zipFilePath);
            response.setContentType("text/zip");
            response.setContentLength((int) file.length());
            response.setHeader("Cache-Control", "no-cache");
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", -1);
            response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            inputStream = new FileInputStream(file);
            IOUtils.copy(inputStream, response.getOutputStream());

            return true;
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "{}", e);
            throw e;
        } finally {
            IOUtils.closeQuietly(inputStream);
            CloudLogsUtil.cleanupTempDir(instanceDir, zipFilePath);
        }

    }

    /**
     * Lists the files of one log type for one instance, using the tenant's region, environment id
     * and account id.
     */
    List<LogFilesBean> getCloudLogsForTheGivenInstance(TenantBean<AppCache> tenantBean, String instanceId,
            String logsType) {
        List<LogFilesBean> cloudLogs = CloudLogsUtil.getCloudLogs(
                tenantBean.getEnvProperty(S3Config.ENV_REGION.name()),
                tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()),
                tenantBean.getEnvProperty(S3Config.AMAZON_ACCOUNT_ID.name()), instanceId, logsType);
        return cloudLogs;
    }

    /**
     * Lists instances by the tenant's environment id only; region and account are not passed.
     */
    List<CloudInstance> getCloudInstances(TenantBean<AppCache> tenantBean) throws InterruptedException {
        List<CloudInstance> instances = CloudLogsUtil
                .getCloudInstances(tenantBean.getEnvProperty(S3Config.AMAZON_EBS_ID.name()));
        return instances;

    }

    /**
     * Filters arrive as a JSON object string and become a map for the service; a blank string
     * gives an empty map. If the service throws ParseException, the error is logged and null is
     * returned, so callers must handle a null page. Otherwise the page is stamped with its number
     * and total page count.
     */
    public Page<TraceLogData> getTraceLogs(int pageNo, int rowsForPage, Boolean errorOnly, String filters) {
        Page<TraceLogData> traceLogsPage = null;
        Map<String, String> filtersMap = StringUtils.isNotBlank(filters)
                ? new Gson().fromJson(filters, HashMap.class)
                : new HashMap<>();
        try {

            traceLogsPage = traceLogService.getAllTraceLog(pageNo, rowsForPage, errorOnly, filtersMap);

            // Example: total 45 and 20 rows per page give 3 pages, total 40 gives 2.
            int totalPages = GeneralUtils.getTotalPageRows(rowsForPage, traceLogsPage.getTotal());
            // setMax receives the page count, not a row count.
            traceLogsPage.setMax(totalPages);
            traceLogsPage.setPage(pageNo);
        } catch (ParseException e) {
            LOGGER.E().errorLog(Logger.T, "Excepton occurred while parsing trace logs", e);
        }
        return traceLogsPage;
    }

    /**
     * Any count from deleteTracelogs above -1, including 0, reports success. A count of -1 or
     * lower, or any exception, reports failure with the localized message.
     */
    public JsonResponse clearTraceLog(int daysSelected) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
            int deleted = deleteTracelogs(daysSelected);
            if (deleted > -1) {
                jsonResponse.setStatus("SUCCESS");
                jsonResponse.setMessage(ConsoleMessages.getMessage("TraceClearSuccess"));
            } else {
                jsonResponse.setMessage(ConsoleMessages.getMessage("TraceClearFailed"));
                jsonResponse.setStatus("FAIL");
            }
        } catch (Exception e) {
            jsonResponse.setMessage(ConsoleMessages.getMessage("TraceClearFailed"));
            jsonResponse.setStatus("FAIL");
            LOGGER.E().errorLog(Logger.T, "Error while clearing the TraceLog ", e);
        }
        return jsonResponse;
    }

    /**
     * Today's epoch day decides which of the rotating tables holds which day's data.
     */
    int deleteTracelogs(int daysSelected) {
        long today = LocalDate.now().toEpochDay();
        return traceLogService.deleteAll(getTraceLogTables(daysSelected, today));
    }

    /**
     * Trace data rotates over nine table pairs numbered 1 to 9, one per day by epoch day, and i is
     * a day's age. Ages 0 through daysSelected are kept and older ones are listed for deletion,
     * while daysSelected 0 lists all nine pairs. Example: today 19000 and 19000 % 9 = 1; with
     * daysSelected 2, i runs from 3 to 8, so ages 0, 1 and 2 (indices 2, 1, 9) are spared and
     * twelve names are returned. A daysSelected of 8 or more returns an empty list.
     */
    List<String> getTraceLogTables(int daysSelected, long today) {
        List<String> selectedTables = new ArrayList<>();
        int startTableNo = daysSelected == 0 ? 0 : daysSelected + 1;
        int totalTables = 9;
        long tableIndex;
        for (int i = startTableNo; i < totalTables; i++) {
            // today - i stays non-negative for any current date, so the remainder is 0 to 8 and
            // the index is 1 to 9.
            tableIndex = (today - i) % totalTables + 1;
            selectedTables.add("server_log_devicerequestdata" + tableIndex);
            selectedTables.add("server_log_deviceresponsedata" + tableIndex);
        }
        return selectedTables;
    }

    /**
     * Streams a stored payload to the client without inflating it and marks it gzip-encoded so the
     * browser inflates it. eventType chooses the request or response payload, case-insensitively;
     * errors are logged and not rethrown, and the stream is closed in every case.
     */
    public void getCompressedReqOrResBody(HttpServletResponse response, String requestId, String eventType,
            String tableId) {
        InputStream inputStream = null;
        try {
            if ("deviceRequest".equalsIgnoreCase(eventType)) {
                inputStream = traceLogService.getCompressedReqPayload(requestId, tableId);
            } else if ("deviceResponse".equalsIgnoreCase(eventType)) {
                inputStream = traceLogService.getCompressedResPayload(requestId, tableId);
            }
            response.setHeader("Content-Encoding", "gzip");
            IOUtils.copy(inputStream, response.getOutputStream());
            response.flushBuffer();
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while get CompressedReqOrResBody for {}", eventType);
            LOGGER.E().errorLog(Logger.T, "{}", e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Exports one page, given by pageSize and pageNo, of filtered trace logs as an XLSX
     * attachment.
     */
    public void exportTraceLogs(HttpServletResponse response, int pageSize, int pageNo, String filters,
            Boolean errorOnly) {
        List<ExportTraceLogData> exportTraceLogs = traceLogService.exportTraceLogs(pageSize, pageNo, errorOnly,
                new Gson().fromJson(filters, HashMap.class));
        processAndWriteTraceLogs(exportTraceLogs, response);
    }

    /**
     * Header row 0 is written first, then the data rows from row 1, then the whole workbook is
     * written to the response. Any failure is only logged, and the workbook is closed in all
     * cases.
     */
    private void processAndWriteTraceLogs(List<ExportTraceLogData> exportTraceLogs, HttpServletResponse response) {
        XSSFWorkbook workbook = null;
        try {
            workbook = new XSSFWorkbook();
            XSSFSheet sheet = workbook.createSheet("TraceLogs");
            sheet.createFreezePane(0, 0);

            // Add header row
            exportLogs.addRowHeaders(TraceLogColumns.getHeaderList(), sheet, 0, 0);
            // Build data rows
            buildDataRows(exportTraceLogs, workbook, sheet);
            // Write the workbook to the response
            writeExcelToResponse(response, workbook);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while preparing TraceLog workbook", e);
        } finally {
            IOUtils.closeQuietly(workbook);
        }
    }

    /**
     * Creates the two detail sheets, then one main row per record at row index i + 1, because row
     * 0 holds the headers and j stays 0. Each record also gets linked entries on the detail
     * sheets. The Op_Status cell uses the error style for any non-null, non-zero status; a null
     * status is written as the text "null".
     */
    private void buildDataRows(List<ExportTraceLogData> exportTraceLogs, XSSFWorkbook workbook, XSSFSheet sheet) {
        int j = 0;
        XSSFSheet linkedReqSheet = workbook.createSheet("Http Request");
        XSSFSheet linkedResSheet = workbook.createSheet("Http Response");
        // Row 0, columns 0 to ROWMERGENUM, is merged on each detail sheet before any rows are
        // added.
        linkedReqSheet.addMergedRegion(new CellRangeAddress(0, 0, 0, ROWMERGENUM));
        linkedResSheet.addMergedRegion(new CellRangeAddress(0, 0, 0, ROWMERGENUM));
        for (int i = 0; i < exportTraceLogs.size(); i++) {
            ExportTraceLogData exportTraceLog = exportTraceLogs.get(i);
            Row dataRow = sheet.createRow(i + j + 1);
            // Add cells to the row
            addCells(exportTraceLog, dataRow);
            // Add linked cells
            addLinkedCells(workbook, i, exportTraceLog, dataRow);
            // Add op status cell, with error style for a non-zero status
            if (exportTraceLog.getOpStatus() != null && !(exportTraceLog.getOpStatus() == 0)) {
                exportLogs.addCellWithErrorStyle(workbook, dataRow, TraceLogColumns.Op_Status.getColumnIndex(),
                        exportTraceLog.getOpStatus().toString());
            } else {
                exportLogs.addCell(dataRow, TraceLogColumns.Op_Status.getColumnIndex(),
                        String.valueOf(exportTraceLog.getOpStatus()));
            }
        }
    }

    /**
     * Fills the Http Request and Http Response columns of the main row with linked cells. The link
     * text is the matching timestamp, or empty when it is missing, and the target text comes from
     * getHttpRequest or getHttpResponse. The record index i is passed on so exportLogs can place
     * this record's detail.
     */
    private void addLinkedCells(XSSFWorkbook workbook, int i, ExportTraceLogData exportTraceLog, Row dataRow) {
        // Add linked cells for Http Request sheet
        exportLogs.getLinkedCell(workbook, workbook.getSheet("Http Request"), "Http Request", dataRow,
                TraceLogColumns.Http_Request.getColumnIndex(), i,
                exportTraceLog.getDeviceRequestTimeStamp() != null
                        ? exportTraceLog.getDeviceRequestTimeStamp().toString()
                        : "",
                getHttpRequest(exportTraceLog.getRequestPayload()));
        // Add linked cells for Http Response sheet
        exportLogs.getLinkedCell(workbook, workbook.getSheet("Http Response"), "Http Response", dataRow,
                TraceLogColumns.Http_Response.getColumnIndex(), i,
                exportTraceLog.getDeviceResponseTimeStamp() != null
                        ? exportTraceLog.getDeviceResponseTimeStamp().toString()
                        : "",
                getHttpResponse(exportTraceLog.getResponsePayload()));
    }

    /**
     * Request, user, device and application ids fall back to a single space when null. Session,
     * method and elapsed time are passed as they are, and both sizes go through String.valueOf.
     */
    private void addCells(ExportTraceLogData traceLog, Row dataRow) {
        exportLogs.addCell(dataRow, TraceLogColumns.Request_ID.getColumnIndex(),
                traceLog.getRequestId() != null ? traceLog.getRequestId() : " ");
        exportLogs.addCell(dataRow, TraceLogColumns.User_ID.getColumnIndex(),
                traceLog.getUserId() != null ? traceLog.getUserId() : " ");
        exportLogs.addCell(dataRow, TraceLogColumns.Device_ID.getColumnIndex(),
                traceLog.getDeviceId() != null ? traceLog.getDeviceId() : " ");
        exportLogs.addCell(dataRow, TraceLogColumns.Application_Id.getColumnIndex(),
                traceLog.getAppId() != null ? traceLog.getAppId() : " ");
        exportLogs.addCell(dataRow, TraceLogColumns.Session_ID.getColumnIndex(), traceLog.getSessionId());
        exportLogs.addCell(dataRow, TraceLogColumns.Requested_Method.getColumnIndex(), traceLog.getRequestMethod());
        exportLogs.addCell(dataRow, TraceLogColumns.Elapsed_Time.getColumnIndex(), traceLog.getElapsedTime());
        exportLogs.addCell(dataRow, TraceLogColumns.Request_Size.getColumnIndex(),
                String.valueOf(traceLog.getDeviceRequestSize()));
        exportLogs.addCell(dataRow, TraceLogColumns.Response_Size.getColumnIndex(),
                String.valueOf(traceLog.getDeviceResponseSize()));
    }

    /**
     * Uses the fixed attachment name TraceLogs.xlsx and writes the workbook straight to the
     * servlet output stream.
     */
    private void writeExcelToResponse(HttpServletResponse response, XSSFWorkbook workbook) throws IOException {
        response.setContentType(APPLICATION_VND_MS_EXCEL);
        response.setHeader("Content-Disposition", "attachment; filename=" + "TraceLogs" + ".xlsx");
        workbook.write(response.getOutputStream());
    }

    /**
     * The text always starts with the "Trace Log Details" heading. When the blob is present, it is
     * uncompressed by DBUtils with the "gzipdata" argument and parsed as DeviceRequestData; URL,
     * masked query params, masked headers and masked body are appended, with nulls shown as a
     * space, and the result is truncated to fit an Excel cell. A failed uncompress or parse leaves
     * only the heading.
     */
    private String getHttpRequest(Blob requestPayload) {
        String httpRequest = "Trace Log Details\n";
        try {
            if (requestPayload != null) {
                byte[] t = DBUtils.uncompress(requestPayload, "gzipdata");
                DeviceRequestData deviceRequestData = DeviceRequestData.fromJson(new String(t));
                httpRequest = httpRequest + "Request URL :" + getValueOrSpace(deviceRequestData.getRequestUrl())
                        + "\n" + "Query Params :" + getValueOrSpace(deviceRequestData.getMaskedQueryParams()) + "\n"
                        + "Headers :" + getValueOrSpace(deviceRequestData.getMaskedHeaders()) + "\n" + "Body :"
                        + getValueOrSpace(deviceRequestData.getMaskedBody());
                httpRequest = exportLogs.truncateExcelCellData(httpRequest);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while preparing TraceLog HttpRequest sheet", e);
        }

        return httpRequest;
    }

    /**
     * The space fallback keeps a visible gap after each label when a field is missing.
     */
    private static String getValueOrSpace(String value) {
        return value != null ? value : " ";
    }

    /**
     * Same shape as getHttpRequest, but for responses. The uncompressed bytes are parsed by
     * JsonParser and mapped to DeviceResponseData by Gson; headers and the body as JSON are
     * appended with a space for null, then truncated. A failed uncompress or parse leaves only the
     * heading.
     */
    private String getHttpResponse(Blob responseBlob) {
        String httpResponse = "Trace Log Details\n";
        try {
            if (responseBlob != null) {
                byte[] responseArr = DBUtils.uncompress(responseBlob, "gzipdata");
                DeviceResponseData deviceResponseData = new Gson()
                        .fromJson(JsonParser.parseString(new String(responseArr)), DeviceResponseData.class);
                JsonObject bodyAsJson = deviceResponseData.getBodyAsJson();
                httpResponse = httpResponse + "Headers :"
                        + (deviceResponseData.getHeaders() != null ? deviceResponseData.getHeaders() : " ") + "\n"
                        + "Body :" + (bodyAsJson != null ? bodyAsJson : " ");
                httpResponse = exportLogs.truncateExcelCellData(httpResponse);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occurred while preparing TraceLog HttpResponse sheet", e);
        }
        return httpResponse;
    }

    /**
     * Polls the snapshot folder up to 10 times and sleeps 3000 ms after every pass without a new
     * file, so a miss blocks the request thread for 30 s beyond the caller's initial wait. A file
     * counts as new when List.contains finds it missing from the baseline, which relies on
     * LogFilesBean equality. The result is written as JSON: status SUCCESS when found, otherwise
     * only an error message.
     */
    private ModelAndView getLatestLogs(HttpServletResponse response, TenantBean<AppCache> tenantBean, String instanceId,
            List<LogFilesBean> cloudLogs)
            throws InterruptedException, JsonProcessingException, IOException {
        boolean newFileFound = false;
        int numberOfLogFiles = 10;
        for (int i = 0; i < numberOfLogFiles && !newFileFound; i++) {
            LOGGER.D().debugLog(Logger.T, "Retrieving new snapshot logs for instance : {}", instanceId);
            List<LogFilesBean> cloudLogs1 = getCloudLogsForTheGivenInstance(tenantBean, instanceId,
                    CloudLogsUtil.SNAPSHOT_LOGS_FOLDER);
            LOGGER.D().debugLog(Logger.T, "Retrieving new snapshot is done logs for instance : {}", instanceId);
            for (LogFilesBean logFileBean : cloudLogs1) {
                if (!cloudLogs.contains(logFileBean)) {
                    newFileFound = true;
                    break;
                }
            }
            if (!newFileFound) {
                int sleepTimeInMillis = 3000;
                Thread.sleep(sleepTimeInMillis);
            }
        }

        JsonResponse jsonResponse = new JsonResponse();
        if (newFileFound) {
            jsonResponse.setStatus("SUCCESS");
        } else {
            jsonResponse.setErrorMessage(
                    "A request for the latest log file was submitted, but it was not detected after 60 seconds of waiting. Please continue to refresh the page or request a new log snapshot");
        }

        // Return the JSON response
        ObjectMapper objmap = new ObjectMapper();
        final String jsonResp = new String(objmap.writeValueAsBytes(jsonResponse));
        response.getWriter().write(jsonResp);
        return null;
    }

    /**
     * Both values go through MiddlewareIOUtils.isFilePathValid, the instance id first. Each
     * failure is logged, then thrown as a plain Exception.
     */
    private void validateFilePath(String instanceId, String fileName) throws Exception {
        if (!MiddlewareIOUtils.isFilePathValid(instanceId)) {
            LOGGER.E().errorLog(Logger.T, "Invalid instanceId selected to download");
            throw new Exception("Invalid instanceId selected to download");
        }

        if (!MiddlewareIOUtils.isFilePathValid(fileName)) {
            LOGGER.E().errorLog(Logger.T, "Invalid fileName selected to download");
            throw new Exception("Invalid fileName selected to download");
        }
    }
}
