/*
 * Publishes, deletes and lists single-page web apps for a tenant, and replaces individual files
 * inside a published one. Publishing checks the environment id for malicious text, validates the
 * environment, rejects a missing or empty upload, stores the zip under the tenant's published-apps
 * directory and passes the opened archive to BasicDeploymentHandler with the caller's ProcessInfo.
 * That ProcessInfo's guid is returned as app_guid. Deletion moves the request's process record
 * through pending_removal, undeploying and removed while the web app rows are deleted by the
 * target process id. Uploaded file names go through resolveInDirectory so writes stay inside the
 * tenant directory.
 */
package com.wellato.console.admin.handler;

import static com.wellato.mobilefabric.fendenor.Logger.T;

import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.WebApp;
import com.wellato.console.admin.domain.WebAppContent;
import com.wellato.console.admin.domain.WebAppDetail;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.admin.service.WebAppContentService;
import com.wellato.console.admin.service.WebAppService;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Publish Web applications
 *
 */
@Component("webAppPublishHandler")
public class WebAppPublishHandler {

    private static final Logger LOGGER          = Logger.getLogger(WebAppPublishHandler.class);

    @Autowired
    private WebAppService             webAppService;

    @Autowired
    private PublishValidationService  publishValidationService;

    /**
     * Performs the actual deployment of the stored zip once extractWebAppZipAndPublish has written
     * and opened it.
     */
    @Autowired
    private BasicDeploymentHandler    basicDeploymentHandler;

    @Autowired
    private ProcessInfoService        processInfoService;
    
    @Autowired
    private WebAppContentService webAppContentService;

    /**
     * Steps run in a fixed order, so input, environment and zip checks finish before anything is
     * written to disk. The returned JSON carries the guid of the ProcessInfo the caller supplied
     * rather than a newly created one.
     */
    public String publishWebApp(TenantBean<AppCache> tenantBean, MultipartFile webappZip, MultipartFile customlib,
            String envid, ProcessInfo processInfo) throws Exception {

        // An invalid envid returns an error JSON body instead of throwing.
        if (!InputValidator.isInputValid(envid)) {
            return PublishHelper.prepareErrorJson("Request contains malicious text. Please provide valid input", null, null, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }

        /* Validate Environments */
        publishValidationService.validateEnvironment(envid, tenantBean);

        validateWebAppZip(webappZip);

        extractWebAppZipAndPublish(webappZip, tenantBean.getTenantIdentifier(), processInfo);

        return
                PublishHelper.prepareSuccessJson("app_guid", processInfo.getProcessGuid());
    }

    /**
     * Two guids are involved: webAppGuid names the process whose web app is removed, while
     * processInfo is the request's own record whose status is tracked. Its status is set to
     * pending_removal first. If the target process is missing or already removed, the private
     * overload does nothing and the status stays pending_removal.
     */
    public String deleteWebApp(TenantBean<AppCache> tenantBean, String webAppGuid, String envid, ProcessInfo processInfo) throws Exception {

        if (!InputValidator.isInputValid(envid, webAppGuid)) {
            return PublishHelper.prepareErrorJson("Request contains malicious text. Please provide valid input", null, null, HttpURLConnection.HTTP_INTERNAL_ERROR);
        }

        /* Validate Environments */
        publishValidationService.validateEnvironment(envid, tenantBean);
        processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(), DeployStatus.pending_removal.name());
        deleteWebApp(webAppGuid, processInfo);
        LOGGER.I().infoLog(T, "Deleted webApp artifacts from DB");

        return
                PublishHelper.prepareSuccessJson("app_guid", processInfo.getProcessGuid());
    }

    /**
     * Fetch details of all web apps, or of the web app with the given guid
     * @return JsonString
     * @throws Exception
     */
    public String fetchWebAppDetails(String guid, TenantBean<AppCache> tenantBean, HttpServletResponse response) throws Exception {

        List<WebAppDetail> webAppDetails = new ArrayList<>();
        HashMap<String, List<WebAppDetail>> webAppDetailmap = new HashMap<>();

        // A blank guid lists every web app; otherwise the guid is looked up as a process guid.
        // Example: guid abc with no process gives a 404 status and an error JSON, while a process
        // with no web app yields an empty applications list with the default status.
        if (StringUtils.isBlank(guid)) {
            final List<WebApp> webAppList = webAppService.getAllWebApps();
            webAppList.forEach(webApp -> webAppDetails.add(new WebAppDetail(webApp, tenantBean)));
        } else {
            ProcessInfo processInfo = processInfoService.getByProcessGuid(guid);
            if (processInfo == null) {
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return PublishHelper.prepareErrorJson("Application with guid " + guid + " does not exist.", "Application not found", null, HttpServletResponse.SC_NOT_FOUND);
            }
            WebApp webApp = webAppService.getWebAppByProcessId(processInfo.getId());
            if (webApp != null) {
                webAppDetails.add(new WebAppDetail(webApp, tenantBean));
            }
        }
        // The list is wrapped under the key applications, so the result has the same shape whether
        // zero, one or many apps are found.
        webAppDetailmap.put("applications", webAppDetails);
        return PublishHelper.getJsonFromServices(webAppDetailmap);
    }
    
    /**
     *To publish sub resources in published SPA application
     */
    public String publishWebAppResource(String resourcePath, MultipartFile multiPartRescourceFile, String envid,
            String appGuid, TenantBean<AppCache> tenantBean) throws PublishValidationException {

        // We are using WebappName as the key to identify the Spa application which is
        // published
        WebApp webApp = webAppService.getWebAppByName(appGuid);

        // A missing app and an empty resource path both raise SPA_WEB_RESOURCE_NOT_FOUND with
        // appGuid as detail.
        if (webApp == null || StringUtils.isEmpty(resourcePath)) {
            throw new PublishValidationException(AdminError.SPA_WEB_RESOURCE_NOT_FOUND, appGuid);
        }
        try {
            // get the resource path and appId to query the sub resource the user wants to
            // update the content for
            WebAppContent webAppContent = webAppContentService
                    .findWebAppContentByresourcePathAndAppId(webApp.getWebAppId(), resourcePath);

            if (webAppContent == null) {
                throw new PublishValidationException(AdminError.SPA_SUB_RESOURCE_NOT_FOUND);
            }
            // create the temp directory and store the multi part uploaded file in it
            // as file
            String tempDir = FileUtils.getTenantPublishedAppsDirPath(tenantBean.getTenantIdentifier());
            LOGGER.I().infoLog(T, "temp dir : " + tempDir);
            MiddlewareIOUtils.makeDirIfNotExist(tempDir);
            // The upload's original file name is resolved inside the tenant directory. A name such
            // as ../x escapes it and raises IOException, which the catch below turns into
            // VALIDATION_ERROR_PARSING_INPUT.
            File file = resolveInDirectory(tempDir, multiPartRescourceFile.getOriginalFilename());
            multiPartRescourceFile.transferTo(file);

            // update the stored content of the sub resource
            webAppContentService.updateWebappContent(webAppContent, file);
        } catch (IOException e) {
            LOGGER.E().errorLog(T, "Failed to update or create the sub resource ", e);
            throw new PublishValidationException(AdminError.VALIDATION_ERROR_PARSING_INPUT);

        }

        return "";
    }

    /**
     * Store the webapp zip and hand it over for publishing
     * @param webAppZip
     * @param tenantId
     * @throws PublishValidationException
     */
    private void extractWebAppZipAndPublish(MultipartFile webAppZip, String tenantId,
    		ProcessInfo processInfo) throws PublishValidationException {

        // This is the same tenant directory used for resource uploads, and it is created if absent
        // before the upload is written.
        String tempDir = FileUtils.getTenantPublishedAppsDirPath(tenantId);

        LOGGER.I().infoLog(T, "temp dir : " + tempDir);

        MiddlewareIOUtils.makeDirIfNotExist(tempDir);

        ZipFile zipFile;
        // Any failure while resolving the name, writing the file or opening it as a zip becomes a
        // PublishValidationException with VALIDATION_EXCEPTION_CONVERTING_MULTIPART. This covers a
        // rejected file name and an upload that is not a zip archive.
        try {
            File file = resolveInDirectory(tempDir, webAppZip.getOriginalFilename());
            webAppZip.transferTo(file);
            zipFile = new ZipFile(file);
            LOGGER.D().debugLog(T, "Stored webapp zip at location: {}", zipFile.getName());

        } catch (Exception e) {
            throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
        }

        // This call sits outside the try, so exceptions from the deployment step propagate
        // unchanged. The ZipFile is passed on still open, together with the directory it was
        // stored in.
        basicDeploymentHandler.processZipAndPublish(processInfo, zipFile, tempDir);
    }

    /**
     * Resolve a file name against a directory, requiring the result to stay inside that directory
     */
    private static File resolveInDirectory(String dir, String fileName) throws IOException {
        // Both paths are normalized so that .. segments are removed before comparison.
        // Path.startsWith compares whole components, so /data/t10 is not inside /data/t1. Example:
        // dir /data/t1 and name ../t2/a.zip give /data/t2/a.zip, which is rejected. A name of .
        // normalizes to the base itself and is also rejected, since it names the directory rather
        // than a file.
        Path base = Paths.get(dir).toAbsolutePath().normalize();
        Path target = base.resolve(fileName).normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return target.toFile();
    }

    /**
     * Validate web app zip file
     * @param webappZip
     * @throws PublishValidationException
     */
    private void validateWebAppZip(MultipartFile webappZip) throws PublishValidationException {
        LOGGER.D().debugLog(T, "START: validating webapp file");
        // A null part and a zero-byte upload are treated alike.
        if (webappZip == null || webappZip.isEmpty()) {
            throw new PublishValidationException(AdminError.VALIDATION_WEBAPP_IS_EMPTY);
        }
        LOGGER.D().debugLog(T, "END: validating webapp file");
    }

    /**
     * Delete webapp from database
     * @param webAppGuid
     * @param processInfo
     */
    private void deleteWebApp(String webAppGuid, ProcessInfo processInfo) {
        ProcessInfo existingProcess = processInfoService.getByProcessGuid(webAppGuid);
        // Only a process that is found and not yet marked removed is deleted, so repeating a
        // delete request changes nothing.
        if (existingProcess != null &&
                !DeployStatus.removed.name().equals(existingProcess.getProcessStatus())) {
            String processGuid = processInfo.getProcessGuid();
            // Status moves to undeploying before rows are deleted and to removed only afterwards.
            // If deletion throws, the status is left at undeploying and the exception is rethrown.
            // The rethrow needs no throws clause because only unchecked exceptions can arise in
            // the try.
            try {
                processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.undeploying.name());
                LOGGER.D().debugLog(T, "START: deleting webapp with guid: {}", processGuid);
                webAppService.deleteByProcessId(existingProcess.getId());
                LOGGER.D().debugLog(T, "END: deleting webapp with guid: {}", processGuid);
                processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.removed.name(), true);
            }catch (Exception e){
                LOGGER.E().errorLog(T, "Failed to delete webapp from database for request guid: {}", processGuid);
                LOGGER.E().errorLog(T, "{}", e);
                throw e;
            }
        }
    }
}
