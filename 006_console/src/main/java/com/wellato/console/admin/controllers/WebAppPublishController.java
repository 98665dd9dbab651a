package com.wellato.console.admin.controllers;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.handler.WebAppPublishHandler;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 *	This class holds the mappings for publishing, re-publishing, 
 *	unpublishing, deployment status and other related apis of webapp.
 *
 */

@Controller
@RequestMapping(value = { "/v2" })
public class WebAppPublishController {

	private static final Logger LOGGER = Logger.getLogger(WebAppPublishController.class);

	@Autowired
	private WebAppPublishHandler webAppPublishHandler;

	@Autowired
	private ProcessInfoService processInfoService;

	@Autowired
	private PublishValidationService publishValidationService;

	@Autowired
	private PublishHandler publishHandler;

	/**
	 * This method is used to handle Web App Publish.
	 * @param response				HttpServletResponse
	 * @param request				HttpServletRequest
	 * @param webappZip				Uploaded zip file of webapp
	 * @param customJars			Uploaded custom jar file
	 * @param envid					Environment Id
	 * @return						processId as the response 
	 */
	@RequestMapping(value = { "/environments/{envid}/applications" }, method = RequestMethod.POST)
	@ResponseBody
	public String publishWebApp(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(required = false, value = "webappZip") MultipartFile webappZip,
			@RequestParam(required = false, value = "customlib") MultipartFile customJars, @PathVariable("envid") String envid) {
		LOGGER.D().debugLog(LOGGER.T, "Inside webApp publish.");
		// Publish and republish share one private path, and a null guid marks a first publish.
		return publishWebApp(response, request, webappZip, customJars, envid, null);
	}

	/**
	 * This method is used to handle Web App Re-Publish.
	 * @param response				HttpServletResponse
	 * @param request				HttpServletRequest
	 * @param webappZip				Uploaded zip file of webapp
	 * @param customJars			Uploaded custom jar file
	 * @param webAppGuid			Web app Guid
	 * @param envid					Environment Id
	 * @return						processId as the response 
	 */
	@RequestMapping(value = { "/environments/{envid}/applications/{webappguid}" }, method = RequestMethod.POST)
	@ResponseBody
	public String republishWebApp(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(required = false, value = "webappZip") MultipartFile webappZip,
			@RequestParam(required = false, value = "customlib") MultipartFile customJars, @PathVariable("webappguid") String webAppGuid,
			@PathVariable("envid") String envid) {
		LOGGER.D().debugLog(LOGGER.T, "Inside webApp republish for guid: {}", webAppGuid);
		return publishWebApp(response, request, webappZip, customJars, envid, webAppGuid);
	}

	/**
	 * This method is used to handle un-publishing of a Web App
	 * @param request				HttpServletRequest
	 * @param response				HttpServletResponse
	 * @param webAppGuid			Web app Guid
	 * @param envid					Environment Id
	 * @return						response data of the delete operation
	 */
	@RequestMapping(value = { "/environments/{envid}/applications/{webappguid}" }, method = RequestMethod.DELETE)
	@ResponseBody
	public String unpublishWebApp(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("webappguid") String webAppGuid, @PathVariable("envid") String envid) {
		LOGGER.D().debugLog(LOGGER.T, "Inside webApp delete");
		String processGuid = null;
		try {
			// processGuid is captured right after this call so that both catch blocks can mark
			// this process as remove_failed. If this call itself throws, processGuid is still null
			// when the status update runs.
			ProcessInfo processInfo = publishValidationService.getProcessInfoIfProcessIsNotRunningForUnDeploy(
					DeployResponseBean.DeployStatus.validation_inprogress.name(), webAppGuid);
			processGuid = processInfo.getProcessGuid();
			String responseData = webAppPublishHandler.deleteWebApp(TenantUtilities.getTenantBeanFromRequest(request), webAppGuid, envid, processInfo);
			// 200 is set only after deleteWebApp returns without an exception.
			response.setStatus(200);
			LOGGER.D().debugLog(LOGGER.T, "Unpublish of WebApp completely successfully.");
			return responseData;
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(LOGGER.T, "Publish Validation failed", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployResponseBean.DeployStatus.remove_failed.name());
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "Error deleting the webApp", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployResponseBean.DeployStatus.remove_failed.name());
			return PublishHelper.sendErrorResponse(response, e, "Error while deleting the webapp.",
					"error deleting webapp");
		}
	}

	/**
	 * This method is used to handle the status of web app
	 * @param request				HttpServletRequest
	 * @param response				HttpServletResponse
	 * @param guid					Web app Guid
	 * @param envid					Environment Id
	 * @return						Returns the status as the response 
	 */
	@RequestMapping(value = { "/environments/{envid}/applications/{guid}/status" }, method = RequestMethod.GET)
	@ResponseBody
	public String getWebappdeploymentStatus(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("guid") String guid, @PathVariable("envid") String envid) {
		try {

			// Both ids are checked before any tenant or database access. For a rejected input, the
			// 500 goes only into the error JSON, and the response status is not set here.
			if (!InputValidator.isInputValid(envid, guid)) {
				return PublishHelper.prepareErrorJson("Request contains malicious text. Please provide valid input",
						null, null, 500);
			}
			LOGGER.I().infoLog(LOGGER.T, "Getting deployment status for webapp: {}", guid);
			// The environment is validated against the requesting tenant before the deployment
			// status is read.
			publishValidationService.validateEnvironment(envid, TenantUtilities.getTenantBeanFromRequest(request));
			return publishHandler.getDeploymentStatus(request, response, guid, false);
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(LOGGER.T, "Publish Validation failed. More details :", e);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "WebApp deployment status call failed for the request guid: {}", guid);
			LOGGER.E().errorLog(LOGGER.T, "{}", e);
			return PublishHelper.sendErrorResponse(response, e, "WebApp deployment status call failed");
		}
	}

	/**
	 * This method is used to handle the web app list call
	 * @param request				HttpServletRequest
	 * @param response				HttpServletResponse
	 * @param envId					Environment Id
	 * @return						List of web Apps
	 */
	@RequestMapping(value = { "/environments/{envid}/applications" }, method = RequestMethod.GET)
	@ResponseBody
	public String getAllWebApps(HttpServletRequest request, HttpServletResponse response
			,	@PathVariable("envid") String envId) {
		LOGGER.D().debugLog(LOGGER.T, "Fetching list of webApps");
		// A null guid asks for all webapps in the environment rather than a single one.
		return fetchWebAppFromDataBase(request, response, null, envId);
	}

	/**
	 * This method is used to handle the web Get Web App call
	 * @param request				HttpServletRequest
	 * @param response				HttpServletResponse
	 * @param webAppGuid			Web app Guid
	 * @param envid					Environment Id
	 * @return						Web App Details as the Response 
	 */
	@RequestMapping(value = { "/environments/{envid}/applications/{webAppguid}" }, method = RequestMethod.GET)
	@ResponseBody
	public String getWebApp(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("webAppguid") String webAppGuid, @PathVariable("envid") String envid) {
		LOGGER.D().debugLog(LOGGER.T, "Fetching webapp details with guid: {}", webAppGuid);
		return fetchWebAppFromDataBase(request, response, webAppGuid, envid);
	}

	/**
	 * Adds or updates a single resource of a web app after checking the storage limit
	 */
	@RequestMapping(value = { "/environments/{envid}/applications/{appGuid}/resource" }, method = RequestMethod.POST)
	@ResponseBody
	public String upsertWebSubResources(HttpServletResponse response, HttpServletRequest request,
			@RequestParam(required = false, value = "resourcePath") String resourcePath, 
			@RequestParam(required = false, value = "resourceContent") MultipartFile multiPartRescourceFile, 
			@PathVariable("envid") String envid, 
			@PathVariable("appGuid") String appGuid) {
		LOGGER.D().debugLog(LOGGER.T, "Inside webApp resource post for guid: {}", appGuid);
		try {
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			// The storage limit is checked before the resource is written. Only
			// PublishValidationException is handled here, and any other exception leaves this
			// method.
			publishValidationService.validateStorageLimit(tenantBean);
			return webAppPublishHandler.publishWebAppResource(resourcePath, multiPartRescourceFile, envid, appGuid, tenantBean);
		} catch (PublishValidationException e) {
			return PublishHelper.sendErrorResponse(response, e, "Error while processing request.");
		}
		
	}
	
	private String fetchWebAppFromDataBase(HttpServletRequest request, HttpServletResponse response,
			String appguid, String envid) {
		try {
			// appguid is null for the list endpoint and set for a single app, and the same checks
			// apply to both.
			if (!InputValidator.isInputValid(envid, appguid)) {
				return PublishHelper.prepareErrorJson("Request contains malicious text. Please provide valid input",
						null, null, 500);
			}
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			// The environment is validated against the requesting tenant before any webapp data is
			// read.
			publishValidationService.validateEnvironment(envid, tenantBean);
			String responseData = webAppPublishHandler.fetchWebAppDetails(appguid, tenantBean, response);
			// 200 is set only after the details have been fetched without an exception.
			response.setStatus(200);
			return responseData;
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(LOGGER.T, "Publish Validation failed. More details :", e);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception e) {
			LOGGER.E().errorLog(LOGGER.T, "Error occured while fetching webapps from database", e);
			return PublishHelper.sendErrorResponse(response, e, "Error while fetching webapp details.");
		}
	}

	private String publishWebApp(HttpServletResponse response, HttpServletRequest request, MultipartFile webappZip,
			MultipartFile customJars, String envid, String webappguid) {
		String processGuid = null;
		try {
			// webappguid is null for a first publish and set for a republish. The process record
			// is obtained before any other check, so every later failure can be recorded against
			// it.
			ProcessInfo processInfo = publishValidationService.getProcessInfoIfProcessIsNotRunningForDeploy(
					DeployResponseBean.DeployStatus.validation_inprogress.name(),
					webappguid);
			processGuid = processInfo.getProcessGuid();
			TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
			// The storage limit is checked after the process record exists, so exceeding the limit
			// still marks that process deploy_failed.
			publishValidationService.validateStorageLimit(tenantBean);
			String responseData = webAppPublishHandler.publishWebApp(tenantBean, webappZip, customJars, envid,
					processInfo);
			// 202 is returned because the request is accepted and the response data carries the
			// process id. The client follows progress through the status endpoint.
			response.setStatus(202);
			LOGGER.D().debugLog(LOGGER.T, "Accepted the request and returning the guid: {}", processGuid);
			return responseData;
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(LOGGER.T, "Publish Validation failed. More details :", e);
			// Both failure paths set deploy_failed on the same process. processGuid is null here
			// only if the call that fetches the process record threw.
			processInfoService.updateProcessInfoStatus(processGuid, DeployResponseBean.DeployStatus.deploy_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, e, "Invalid data");
		} catch (Exception ex) {
			LOGGER.E().errorLog(LOGGER.T,
					"Internal server error occurred while publishing application. More Details:  ", ex);
			processInfoService.updateProcessInfoStatus(processGuid, DeployResponseBean.DeployStatus.deploy_failed.name(), true);
			return PublishHelper.sendErrorResponse(response, ex, "Internal error",
					"Internal server error occurred while publishing application");
		}
	}
}
