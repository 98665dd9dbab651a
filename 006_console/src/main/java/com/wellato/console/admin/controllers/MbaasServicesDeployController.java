/*
 * Serves the admin REST endpoints under /v1/environments/{envid} for publishing services, deleting
 * them, reading published services and applications, listing server jars, reporting deploy status
 * and taking or releasing a publish lock. The publish and delete handlers share one sequence:
 * obtain a ProcessInfo from PublishValidationService, resolve the tenant from the request,
 * validate the environment, do the work, then answer 202 with the process guid under
 * "services_guid". On any exception they mark that process failed through ProcessInfoService and
 * return the error body built by PublishHelper. The read endpoints mostly pass their path values,
 * with null for the parts the URL omits, to PublishValidationService.
 */
package com.wellato.console.admin.controllers;

import static com.wellato.mobilefabric.fendenor.Logger.T;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.service.JarInfoService;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.PublishLockService;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.admin.threads.impl.BasicDeploymentInvoker;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.timer.TimerActions;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.List;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping(value = "/v1")
public class MbaasServicesDeployController {
	private static final Logger LOGGER = Logger.getLogger(MbaasServicesDeployController.class);

	/**
	 * Injected collaborators; apart from these and the logger the controller keeps no fields, so
	 * all per-request state lives in local variables.
	 */
	@Autowired private PublishValidationService publishValidationService;
	@Autowired private PublishHandler publishHandler;
	@Autowired private ProcessInfoService processInfoService;
	@Autowired private BasicDeploymentInvoker basicDeploymentInvoker;
	@Autowired private PublishLockService publishLockService;
	@Autowired private JarInfoService jarInfoService;

	/**
	 * Every multipart part and the json parameter are optional to Spring, but the json text is
	 * parsed below without a null check, so a missing or malformed value throws into the generic
	 * catch.
	 */
	@RequestMapping(value = "/environments/{envid}/services", method = RequestMethod.POST,headers = ("content-type=text/xml,text/plain,application/xml,application/json"
			+ ",multipart/*"))
	@ResponseBody
	public String deployServiceCustomJars(HttpServletResponse response, HttpServletRequest request, 
			@RequestParam(value = "serviceconfig", required = false) MultipartFile serviceDef,
			@RequestParam(value = "customlib", required = false) MultipartFile customJars,
			@RequestParam(value = "clientassets", required = false) MultipartFile clientAssets, 
			@RequestParam(value = "workflowconfig", required = false) MultipartFile workflowDef,
			@RequestParam(value = "json", required = false) String requestJson,
			@PathVariable("envid") String envid) {

		LOGGER.I().infoLog(T,"inside services publish");

		LOGGER.I().infoLog(T,"temp dir : {}", FileUtils.getPublishedAppsDirPath());
		
		// Declared before the try so both catch blocks can mark the process failed; processGuid is
		// still null if the failure comes before the ProcessInfo is obtained.
		List<AppVersion> appVersionsList = null;
		ProcessInfo processInfo = null;
		String processGuid= null;
		try {
			// A rejected envid redirects to the error page and returns null, so no body is written
			// and no process status is touched.
			if(!InputValidator.isInputValid(envid)){
				response.sendRedirect(request.getContextPath()+"/xsserror.jsp");
				return null;
			}
			
			// Parsed only to test for the "deletedServices" key; the validation services are given
			// the raw string.
			JSONObject reqObj = new JSONObject(requestJson);
			LOGGER.D().debugLog(T,"Inside deployServiceCustomJars()");
			// The process starts in validation_inprogress, and its guid is what the success
			// response returns.
			processInfo = publishValidationService.getProcessInfoIfProcessIsNotRunningForDeploy(DeployStatus.validation_inprogress.name());
			processGuid = processInfo.getProcessGuid();
			// The same tenant bean feeds the storage check, environment check, request validation
			// and the publish step.
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			
			/*VALIDATIONS*/
			publishValidationService.validateStorageLimit(tenantBean);
			
			publishValidationService.validateEnvironment(envid, tenantBean);
			
			// Deletions listed under "deletedServices" are read here but run only after the new
			// service definitions and uploads are validated. The status moves to removing_data
			// while they run.
			if(reqObj.has("deletedServices")) {
				// Both this read and the deletion below depend on the same key, so appVersionsList
				// is non-null exactly when the deletion runs.
				appVersionsList = publishValidationService.getAppVersionListByValidatingRequestJson(requestJson,"deletedServices");
			}
						
			// Validates the service, custom jar and workflow uploads together with the json; the
			// client assets part is not included and is handled on its own next.
			PublishDataObject publishDataObject= publishValidationService.getAppInfoListByValidatingRequest(serviceDef, customJars,
					workflowDef, requestJson,envid,processInfo,tenantBean);

			//copy and save on disk
			ZipFile clientAssetsZipFile = PublishHelper.convertMultipartFileToZipFile(clientAssets, 
					FileUtils.getPublishedAppsDirPath());

			if(reqObj.has("deletedServices")) {
				LOGGER.D().debugLog(T,"unpublishing services from database");
				processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.removing_data.name());
				// Passes false as the last argument, where the DELETE endpoint passes true for the
				// same call.
				publishHandler.deleteServiceFromDb(processInfo,response, appVersionsList, false);
				LOGGER.D().debugLog(T,"unpublished services from database");
			}
			
			
			/* BASIC PUBLISH */
			basicDeploymentInvoker.findAppDiffAndSaveAppInfoAndExecFlywayScriptsAndSaveClientAssetsAsyncAndSaveWorkflows(processInfo,publishDataObject,
					tenantBean, clientAssetsZipFile,requestJson);
			
		} 
		catch (PublishValidationException e) {
			// Validation failures get the "Invalid data" message; both catches set deploy_failed
			// with the extra true flag before answering.
			LOGGER.E().errorLog(T, "Publish Validation failed. More details ", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deploy_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, e,"Invalid data");
		}
		catch (Exception e) {
			LOGGER.E().errorLog(T, "Exception occurred. More details ", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deploy_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, e, "Error occurred while validating the data ");

		}
		// Reached only when every step above returned normally; error paths leave the status to
		// sendErrorResponse.
		response.setStatus(HttpServletResponse.SC_ACCEPTED);

		return PublishHelper.prepareSuccessJson("services_guid",processGuid);
	}

	
	/**
	 * Always refuses: none of the parameters are read, and the answer is a 406 with the
	 * APPLICATION_WAR_PUBLISH_NOT_SUPPORTED error.
	 */
	@RequestMapping(value = "/environments/{envid}/applications", method = RequestMethod.POST)
	@ResponseBody
	public String deployApplication(HttpServletResponse response, HttpServletRequest request, 
			@RequestParam(value = "war", required = false) MultipartFile warFile,
			@RequestParam(value = "appconfig", required = false) MultipartFile appConfig,
			@RequestParam(value = "customlib", required = false) MultipartFile customJars,
			@RequestParam(value = "json",required = false) String requestJson,@PathVariable("envid") String envid) throws Exception {
		response.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
		LOGGER.D().debugLog(T, "Request initiated for the WAR deployement.");
		return PublishHelper.sendErrorResponse(response, new PublishValidationException(AdminError.APPLICATION_WAR_PUBLISH_NOT_SUPPORTED),
				"War publish is not supported.");
	}


	/**
	 * Checks both path values with the input validator before resolving the tenant, so a rejected
	 * guid or envid redirects without touching the environment check.
	 */
	@RequestMapping(value = "/environments/{envid}/applications/{guid}/status", method = RequestMethod.GET)
	@ResponseBody
	public String getdeployMentStatus(HttpServletRequest request, HttpServletResponse response,
			@PathVariable(value = "guid") String guid,@PathVariable("envid") String envid) {
		try {
			if(!InputValidator.isInputValid(guid)){
				response.sendRedirect(request.getContextPath()+"/xsserror.jsp");
				return null;
			}

			if(!InputValidator.isInputValid(envid)){
				response.sendRedirect(request.getContextPath()+"/xsserror.jsp");
				return null;
			}

			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			LOGGER.I().infoLog(T, "inside getdeployMentStatus for app guid: {}", guid);
			publishValidationService.validateEnvironment(envid, tenantBean);
			// The config value is cast and unboxed, so a missing or non-Boolean setting throws and
			// is answered by the generic catch.
			boolean isNotificationModeEnabled = (boolean) TimerProperties.IS_TIMER_NOTIFICATION_MODE.getFromConfig();

			// The handler builds the whole status body; this method only adds validation and the
			// notification-mode flag.
			return publishHandler.getDeploymentStatus(request, response, guid, isNotificationModeEnabled);
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(T, "Publish Validation failed. More details :", e);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception e) {
			// The guid and the exception are logged on separate lines, and both catch paths answer
			// with the same "Invalid data" message.
			LOGGER.E().errorLog(T, "App deployment status is failed for the request guid: {}", guid);
			LOGGER.E().errorLog(T, "{}", e);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		}
	}

	@RequestMapping(value = "/environments/{envid}/services/{serviceid}", method = RequestMethod.GET)
	@ResponseBody
	public String getSerivces(HttpServletRequest request, HttpServletResponse response, @PathVariable(value = "serviceid") String serviceId,
	                          @PathVariable("envid") String envid) {
		// A null version asks the service for the service without an API version filter, unlike
		// the endpoint below that passes one from the path.
		String appVersion = null;
		return publishValidationService.getServicesByValidatingRequest(request, response, serviceId, appVersion, envid);
	}

	@RequestMapping(value = "/environments/{envid}/services/{serviceid}/{apiversion}", method = RequestMethod.GET)
	@ResponseBody
	public String getSerivcesByAPIVersion(HttpServletRequest request, HttpServletResponse response,
										  @PathVariable(value = "serviceid") String serviceId,
										  @PathVariable(value = "apiversion") String apiVersion, @PathVariable("envid") String envid) {
		return publishValidationService.getServicesByValidatingRequest(request, response, serviceId, apiVersion, envid);
	}

	@RequestMapping(value = "/environments/{environementId}/services", method = RequestMethod.GET)
	@ResponseBody
	public String getAllSerivces(HttpServletRequest request, HttpServletResponse response,
			@PathVariable(value = "environementId") String envid) {
		String serviceId = null;
		String appVersion = null;
		// Both filters are null, so the service is asked for the environment's services without a
		// service id or version.
		return publishValidationService.getServicesByValidatingRequest(request, response, serviceId, appVersion, envid);
	}


	@RequestMapping(value = "/environments/{envid}/applications/{appguid}", method = RequestMethod.GET)
	@ResponseBody
	public String getApplication(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("appguid") String appguid, @PathVariable("envid") String envid) {

		// No validation here; checks on appguid and envid are left to the service.
		return publishValidationService.getApplicationByvalidatingRequest(request, response, appguid, envid);
	}

	@RequestMapping(value = "/environments/{envid}/serverjarsinfo", method = RequestMethod.GET)
	@ResponseBody
	public String getAllJarsInfo(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("envid")String envid) {
		// On success the body is {"result": [jar names]}; on failure the exception's own message
		// becomes the error text.
		JSONObject responseJson = new JSONObject();
		try {
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			publishValidationService.validateEnvironment(envid, tenantBean);
			List<String> jarNamesList = jarInfoService.getAllUniqueJarNames();
			LOGGER.D().debugLog(T, "List of jars obtained for envId = {} is : {}", envid, jarNamesList);
			responseJson.put("result", jarNamesList);
			return responseJson.toString();
		} catch (Exception e) {
			LOGGER.E().errorLog(T, "Exception occurred while getting all jars info for envId: {} ",
					envid);
			LOGGER.E().errorLog(T, "{}", e);
			return PublishHelper.sendErrorResponse(response, e, e.getMessage());
		}
	}

	/**
	 * Runs synchronously to the end, including the wait for nodes, before answering 202; the
	 * payload must list the services under the "services" key.
	 */
	@RequestMapping(value = "/environments/{envid}/services", method = RequestMethod.DELETE)
	@ResponseBody
	public String deleteSerivces(HttpServletRequest request, HttpServletResponse response,
			@RequestBody String payload,@PathVariable("envid") String envid) {
		List<AppVersion> appVersionsList = null;
		ProcessInfo processInfo = null;
		String processGuid = null;
		try {
			if(!InputValidator.isInputValid(envid)){
				response.sendRedirect(request.getContextPath()+"/xsserror.jsp");
				return null;
			}
			// Uses the undeploy variant of the process check, starting the process in
			// validation_inprogress like the publish endpoint.
			processInfo = publishValidationService.getProcessInfoIfProcessIsNotRunnigForUnDeploy(DeployStatus.validation_inprogress.name());
			processGuid = processInfo.getProcessGuid();
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			publishValidationService.validateEnvironment(envid, tenantBean);

			appVersionsList = publishValidationService.getAppVersionListByValidatingRequestJson(payload, "services");
			// The order matters: status becomes removing_data first, workflows of the listed
			// services are marked for removal, the rows are deleted, and only then does the wait
			// for nodes start.
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.removing_data.name());
			publishHandler.markWorkflowsForRemoval(processInfo, appVersionsList);
			publishHandler.deleteServiceFromDb(processInfo, response, appVersionsList, true);
			// Waits with the SERVICES_DELETE action and the removed status as the target for this
			// process.
			basicDeploymentInvoker.waitForNodesToLoad(tenantBean, processInfo, TimerActions.SERVICES_DELETE, DeployResponseBean.DeployStatus.removed);
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(T, "Publish Validation failed. More details ", e);
			// Delete failures set remove_failed rather than deploy_failed, so status readers can
			// tell the two operations apart.
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.remove_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, e, "Invalid json request");
		} catch (Exception e) {
			LOGGER.E().errorLog(T, "Error while deleting the application. More details: ", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.remove_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, e, "Error while validating the input");
		}
		response.setStatus(HttpServletResponse.SC_ACCEPTED);
		return PublishHelper.prepareSuccessJson("services_guid",processGuid);
	}

	@RequestMapping(value = "/environments/{environementId}/applications", method = RequestMethod.GET)
	@ResponseBody
	public String getApplication(HttpServletRequest request, HttpServletResponse response,
			@PathVariable(value = "environementId") String envid) {

		String appguid = null;
		// A null guid asks the service for all applications of the environment, as the overload
		// above passes a concrete one.
		return publishValidationService.getApplicationByvalidatingRequest(request, response, appguid, envid);
	}

	@RequestMapping(value = "/environments/{envid}/publishable", method = RequestMethod.GET)
	@ResponseBody
	public String canPublishableToServer(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("envid") String envid) {
		LOGGER.I().infoLog(T, "inside canPublishableToServer");
		try {
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			publishValidationService.validateEnvironment(envid, tenantBean);
			// The returned ProcessInfo goes to the handler unchanged, which decides the
			// publishable answer from it.
			ProcessInfo processInfo=processInfoService.isProcessRunning();
			return publishHandler.getPublishStatus(processInfo, request, false);
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(T, "Invalid data", e);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception e) {
			LOGGER.E().errorLog(T, "Exception occurred", e);
			return PublishHelper.sendErrorResponse(response, e, "Internal error");
		}
	}
	
	@RequestMapping(value = "/environments/{envid}/acquirePublishLock" , method = RequestMethod.GET)
	@ResponseBody
	public String acquirePublishLock(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("envid") String envid) {
		LOGGER.I().infoLog(T, "Server received a new request to acquire publish lock");
		try {
			// The lock service writes its own answer; this method only turns an exception into a
			// 423 with an error JSON.
			return publishLockService.acquirePublishLock(request, response, envid);
		} 
		catch(Exception exception) {
			LOGGER.E().errorLog(T, "Failure in acquiring publish lock. Exception: ", exception);
			response.setStatus(HttpStatus.LOCKED.value());
			return PublishHelper.prepareErrorJson("Exception while obtaining publish lock", null, null,
					HttpStatus.LOCKED.value());
		}
	}
	
	/**
	 * This has no response body of its own. Failures are logged and answered with an error
	 * status, and the response holds whatever the service wrote before throwing.
	 */
	@RequestMapping(value = "/environments/{envid}/releasePublishLock/{lockid}", method = RequestMethod.POST)
	public void releasePublishLock(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("envid") String envid, @PathVariable("lockid") String lockid) {
		LOGGER.I().infoLog(T, "Server recieved request to unlock publish lock.");
		try {
			publishLockService.releasePublishLock(request, response, envid, lockid);
		} 
		catch(Exception exception) {
			LOGGER.E().errorLog(T, "Failure in releasing publish lock. Exception: ", exception);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
