/*
 * Manages the per-service storage schemas of an environment: it drops a schema, exports one as a
 * zip download, imports data into one from an upload, reports its data status, and bulk-imports
 * many services from one archive of per-service zips. Every operation first resolves the schema
 * name through getSchemaName, which checks the service name against validateServiceName's pattern
 * and then asks a DatabaseHelper for the storage database name of that service and environment.
 * The bulk import unzips the upload into the tenant's directory and runs processFile for each
 * inner zip on a small thread pool. It then merges each ServiceImportStatus into one
 * BulkImportStatus.
 */
package com.wellato.console.controllers;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.bulkimport.BulkImportStatus;
import com.wellato.console.admin.bulkimport.ServiceDataStatus;
import com.wellato.console.admin.bulkimport.ServiceImportStatus;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.storage.data.DataImportExporter;
import com.wellato.console.storage.data.DataImportExporterFactory;
import com.wellato.console.storage.data.StorageDataExporter;
import com.wellato.console.storage.data.StorageDataImporter;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class StorageSchemaHandler {

    private final static Logger LOGGER =
            Logger.getLogger(StorageSchemaHandler.class);

    /**
     * Minutes bulkImportServicesData waits for the pool to terminate after shutdown; the wait ends
     * sooner once every task has finished.
     */
    private static final int TIMEOUT_FOR_IMPORT_IN_MINUTES = 5;

    /**
     * Fixed pool size per bulk import, so with 12 inner archives at most 5 imports run at once and
     * the rest queue.
     */
    private static final int NUM_THREADS_FOR_IMPORT = 5;


    /**
     * Used only by dropSchema, to refuse the drop while an app for the service is deployed.
     */
    @Autowired
    private AppInfoService appInfoService;

    /**
     * Returns a JsonResponse whose status is SUCCESS or FAIL, except when the outermost catch
     * fires, which sets only an error message.
     */
    public JsonResponse dropSchema(String appId, String envGuid) {
        String errmsg;
        JsonResponse response = new JsonResponse();
        try {
            LOGGER.D().debugLog(Logger.T,
                    "Drop schema request received for service : {}", appId);

            // The deployed-app check runs before the name checks, so it is also reached with a
            // blank or invalid appId.
            if (appInfoService.getAppInfoByAppIdAndStatus(appId,
                    DeployResponseBean.DeployStatus.deployed.name()) != null) {
                errmsg = "An app is already in published state for object : "
                        + appId;
                LOGGER.E().errorLog(Logger.T, errmsg);
                response.setStatus("FAIL");
                response.setMessage(errmsg);
                return response;
            }
            // The name must pass both ServiceUtils.isValidServiceName and then
            // validateServiceName's regex; a regex failure throws and lands in the inner generic
            // catch.
            if (StringUtils.isNotBlank(appId) &&
                    ServiceUtils.isValidServiceName(appId)) {
                try {
                    validateServiceName(appId);

                    DatabaseHelper databaseHelper = DatabaseHelperFactory
                            .createDatabaseHelper();

                    String schemaName = databaseHelper
                            .getStorageDatabaseName(appId, envGuid);
                    LOGGER.D().debugLog(Logger.T,
                            "Dropping schema for service : {}", appId);
                    databaseHelper.deleteDatabase(schemaName);
                    response.setMessage(
                            "Schema [" + schemaName + "] has been dropped");
                    response.setStatus("SUCCESS");
                } catch (IllegalArgumentException e) {
                    LOGGER.E().errorLog(Logger.T,
                            "Error while deleting the schema from database", e);
                    response.setStatus("FAIL");
                    response.setMessage(
                            "Configured database type not supported for storage service");
                } catch (Exception e) {
                    LOGGER.E().errorLog(Logger.T,
                            "Error while deleting the schema from database", e);
                    response.setStatus("FAIL");
                    response.setMessage(
                            "Failed to delete database. " + e.getMessage());
                }

            } else {
                errmsg = "Empty or null or invalid service_name found : "
                        + appId;
                LOGGER.E().errorLog(Logger.T, errmsg);
                response.setStatus("FAIL");
                response.setMessage(errmsg);
                return response;
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T,
                    "Error while deleting the schema from database", e);
            // Only the error message is set here; status stays as it was.
            response.setErrorMessage(e.getMessage());
        }
        return response;
    }

    public void exportSchema(String serviceName, String format,
            HttpServletResponse response, String envGuid)
            throws Exception {
        // Resolved outside the try, so an invalid service name propagates to the caller as an
        // exception instead of becoming a 500 via sendError.
        String schemaName = getSchemaName(serviceName, envGuid);
        ByteArrayOutputStream zipOutPutStream = null;
        try {
            StorageDataExporter storageDataExporter = new StorageDataExporter();
            zipOutPutStream =
                    storageDataExporter.exportData(schemaName, format);
            response.setContentType("application/zip");
            response.setHeader("Content-Disposition",
                    "attachment; filename=" + serviceName + ".zip");
            // The whole archive is held in memory by the exporter and written in one call after
            // the zip headers are set.
            response.getOutputStream().write(zipOutPutStream.toByteArray());
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T,
                    "Error while exporting data to schema : {}", schemaName);
            LOGGER.E().errorLog(Logger.T, "{}", e);
            response.sendError(
                    Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(),
                    e.getMessage());
        } finally {
            // Closes the buffer on every path; closeQuietly accepts the null left when exportData
            // throws.
            IOUtils.closeQuietly(zipOutPutStream);
        }
    }

    public JsonResponse importSchema(String serviceName, MultipartFile file,
            String format, String envGuid)
            throws Exception {
        JsonResponse response = new JsonResponse();
        String schemaName = getSchemaName(serviceName, envGuid);
        // An empty upload skips the import and returns the response with no status or message set.
        if (!file.isEmpty()) {
            try {

                StorageDataImporter storageDataImporter =
                        new StorageDataImporter();
                // try-with-resources closes the upload stream even when importData throws, before
                // the outer catch turns the error into a FAIL response.
                try (InputStream inputStream = file.getInputStream()) {
                    storageDataImporter.importData(inputStream,
                            schemaName, format);
                }

                response.setStatus("SUCCESS");
                response.setMessage("Data Imported Successfully");

            } catch (Exception e) {
                LOGGER.E().errorLog(Logger.T,
                        "Error while importing data to schema : {}",
                        schemaName);
                LOGGER.E().errorLog(Logger.T, "{}", e);
                response.setStatus("FAIL");
                response.setMessage(e.getMessage());
            }
        }
        return response;
    }

    /**
     * The upload must be a zip of per-service zips; each inner file's base name is taken as the
     * service name and its contents are imported into that service's schema.
     */
    public BulkImportStatus bulkImportServicesData(MultipartFile file,
            String format, String envGuid, String tenantId) throws Exception {
        BulkImportStatus bulkImportResponse = new BulkImportStatus();

        String path = FileUtils.getTenantPublishedAppsDirPath(tenantId);
        try {
        // Extracts the upload under the tenant's published-apps path and returns the folder that
        // is then scanned for inner .zip files.
        String zipFilePath = ZipHelper.unzipFile(file.getInputStream(), path);
        File[] files =
                FileUtils.getFilesFromFolderWithExtension(new File(zipFilePath),
                        "zip");

        // This returns inside the try block, so the cleanup in finally still runs for this path.
        if (files.length == 0) {
            bulkImportResponse.setStatus("FAIL");
            bulkImportResponse.setMessage("No files to import.");
            return bulkImportResponse;
        }
        // Daemon threads are used, so they do not keep the JVM alive.
        ExecutorService pool =
                Executors.newFixedThreadPool(NUM_THREADS_FOR_IMPORT,
                        new BasicThreadFactory.Builder().namingPattern(
                                "KONY-SERVER-STORAGE-SCHEMA-HANDLER-THREAD-POOL-%d")
                                .daemon(true).build());

            // Starts as SUCCESS and is only ever downgraded to FAIL by getServiceImportStatus.
            bulkImportResponse.setStatus("SUCCESS");

            List<Future<ServiceImportStatus>> serviceStatus =
                    new ArrayList<>(files.length);
            // One task per inner archive; processFile catches its own exceptions and reports them
            // in the returned status.
            for (File fileName : files) {
                serviceStatus.add(pool.submit(
                        () -> processFile(fileName, format, envGuid)));
            }

            // Collects results in submission order, blocking on each future, so every task has
            // been waited on before shutdown.
            serviceStatus.forEach(status -> getServiceImportStatus(
                    bulkImportResponse, status));

            pool.shutdown();
            pool.awaitTermination(TIMEOUT_FOR_IMPORT_IN_MINUTES,
                    TimeUnit.MINUTES);

        } finally {
            // Deletes the tenant path given to unzipFile, with the extracted files, whether the
            // import succeeded, threw or returned early.
            FileUtils.deleteQuietly(new File(path));
        }

        return bulkImportResponse;
    }

    /**
     * Resolves the schema first, so an invalid name throws before the factory's importer/exporter
     * is queried.
     */
    public ServiceDataStatus getServiceDataStatus(String serviceName, String envGuid) throws Exception {
        String schemaName = getSchemaName(serviceName, envGuid);
        DataImportExporter dataImportExporter =
                DataImportExporterFactory.getDBDataImportExporterInstance();
        return dataImportExporter.getStorageServiceDataStatus(serviceName, schemaName);
    }

    /**
     * Shared by every operation except dropSchema, which checks the name and resolves it inline.
     */
    public String getSchemaName(String serviceName, String envGuid) throws Exception {
        validateServiceName(serviceName);
        DatabaseHelper databaseHelper =
                DatabaseHelperFactory.createDatabaseHelper();
        return databaseHelper.getStorageDatabaseName(serviceName, envGuid);
    }

    /**
     * Merges one task result into the aggregate; a failed service or a failed get both set FAIL,
     * and the last failure's message wins.
     */
    private void getServiceImportStatus(BulkImportStatus bulkImportResponse,
            Future<ServiceImportStatus> status) {
        try {
            ServiceImportStatus serviceImportStatus = status.get();
            bulkImportResponse.addServiceStatus(serviceImportStatus);

            // The message is the same whether one or all services failed; per-service details stay
            // in the added ServiceImportStatus entries.
            if ("FAIL".equals(serviceImportStatus.getStatus())) {
                bulkImportResponse.setStatus("FAIL");
                bulkImportResponse
                        .setMessage(
                                "Failed to import one or more service(s) data");
            }
        } catch (InterruptedException | ExecutionException e) {
            LOGGER.E().errorLog(Logger.T,
                    "Exception occurred while processing BulkImport", e);
            bulkImportResponse.setStatus("FAIL");
            bulkImportResponse.setMessage(
                    "Exception occurred while processing BulkImport "
                            + e.getMessage());
        }
    }

    private ServiceImportStatus processFile(File filename, String format,
            String envGuid) {

        LOGGER.I().infoLog(Logger.T, "Start processing {}", filename);
        String schemaName = null;

        ServiceImportStatus serviceDataImportStatus =
                new ServiceImportStatus();
        // For example, orders.zip gives the service name orders, which then picks the schema.
        String serviceName = FilenameUtils.getBaseName(filename.getName());

        serviceDataImportStatus.setServiceName(serviceName);
        try {
            // If name validation fails here, schemaName stays null and the error log shows null.
            schemaName = getSchemaName(serviceName, envGuid);
            StorageDataImporter storageDataImporter =
                    new StorageDataImporter();
            try (InputStream inputStream = new FileInputStream(filename)) {
                storageDataImporter.importData(inputStream,
                        schemaName, format);
            }
            serviceDataImportStatus.setStatus("SUCCESS");
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T,
                    "Error while importing data to schema : {}",
                    schemaName);
            LOGGER.E().errorLog(Logger.T, "{}", e);
            serviceDataImportStatus.setStatus("FAIL");
            serviceDataImportStatus.setMessage(e.getMessage());
        }
        return serviceDataImportStatus;
    }

    /**
     * Requires a letter followed by 3 to 29 letters, digits, hyphens or underscores, so 4 to 30
     * characters in total: ab_1 passes, abc and 1abc throw.
     */
    private void validateServiceName(String serviceName) throws Exception {
        Pattern p = Pattern.compile("[a-zA-Z]{1}[a-zA-Z0-9\\-\\_]{3,29}");
        Matcher m = p.matcher(serviceName);
        if (!m.matches()) {
            LOGGER.E().errorLog(Logger.T, "Invalid Service name {}",
                    serviceName);
            throw new Exception("Invalid Service name " + serviceName);
        }
    }
}
