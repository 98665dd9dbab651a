/*
 * Drives the EAS publish lifecycle. startPublish gets a process record only when no deploy is
 * running for the given guid, checks the tenant storage limit and answers 202 with the process
 * guid, and markEasPublishDone later moves that process to deployed.
 * validateEASParamtersAndPrepareServiceResponse checks that the mounted path exists and then
 * returns the configured EAS service discovery value. Responses are Gson-built JSON strings, and
 * failures are turned into error bodies by PublishHelper.sendErrorResponse.
 */
package com.wellato.console.admin.handler;

import com.google.gson.JsonObject;
import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.properties.EasProperties;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.fsa.util.FSAUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterUtil;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.vfs2.FileSystemException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("easAppPublishHandler")
public class EasAppPublishHandler {

    private static final Logger LOGGER = Logger.getLogger(EasAppPublishHandler.class);
    private static final String PROCESS_GUID = "process_guid";
    private static final String EAS_SERVICES = "eas_services";

    @Autowired
    private PublishValidationService publishValidationService;

    @Autowired
    private ProcessInfoService processInfoService;

    /**
     * Both checks run before the 202 status is set. A PublishValidationException from either one
     * is answered through sendErrorResponse with the "Invalid data" label, and any other exception
     * gets the internal-error response. The subclass catch must stay ahead of the Exception catch.
     */
    public String startPublish(HttpServletRequest request, HttpServletResponse response, String envid, String easguid) {
	try {
	    ProcessInfo processInfo = publishValidationService.getProcessInfoIfProcessIsNotRunningForDeploy(
		    DeployResponseBean.DeployStatus.deploying.name(), easguid);
	    String processGuid = processInfo.getProcessGuid();
	    TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
	    publishValidationService.validateStorageLimit(tenantBean);
	    String responseData = prepareServiceResponse(PROCESS_GUID, processGuid);
	    // The 202 body holds only {"process_guid":"..."}, and the caller later reports completion
	    // through markEasPublishDone using that guid.
	    response.setStatus(HttpServletResponse.SC_ACCEPTED);
	    LOGGER.D().debugLog(Logger.T, "Accepted the request and returning the guid." + processGuid);
	    return responseData;
	} catch (PublishValidationException e) {
	    LOGGER.E().errorLog(Logger.T, "Publish Validation failed. More details :", e);
	    return PublishHelper.sendErrorResponse(response, e, "Invalid data");
	} catch (Exception ex) {
	    LOGGER.E().errorLog(Logger.T,
		    "Internal server error occurred while publishing application. More Details:  ", ex);
	    return PublishHelper.sendErrorResponse(response, ex, "Internal error",
		    "Internal server error occurred while publishing application");
	}
    }

    /**
     * Looks up the process by guid. A missing record gives 404 with
     * {"status":"error","message":"Process with guid X not found"}. A found one is set to
     * deployed, with the extra true flag passed through to ProcessInfoService, and is answered 200
     * with {"status":"deployed"}.
     */
    public String markEasPublishDone(HttpServletRequest request, HttpServletResponse response, String envid,
	    String processguid) {
	JsonObject respJson = new JsonObject();
	ProcessInfo existingProcess = processInfoService.getByProcessGuid(processguid);
	if (null != existingProcess) {
	    try {
		LOGGER.D().debugLog(Logger.T, "START: INITIALIZE EAS PUBLISH DONE");
		processInfoService.updateProcessInfoStatus(existingProcess.getProcessGuid(),
			DeployResponseBean.DeployStatus.deployed.name(), true);
		LOGGER.D().debugLog(Logger.T, "END: EAS PUBLISH DONE");
		respJson.addProperty("status", DeployResponseBean.DeployStatus.deployed.name());
		response.setStatus(HttpServletResponse.SC_OK);
	    } catch (Exception ex) {
		LOGGER.E().errorLog(Logger.T, "Failed to undeploy eas app with request guid: " + processguid, ex);
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// The 500 status is set just before this call, and sendErrorResponse builds the returned
		// body, so respJson is not used on this path.
		return PublishHelper.sendErrorResponse(response, ex, "Internal error",
			"Internal server error occurred while publishing application");
	    }
	} else {
	    respJson.addProperty("status", "error");
	    respJson.addProperty("message", "Process with guid " + processguid + " not found");
	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	return respJson.toString();
    }

    /**
     * Builds a one-property JSON object, so ("process_guid", "abc") gives {"process_guid":"abc"}.
     */
    public String prepareServiceResponse(String key, String value) {
	JsonObject respJson = new JsonObject();
	respJson.addProperty(key, value);
	return respJson.toString();
    }

    public String validateEASParamtersAndPrepareServiceResponse(HttpServletRequest request,
	    HttpServletResponse response, String envid) {
	try {
	    validateEASParameters();
	    // The discovery value under "eas_services" is returned only after the mount path check
	    // passes.
	    return prepareServiceResponse(EAS_SERVICES, (String) EasProperties.EAS_SERVICES_DISCOVERY.getFromConfig());
	} catch (PublishValidationException e) {
	    LOGGER.E().errorLog(Logger.T, "EAS publish Validation failed. More details :", e);
	    return PublishHelper.sendErrorResponse(response, e, "Resources validation failed");
	}
    }

    /**
     * Fails with EAS_MOUNT_PATH_NOT_FOUND (412) when the computed mount path does not exist. It
     * fails with VALIDATION_INTERNAL_ERROR (400) when the file-system check itself throws
     * FileSystemException.
     */
    private void validateEASParameters() throws PublishValidationException {

	String mountPath = DataAdapterUtil.computeMountedPath();

	try {
	    if (!FSAUtils.checkIfPathExists(mountPath)) {
		LOGGER.E().errorLog(Logger.T, "Directory configured: {}, does not exist in the backend", mountPath);
		// The surrounding try does not catch this throw, because it handles only
		// FileSystemException.
		throw new PublishValidationException(AdminError.EAS_MOUNT_PATH_NOT_FOUND);
	    }
	} catch (FileSystemException e) {
	    LOGGER.E().errorLog(Logger.T, "Exception occured while validating the directory: {}", mountPath);
	    throw new PublishValidationException(AdminError.VALIDATION_INTERNAL_ERROR, e);
	}
    }

}
