/*
 * Serves admin requests about published services and applications, and does the database work
 * behind publishing and unpublishing them. Read requests load AppInfo or AppWarInfo rows, wrap
 * them in response detail objects and render JSON through PublishHelper, setting the HTTP status
 * on the way. Publishing parses each service archive into an Application, stores the category,
 * type, config params and operation names derived from it, and for offline object services merges
 * incremental metadata diffs; workflows and their linked-service records are reconciled in a
 * separate call. Unpublishing soft-deletes apps and their workflows and records any failure on the
 * ProcessInfo instead of throwing. Beyond the injected services, the only shared state is the two
 * static display-name maps, which are written only while the class initializes.
 */
package com.wellato.console.admin.handler;

import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.wellato.adapter.DataAdapterFactory;
import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.AppConfig;
import com.wellato.console.admin.domain.AppDiffInfo;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AppWarInfo;
import com.wellato.console.admin.domain.ApplicationResponseDetails;
import com.wellato.console.admin.domain.BinaryData;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.domain.NodeNotifier;
import com.wellato.console.admin.domain.OperationInfo;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.ServiceDetails;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.domain.WorkflowLinkedServices;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishException;
import com.wellato.console.admin.service.AppConfigService;
import com.wellato.console.admin.service.AppDiffInfoService;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.admin.service.AppWarInfoService;
import com.wellato.console.admin.service.ClientAssetInfoService;
import com.wellato.console.admin.service.JarInfoService;
import com.wellato.console.admin.service.NodeNotifierService;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.WorkflowInfoService;
import com.wellato.console.admin.service.WorkflowLinkedInfoService;
import com.wellato.console.admin.util.WorkflowPublishUtils;
import com.wellato.console.admin.workflow.WorkflowDeltaIdentifier;
import com.wellato.console.metadata.AppDiffMergeHandler;
import com.wellato.console.metadata.ApplicationsDiffFinder;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.console.utilities.ServiceUtil;
import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.api.OperationSecurityLevel;
import com.solvavo.middleware.appservices.common.dataaccess.dto.ResponseDto;
import com.solvavo.middleware.objservices.metadata.MetadataUtils;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.Objectgroup;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.servicemodel.validation.ServiceDefinitionValidator;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.throttle.ThrottleUtil;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("publishHandler")
public class PublishHandler{

    private static final Logger  LOGGER              = Logger.getLogger(PublishHandler.class);

    @Autowired
    private JarInfoService	    jarInfoService;

    @Autowired
    private AppInfoService	    appInfoService;
    
    @Autowired
    private WorkflowInfoService		workflowInfoService;

    @Autowired
    private AppDiffInfoService	appDiffInfoService;

    @Autowired
    private AppWarInfoService	appWarInfoService;

    @Autowired
    private ProcessInfoService	processInfoService;
    
    @Autowired
    private AppConfigService	appConfigService;
    
    @Autowired
    private ClientAssetInfoService clientAssetInfoService;
    
    /**
     * Read only when a status poll asks for node results; it supplies the stored per-node status
     * details of a process's notification.
     */
    @Autowired
    private NodeNotifierService timerNotificationService;
    
    @Autowired
    private WorkflowLinkedInfoService workflowLinkedInfoService;
    
    //Map to store service type display Name
    private final static Map<String, String> SERVICE_TYPE_DISPLAY_NAME_MAP = prepareSerivceTypeMap();
    /**
     * Keyed by the toString of each DataAdapterType; getServiceType consults it only after a
     * service type has already resolved to the display name "DataAdapter".
     */
    private final static Map<String, String> DATA_ADAPTER_TYPE_DISPLAY_NAME_MAP = prepareDataAdapterTypeMap();
    

    /**
     * Maps an internal connector type to the name shown in the UI. Several keys share one value,
     * e.g. both "javaConnector" and "javaConnector2" show as "Java", and both looping and
     * composite connectors show as "OrchestrationService".
     */
    private static Map<String, String> prepareSerivceTypeMap() {
    	
    	Map<String, String> serviceTypeNamesMap=new HashMap<String, String>();
    	serviceTypeNamesMap.put("jsonConnector", "JSON");
    	serviceTypeNamesMap.put("soapserviceConnector", "SOAP");
    	serviceTypeNamesMap.put("plainxmlserviceConnector", "XML");
    	serviceTypeNamesMap.put("javaConnector", "Java");
    	serviceTypeNamesMap.put("javaConnector2", "Java");
    	serviceTypeNamesMap.put("dataAdapterConnector", "DataAdapter");
    	serviceTypeNamesMap.put("storageConnector", "Storage");
    	serviceTypeNamesMap.put("APIProxyConnector", "API Proxy");
    	serviceTypeNamesMap.put("javaScriptConnector", "JavaScript");
    	serviceTypeNamesMap.put("scraperConnector", "Scrapper");
    	serviceTypeNamesMap.put("LoopingConnector", "OrchestrationService");
    	serviceTypeNamesMap.put("CompositeConnector", "OrchestrationService");
    	return serviceTypeNamesMap;
    }
    
    private static Map<String, String> prepareDataAdapterTypeMap() {
    	Map<String, String> serviceTypeNamesMap=new HashMap<String, String>();
    	serviceTypeNamesMap.put(DataAdapterFactory.DataAdapterType.KONY_DATABASE.toString(), "Database");
    	serviceTypeNamesMap.put(DataAdapterFactory.DataAdapterType.KONY_AWSAPI_GATEWAY.toString(), "AWS API Gateway" );
    	serviceTypeNamesMap.put(DataAdapterFactory.DataAdapterType.KONY_SKYREST.toString(), "SAP");
    	serviceTypeNamesMap.put(DataAdapterFactory.DataAdapterType.CUSTOM.toString(), "Custom");
    	serviceTypeNamesMap.put(DataAdapterFactory.DataAdapterType.KONY_INTEGRATION_SERVICE.toString(), "SDO");
    	return serviceTypeNamesMap;
    }

    /**
     * Picks one of three queries: no serviceId returns every stored service, a serviceId without
     * apiVersion returns all versions of that service, and both together return a single version
     * or a 404 error body.
     */
    public String getServicesFromDB(HttpServletRequest request, HttpServletResponse response, String serviceId, String apiVersion) {
	if (StringUtils.isEmpty(serviceId)) {
	    List<AppInfo> appInfoList = appInfoService.getAll();
	    return getServicesJsonStringByList(request, response, appInfoList);
	} else {
	    if (StringUtils.isEmpty(apiVersion)) {
		List<AppInfo> appInfoList = appInfoService.getAppInfoByAppId(serviceId);
		return getServicesJsonStringByList(request, response, appInfoList);
	    }
	    return getServiceWithSpecifiedVersion(request, response, serviceId, apiVersion);

	}
    }
    /**
     * Wraps the single match in a list so the same renderer as the multi-service queries produces
     * the output; a missing row sets 404 and returns an error JSON instead.
     */
    public String getServiceWithSpecifiedVersion(HttpServletRequest request, HttpServletResponse response, String serviceId, String apiVersion) {
	AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceId, apiVersion);
	if (appInfo == null) {
	    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	    return PublishHelper.prepareErrorJson("Service with serviceId " + serviceId + " does not exist.", "service not found", null, HttpServletResponse.SC_NOT_FOUND);
	}
	ArrayList<AppInfo> appInfoList = new ArrayList<AppInfo>();
	appInfoList.add(appInfo);
	return getServicesJsonStringByList(request, response, appInfoList);
    }

    /**
     * Jars are loaded per app with one query each and attached to the AppInfo before
     * ServiceDetails is built, so the rendered entry includes them; the list is returned under the
     * key "services" with status 200, and an empty input yields an empty list.
     */
    public String getServicesJsonStringByList(final HttpServletRequest request, final HttpServletResponse response, final List<AppInfo> appInfoList) {
	final HashMap<String, List<Object>> map = new HashMap<String, List<Object>>();
	final TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
	final List<Object> responseDetails = new ArrayList<Object>();
	for (final AppInfo appInfo : appInfoList) {
	    final List<JarInfo> jarInfoList = this.jarInfoService.getJarInfoByAppId(appInfo.getId());
	    appInfo.setJars(PublishHelper.getSetFromList(jarInfoList));
	    responseDetails.add(new ServiceDetails(appInfo, tenantBean, appInfo.getAppStatus()));
	}
	map.put("services", responseDetails);
	response.setStatus(HttpServletResponse.SC_OK);
	return PublishHelper.getJsonFromServices(map);
    }

    /**
     * The empty map created here is passed down and filled by getApplicationDetails under the key
     * "applications"; an unknown guid short-circuits with a 404 error JSON.
     */
    public String getApplicationsFromDB(HttpServletRequest request, HttpServletResponse response, String appguid) {
	final HashMap<String, List<Object>> map = new HashMap<String, List<Object>>();
	if (StringUtils.isEmpty(appguid)) {
	    final List<AppWarInfo> appWarInfoList = appWarInfoService.getAll();
	    return getApplicationDetails(request, response, map, appWarInfoList);
	} else {
	    final AppWarInfo appwarInfo = appWarInfoService.getAppInfoByGUID(appguid);
	    if (appwarInfo == null) {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		return PublishHelper.prepareErrorJson("Application with guid " + appguid + " does not exist.", "Application not found", null, HttpServletResponse.SC_NOT_FOUND);
	    }
	    final ArrayList<AppWarInfo> appwarInfoList = new ArrayList<AppWarInfo>();
	    appwarInfoList.add(appwarInfo);
	    return getApplicationDetails(request, response, map, appwarInfoList);
	}
    }

    /**
     * Each AppWarInfo is rendered together with the AppInfo it points to, so one entry is produced
     * per WAR record, not per service.
     */
    public String getApplicationDetails(HttpServletRequest request, HttpServletResponse response, HashMap<String, List<Object>> map, List<AppWarInfo> appWarInfoList) {
	List<Object> responseDetails = new ArrayList<Object>();
	TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);

	for (AppWarInfo warInfo : appWarInfoList) {
	    AppInfo appInfo = warInfo.getAppInfo();
	    responseDetails.add(new ApplicationResponseDetails(appInfo, warInfo, tenantBean, true));
	}
	map.put("applications", responseDetails);
	response.setStatus(HttpServletResponse.SC_OK);
	return PublishHelper.getJsonFromServices(map);

    }

    /**
     * Failures here never reach the caller: they are logged and written onto the process as
     * remove_failed with the message. Only workflows currently in the deployed state are
     * candidates, matched by getWorkflowsIdsForUnpublish.
     */
    public void markWorkflowsForRemoval(ProcessInfo processInfo, List<AppVersion> appVersionsList) {
    	try {
    		LOGGER.D().debugLog(Logger.T, "Processing workflows for unpublish");
			List<WorkflowInfo> existingWorkflowList = workflowInfoService.getAllWorkflowsInDeployedState();
			if (CollectionUtils.isNotEmpty(existingWorkflowList)) {
				List<Long> workflowsIdsToUnpublish = getWorkflowsIdsForUnpublish(existingWorkflowList, appVersionsList);
				
				if (CollectionUtils.isNotEmpty(workflowsIdsToUnpublish)) {
					// Workflows are marked removed under this process and their linked-service
					// rows are deleted by the same ids, so no link row outlives its workflow.
					workflowInfoService.markWorkflowsAsRemoved(workflowsIdsToUnpublish,processInfo.getId());
					workflowLinkedInfoService.deleteWorkflowLinkedInfo(workflowsIdsToUnpublish);
				} else {
	    			LOGGER.D().debugLog(Logger.T, "Unpublishing of workflows is not required based on the request payload");
				}
	    		
	    		// remove the workflow linked services info tied to the deleted app versions
				deleteAPIWFLinkedServiceInfo(appVersionsList);

    		} else {
    			LOGGER.D().debugLog(Logger.T, "None of the workflows are in deployed state therefore unpublish is not required");
    		}

		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while deleting the workflow. More details: ", e);
			processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(),
					DeployResponseBean.DeployStatus.remove_failed.name(), true);
			processInfoService.updateProcessInfoError(processInfo.getProcessGuid(),
					"Delete failed with error : " + e.getMessage());
		}
    }
    /**
     * Soft delete: each app row is kept but switched to the removed status. Any exception marks
     * the whole process remove_failed with its message rather than propagating.
     */
    public void deleteServiceFromDb(ProcessInfo processInfo, HttpServletResponse response, List<AppVersion> appVersionsList, Boolean isDeleteFinalStep) {
    	
    	try {
    		List<Long> appIds = new ArrayList<Long>();
    		for (AppVersion appId : appVersionsList) {
    			LOGGER.D().debugLog(Logger.T, "Deleting App {}", appId);
    			AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(appId.getAppId(), appId.getVersion());
    			// An id and version pair with no stored row is logged and skipped, so one stale
    			// entry does not stop the remaining deletions.
    			if (appInfo == null) {
    				LOGGER.E().errorLog(Logger.T, "App not found to delete {}", appId);
    				continue;
    			}
    			appDiffInfoService.deleteAppDiffInfo(appInfo);

    			// Clearing jars, assets and config params before the save detaches them from the
    			// row; because the config params are now null, the updateAppRunTimeConfiguration
    			// call that follows also blanks the app's AppConfig configuration.
    			appInfo.setAppStatus(DeployResponseBean.DeployStatus.removed.name());
    			appInfo.setJars(null);
    			appInfo.setAssets(null);
    			appInfo.setServiceDefConfigParams(null);
    			appInfo.setProcessInfo(processInfo);
    			appInfoService.saveOrUpdate(appInfo);
    			updateAppRunTimeConfiguration(appInfo);
    			appIds.add(appInfo.getId());
				
			}
    		// Runs once after the loop, and client asset records are deleted for exactly the ids
    		// collected above, so skipped apps keep theirs; only then is the process given its
    		// final removed status.
    		appInfoService.deleteAppAssets();
    		clientAssetInfoService.deleteClientAssetInfoByAppInfoList(appIds);
    		processInfoService.updateFinalProcessInfoStatus(processInfo.getProcessGuid(), DeployResponseBean.DeployStatus.removed);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while deleting the application. More details: ", e);
			processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(),
					DeployResponseBean.DeployStatus.remove_failed.name(), true);
			processInfoService.updateProcessInfoError(processInfo.getProcessGuid(),
					"Delete failed with error : " + e.getMessage());
		}
    }

	/**
	 * Looks the process up by guid; a known process is rendered by getPublishStatus, an unknown
	 * one yields 404 and an error JSON.
	 */
	public String getDeploymentStatus(HttpServletRequest request, HttpServletResponse response, String guid,
			boolean waitForNodesToLoad) {
		ProcessInfo processInfo = processInfoService.getByProcessGuid(guid);
		if (processInfo != null) {
			response.setStatus(HttpServletResponse.SC_OK);
			LOGGER.I().infoLog(Logger.T, "App deployment status for the request is: {}",
					processInfo.getProcessStatus());
			return getPublishStatus(processInfo, request, waitForNodesToLoad);
		}

		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		LOGGER.I().infoLog(Logger.T, "No deployment status found for the guid: {}", guid);
		return PublishHelper.prepareErrorJson("Application with guid " + guid + " does not exist.",
				"Application not found", null, HttpServletResponse.SC_NOT_FOUND);
	}

    /**
     * With no process, "publishable" is true and the storage database is probed instead; with a
     * process, "publishable" is false and the status, current status, last step and any error are
     * reported.
     */
    public String getPublishStatus(ProcessInfo processInfo, HttpServletRequest request, Boolean waitForNodesToLoad) {

	boolean isPublishable;
	JSONObject json;
	isPublishable = processInfo == null ? true : false;
	json = PublishHelper.addkeysToJson("publishable", String.valueOf(isPublishable), null);
	if (processInfo != null) {

	    // Timeout detection happens here on each status poll, before any status key is written.
	    if (processInfoService.checkTimeOut(processInfo)) {
		processInfoService.updateTimeOutStatusToProcess(processInfo);
	    }
		PublishHelper.addkeysToJson("status", processInfo.getProcessStatus(), json);
		if (waitForNodesToLoad) {
			// JSONObject.append stores the value inside a JSON array under this key, so the node
			// status object arrives wrapped in a one-element array.
			json.append("nodesUpdateStatus", getNodeStatusJsonForProcess(processInfo.getNotificationId()));
		}
		PublishHelper.addkeysToJson("current_status", processInfo.getCurrentStatus(), json);
	    // The last comma-separated token is the current step, e.g. "validate,deploy,notify" gives
	    // "notify". The length guard matters when the status holds only commas, since split drops
	    // trailing empty strings and returns an empty array.
	    String steps[] = processInfo.getCurrentStatus().split(",");
	    if (steps.length > 0) {
		PublishHelper.addkeysToJson("current_step", steps[steps.length - 1], json);
	    }
	    String errorMessage = processInfo.getError();

	    if (errorMessage != null) {
		PublishHelper.addkeysToJson("Error", errorMessage, json);
			LOGGER.E().errorLog(Logger.T,
					"Error while publishing, Process Id : " + processInfo.getId() + ",Error Message : "
							+ errorMessage);
	    }
	} else {
	    getStorageServicePublishStatus(json);
	}

	return json.toString();
    }

	/**
	 * Returns an empty object when there is no notification id, no stored notification or blank
	 * details, so the caller always has a JSON object to append.
	 */
	private JSONObject getNodeStatusJsonForProcess(Long notificationId) {
		if (notificationId != null) {
			NodeNotifier notification = timerNotificationService.getNotificationById(notificationId);
			if (notification != null && StringUtils.isNotBlank(notification.getStatusDetails())) {
				return new JSONObject(notification.getStatusDetails());
			}
		}
		return new JSONObject();
	}

    /**
     * Opens and at once closes a connection purely to test that the storage database is reachable.
     * An SQLException reports its message and the helper's missing fields; an
     * IllegalArgumentException reports only "[dbtype]" as missing.
     */
    private void getStorageServicePublishStatus(JSONObject json) {

	DatabaseHelper databaseHelper = null;
	try {
	    databaseHelper = DatabaseHelperFactory.createDatabaseHelper();
	    Connection conn = databaseHelper.getDatabaseConnection();
	    conn.close();
	    PublishHelper.addkeysToJson("storage_publishable", "true", json);
	} catch (SQLException e) {
		LOGGER.E().errorLog(Logger.T, "Failed to get database Connection for storage services", e);
	    PublishHelper.addkeysToJson("storage_health_error", e.getMessage(), json);
	    PublishHelper.addkeysToJson("storage_publishable", "false", json);
	    PublishHelper.addkeysToJson("FieldsMissingForStorageService", databaseHelper.getMissingFields().toString(), json);
	} catch (IllegalArgumentException e) {
		LOGGER.E().errorLog(Logger.T, "Failed to get database Connection for storage services", e);
	    PublishHelper.addkeysToJson("storage_publishable", "false", json);
	    PublishHelper.addkeysToJson("FieldsMissingForStorageService", "[dbtype]", json);
	}

    }

    /**
     * Runs once per AppInfo in the publish request; any parse failure throws PublishException and
     * stops the loop, leaving later services unprocessed. Linked-service entries discovered in
     * each service definition are added to the caller's workflowLinkedServices map, which
     * findWorkflowDiffAndSaveWorkflows later reads.
     */
    public void findApplicationDiffAndSaveAppInfoAndPopulateWorkflowLinkedEntitiesFromServiceDef(PublishDataObject publishDataObject, Map<String, String> workflowLinkedServices) throws PublishException {
    	AppDiffInfo appDiffInfo;
    	for (AppInfo appInfo : publishDataObject.getAppInfoList()) {
    		appDiffInfo = null;
    		InputStream inputStream = PublishHelper.getBinaryStreamFromAppContent(appInfo);
    		Application toBePublishedApplication = null;
    		try {
    			// Each service pauses for one second before its archive is parsed, so a request
    			// with five services spends at least five seconds here.
    			int sleepTimeInMillis = 1000;
    			Thread.sleep(sleepTimeInMillis);
    			toBePublishedApplication = ApplicationHelper.buildApplication(inputStream);
    			WorkflowPublishUtils.populateWorkflowInfoLinkedServiceInformation(publishDataObject.getWorkflowMap(), toBePublishedApplication, workflowLinkedServices);
    			LOGGER.D().debugLog(Logger.T, "Saving the app info with name : {} and version : {}", appInfo.getAppName(), appInfo.getAppVersion());
    		} catch(Exception e) {    			
    			throw new PublishException(e, AdminError.PUBLISH_BUILD_APPLICATION_ERROR);
    		}
			// If the service is an object service and its offline enabled , build the ApplicationDiffBean
			if(toBePublishedApplication != null && ServiceUtil.hasObjectServices(toBePublishedApplication) && ServiceUtil.isOfflineEnabled(toBePublishedApplication)) {
				LOGGER.D().debugLog(Logger.T, "Service {} is an offline object service, calculating incremental metadata", appInfo.getAppName());
				// Offline object services are rejected before anything is saved if an offline
				// object has no primary key.
				validateApplicationForOfflineObject(toBePublishedApplication);
				// The previously stored definition is read before saveAppInfo persists this
				// publish, because the diff must compare against the content as it was before this
				// request.
				Application existingApplication = fetchApplicationFromDatabase(appInfo.getAppId(),appInfo.getAppVersion());
				saveAppInfo(toBePublishedApplication, appInfo);

				AppVersion appVersion = new AppVersion(appInfo.getAppId(), appInfo.getAppVersion());
				if (existingApplication != null) {
					LOGGER.D().debugLog(Logger.T, "An old instance of service {}, version {} is found, calculating incremental metadata", appVersion.getAppId(), appVersion.getVersion());
					// When the diff is null or both of its maps are null, appDiffInfo stays null
					// and no new diff row is written for this version.
					ApplicationDiffBean toBePublishedAppDiffBean = ApplicationsDiffFinder.findDiffOfServiceDefs(existingApplication, toBePublishedApplication);
					if(toBePublishedAppDiffBean != null && (toBePublishedAppDiffBean.getAppDiffMap() != null || toBePublishedAppDiffBean.getAppConfigParmDiffMap() != null)) {
						List<AppDiffInfo> publishedAppDiffInfoList = appDiffInfoService.getAppDiffInfoByAppID(appInfo.getId());
						// If no diff row exists yet, an empty baseline row is saved first and the
						// list reloaded, so the merge loop below has a row to merge into.
						if(publishedAppDiffInfoList!=null && publishedAppDiffInfoList.size() == 0) {
							appDiffInfo = getAppDiffInfoObject(appInfo, new ApplicationDiffBean());
							appDiffInfoService.saveOrUpdate(appDiffInfo);
							publishedAppDiffInfoList = appDiffInfoService.getAppDiffInfoByAppID(appInfo.getId());
						}

						if(publishedAppDiffInfoList!=null && publishedAppDiffInfoList.size() > 0) {
							// A non-empty diff is merged into every stored diff row; an empty diff
							// only moves each row's last-updated timestamp to this publish.
							if (toBePublishedAppDiffBean.getAppDiffMap().size() > 0 || toBePublishedAppDiffBean.getAppConfigParmDiffMap().size() > 0) {
								for (AppDiffInfo publishedAppDiffInfo : publishedAppDiffInfoList) {
									Blob publishedAppDiffObject = publishedAppDiffInfo.getBinaryData().getBinaryContent();

									ApplicationDiffBean publishedAppDiffBean = null;
									try {
										publishedAppDiffBean = MetadataUtils.getAppDiffBeanFromSerializedObject(publishedAppDiffObject.getBinaryStream());
									} catch (SQLException e) {
										throw new PublishException(e, AdminError.PUBLISH_BINARY_STREAM_ERROR);
									}
									// Each stored row gets its own copy of the new diff, so every
									// merge starts from the same input for this publish.
									ApplicationDiffBean tempAppDiffBean = SerializationUtils.clone(toBePublishedAppDiffBean);
									ApplicationDiffBean mergedApplicationDiffBean = AppDiffMergeHandler.mergeApplicationDiffBeans(publishedAppDiffBean, tempAppDiffBean, appVersion);
									// The merged diff is re-serialized as metadata stamped with
									// the app's last-updated time and stored as a blob tagged
									// "gzipdata", replacing the row's previous content.
									Timestamp timestamp = new Timestamp(appInfo.getLastUpdatedTimestamp().getTime());
									String metadata = MetadataUtils.getMetadataFromAppDiffBean(timestamp, mergedApplicationDiffBean, new ResponseDto());
									byte[] mergedAppDiffBytes = metadata.getBytes();
									Blob mergedAppDiffBlob = appDiffInfoService.getBlobFromBytes(mergedAppDiffBytes);

									BinaryData mergedBinaryData = new BinaryData(mergedAppDiffBlob, "gzipdata");
									// Set merged app diff blob to the appDiff
									publishedAppDiffInfo.setBinaryData(mergedBinaryData);
									publishedAppDiffInfo.setLastUpdatedTimestamp(appInfo.getLastUpdatedTimestamp());
									appDiffInfoService.merge(publishedAppDiffInfo);
								}
								// After merging, a fresh empty diff row stamped with this publish
								// time is built; it is saved at the end of the offline branch
								// alongside the merged rows.
								appDiffInfo = getAppDiffInfoObject(appInfo, new ApplicationDiffBean());

							} else {
								for (AppDiffInfo publishedAppDiffInfo : publishedAppDiffInfoList) {
									publishedAppDiffInfo.setLastUpdatedTimestamp(appInfo.getLastUpdatedTimestamp());
									appDiffInfoService.merge(publishedAppDiffInfo);
								}
								appDiffInfo = getAppDiffInfoObject(appInfo, new ApplicationDiffBean());
							}
						}
					}
				} else {
					LOGGER.D().debugLog(Logger.T, "No old instance of service {}, version {} is found, skipping incremental metadata calculation", appVersion.getAppId(), appVersion.getVersion());
					// A first publish of this id and version has nothing to diff against, so only
					// an empty baseline row is recorded.
					appDiffInfo = getAppDiffInfoObject(appInfo, new ApplicationDiffBean());
				}
				if(appDiffInfo != null) {
					appDiffInfoService.saveOrUpdate(appDiffInfo);
				}
    		} else {
				LOGGER.D().debugLog(Logger.T, "Service {} is not an offline object service, skipping incremental metadata calculation", appInfo.getAppName());
				saveAppInfo(toBePublishedApplication, appInfo);
    		}
    	}
    }
    
    /**
     * Collects every offline object lacking a primary key and throws one PublishException listing
     * all of them, rather than failing on the first.
     */
    public void validateApplicationForOfflineObject(Application toBePublishedApplication) throws PublishException {
		List<String> offlineObjListWithoutPk = ServiceDefinitionValidator.getOfflineObjectListWithoutPrimarykey(toBePublishedApplication);
		if(offlineObjListWithoutPk.size() > 0) {
			throw new PublishException(AdminError.PUBLISH_OFFLINE_OBJECTS_VALIDATION_ERROR, offlineObjListWithoutPk.toString());
		}
    }
    
    /**
     * The category is set first because setAppOperations reads it from appInfo and would otherwise
     * compute it again; the runtime configuration update runs after the save so it sees the new
     * config params.
     */
    private void saveAppInfo(Application application, AppInfo appInfo) {
    	//Set the service category for the service.
    	appInfo.setServiceCategory(getServiceCategory(application));
    	appInfo.setServiceType(getServiceType(application));
    	appInfo.setServiceDefConfigParams(getConfigParams(application));
    	setAppOperations(application, appInfo);
    	//Update appInfo
    	appInfoService.saveOrUpdate(appInfo);
    	updateAppRunTimeConfiguration(appInfo);
    }
    
    /**
     * Backfill for rows stored without a service category. Each app is parsed independently; a
     * failure is logged and that app is still passed to saveAll with whatever fields were set
     * before the error.
     */
    public void populateServiceMetaDataAndSaveAppInfo() {
    	
    	if(isServiceCategoryExtractionRequired()) {
	    	LOGGER.D().debugLog(Logger.T, "started populating UI meta data for all empty category type");

			List<AppInfo> appInfolist = appInfoService.getAppInfoWithoutServiceCategory();
			for (AppInfo appInfo : appInfolist) {
				try {
					InputStream inputStream = PublishHelper.getBinaryStreamFromAppContent(appInfo);
					Application application = ApplicationHelper.buildApplication(inputStream);

					appInfo.setServiceCategory(getServiceCategory(application));
					appInfo.setServiceType(getServiceType(application));
					appInfo.setServiceDefConfigParams(getConfigParams(application));

				} catch (Exception ex) {
					LOGGER.E().errorLog(Logger.T, "Failed to populate UI Meta for appID: {}", appInfo.getAppId());
					LOGGER.E().errorLog(Logger.T, "{}", ex);
				}
			}
			appInfoService.saveAll(appInfolist);
    	}
    }
    
    /**
     * Backfill of operation names, run only when no operation names are stored anywhere; within
     * the object, integration and orchestration categories, only apps whose operation list is
     * empty are parsed, and a parse failure leaves that app's list as it was.
     */
    public void populateOperationNamesAndSaveAppInfo() {
    	
    	if(isOperationNamesExtractionRequired()) {
	    	List<AppInfo> appInfolist = appInfoService.getAppInfoWithServiceCategories("ObjectService", "IntegrationService", "OrchestrationService");
			for (AppInfo appInfo : appInfolist) {
				if(CollectionUtils.isEmpty(appInfo.getOperationsInfo())) {
					LOGGER.D().debugLog(Logger.T, "Extracting  operations Names for App, {}", appInfo.getAppName());
					try {
						Application application = ApplicationHelper.buildApplication(appInfo.getAppContent().getBinaryStream());
						setAppOperations(application, appInfo);
					} catch (Exception e) {
						LOGGER.E().errorLog(Logger.T, "Failed to parse application zip to fetch operation names.", e);
					}
				}
			}
			appInfoService.saveAll(appInfolist);
		}
    }

    /**
     * Flattens the first service's config into a JSON object of string pairs, e.g. two entries
     * become {"k1":"v1","k2":"v2"}. Any exception, including one from an empty service list, is
     * logged at debug level and whatever was added so far is returned, "{}" at the least.
     */
    public String getConfigParams(Application application) {
    	JsonObject jsonObject = new JsonObject();

    	try {
	        Service service=application.getServices().getService().get(0);
	        if(service != null && service.getServiceConfig() != null) {
	        	Map<String,String> configs = ThrottleUtil.getMapFromConfig(service.getServiceConfig().getServiceConfig());
	        	for (Map.Entry<String, String> entry : configs.entrySet()) {
	        		jsonObject.addProperty(entry.getKey(), entry.getValue());
				}
	        }
	    	LOGGER.D().debugLog(Logger.T, "Throttling details : {}", jsonObject);
        } catch(Exception ex){
	    	LOGGER.D().debugLog(Logger.T, "Throttling details not found", ex);
        }
		return jsonObject.toString();
    }

    /**
     * Only the first service decides the type. "None" covers a missing or empty list and a blank
     * type; a known connector becomes its display name and an unknown one is returned as is. An
     * exception is logged and leaves the value set so far.
     */
    public String getServiceType(Application application) {
    	String serviceType= "None";
    	
    	try{
    		if(application.getServices().getService() !=null && application.getServices().getService().size()>0){
    				Service service=application.getServices().getService().get(0);
    				if((StringUtils.isBlank(service.getServiceType()) ))
    				{
    					serviceType= "None";
    				}
   					else{
   						//Change service type to its display name.
   						serviceType=SERVICE_TYPE_DISPLAY_NAME_MAP.get(service.getServiceType());
   						if(StringUtils.isBlank(serviceType)){
   		   					serviceType=service.getServiceType();
   						}
   					}

   				//Change service type to match UI from internal
   				if("DataAdapter".equals(serviceType)){
   						String adapterType= service.getServiceConfig().getConfigParamValue("adaptertype");
   						serviceType= DATA_ADAPTER_TYPE_DISPLAY_NAME_MAP.get(adapterType);
   				}
    		}
    	} catch(Exception ex){
			LOGGER.E().errorLog(Logger.T, "Service type not found", ex);
    	}
    	LOGGER.D().debugLog(Logger.T, "serviceType of this application is : {}", serviceType);
    	
    	return serviceType;
    }
    
    /**
     * Precedence is fixed: any object service makes the app "ObjectService" whatever the first
     * service's type, then a looping or composite first service, then a rules first service;
     * everything else, including an empty service list, is "IntegrationService".
     */
    public String getServiceCategory(Application application) {
		
    	 List<Service>  svcList =application.getServices().getService();
    	 if(svcList.size()> 0){
    		if(ServiceUtil.hasObjectServices(application)) {
    			return "ObjectService";
    		} else if (ServiceUtil.isLoopingOrCompositeConnector(svcList.get(0).getServiceType())) {
    			return "OrchestrationService";
    		} else if (ServiceUtil.isRulesService(svcList.get(0).getServiceType())) {
    			return "Rules";
    		} else {
    			return "IntegrationService";
    		}

    	 }else {
		//By default If no service is there return integration
		return "IntegrationService";
    	 }
    }
    
	/**
	 * Returns null when no row exists for this id and version or the row has no content, which the
	 * caller treats as a first publish; content that fails to parse throws PublishException.
	 */
	private Application fetchApplicationFromDatabase(String appId, String appVersion) throws PublishException {
		// We get the appcontent for existing app from db, convert that binary to
		// inputStream, generate Application object
		AppInfo publishedAppInfo = appInfoService.getAppInfoByIdAndVersion(appId, appVersion);
		if (publishedAppInfo != null && publishedAppInfo.getAppContent() != null) {
			try {
				return ApplicationHelper.buildApplication(PublishHelper.getBinaryStreamFromAppContent(publishedAppInfo));
			} catch (Exception e) {
				throw new PublishException(e, AdminError.PUBLISH_BUILD_APPLICATION_ERROR);
			}
		} else {
			return null;
		}
	}

	/**
	 * Builds an unsaved diff row from the given bean; with the empty bean every caller passes, it
	 * records a baseline whose created and last-updated times are both the app's last-updated
	 * time.
	 */
	private AppDiffInfo getAppDiffInfoObject(AppInfo appInfo, ApplicationDiffBean toBePublishedAppDiffBean) {
		AppDiffInfo appDiffInfo = new AppDiffInfo();
		Timestamp timestamp = new Timestamp(appInfo.getLastUpdatedTimestamp().getTime());
		String metadata = MetadataUtils.getMetadataFromAppDiffBean(timestamp, toBePublishedAppDiffBean, new ResponseDto());
		byte[] appDiffBytes = metadata.getBytes();
		Blob appDiffBlob = appDiffInfoService.getBlobFromBytes(appDiffBytes);
		BinaryData binaryData = new BinaryData(appDiffBlob, "gzipdata");
		appDiffInfo.setBinaryData(binaryData);
		appDiffInfo.setAppId(appInfo.getId());
		appDiffInfo.setCreatedTimestamp(appInfo.getLastUpdatedTimestamp());
		appDiffInfo.setLastUpdatedTimestamp(appInfo.getLastUpdatedTimestamp());
		return appDiffInfo;
	}

	/*
	 * If the ServiceDefinition config params are blank, the AppConfig configuration of the app is cleared too.
	 */
	private void updateAppRunTimeConfiguration(AppInfo appInfo) {
		AppConfig appConfig = appInfo.getAppConfig();
		if(StringUtils.isBlank(appInfo.getServiceDefConfigParams()) && appConfig!=null) {
			appConfig.setConfiguration(null);
			appConfigService.saveOrUpdate(appConfig);
		}

	}
	
	/**
	 * The existing operations list is cleared in place rather than replaced, so the same
	 * collection instance stays attached to appInfo; categories other than object and
	 * orchestration, including "Rules", take the integration path.
	 */
	public List<OperationInfo> setAppOperations(Application application, AppInfo appInfo) {
		String serviceCategory = appInfo.getServiceCategory();
		if(StringUtils.isBlank(serviceCategory)) {
			serviceCategory = getServiceCategory(application);
		}
		
		List<OperationInfo> operationsInfo = appInfo.getOperationsInfo();
		if (operationsInfo == null) {
			operationsInfo = new ArrayList<>();
		} else {
			operationsInfo.clear();
		}
		
		if("ObjectService".equalsIgnoreCase(serviceCategory)) {
			operationsInfo = getObjectServiceOperations(application, appInfo, operationsInfo);
		} else if("OrchestrationService".equalsIgnoreCase(serviceCategory)) {
			operationsInfo = getOrchestrationServiceOperations(application, appInfo, operationsInfo);
		} else {
			operationsInfo = getIntegrationServiceOperations(application, appInfo, operationsInfo);
		}
		
		appInfo.setOperationsInfo(operationsInfo);
		return operationsInfo;
	}

	/**
	 * Adds one operation per service whose security level is not private, named by the service id.
	 */
	private List<OperationInfo> getIntegrationServiceOperations(Application application, AppInfo appInfo,
			List<OperationInfo> operationsInfo) {
		List<Service> serviceList = application.getServices().getService();
		for (Service service : serviceList) {
			if (!OperationSecurityLevel.isPrivate(service.getSecurity())) {
				OperationInfo operationInfo = new OperationInfo();
				operationInfo.setAppInfo(appInfo);
				operationInfo.setOperationName(service.getId());
				operationsInfo.add(operationInfo);
			}
		}

		return operationsInfo;
	}
	
	/**
	 * Same filter as the integration case, but each name carries its type, e.g. service
	 * "getOrders" of type "LoopingConnector" becomes "getOrders(LoopingConnector)".
	 */
	private List<OperationInfo> getOrchestrationServiceOperations(Application application, AppInfo appInfo,
			List<OperationInfo> operationsInfo) {
		List<Service> serviceList = application.getServices().getService();
		for (Service service : serviceList) {
			if (!OperationSecurityLevel.isPrivate(service.getSecurity())) {
				OperationInfo operationInfo = new OperationInfo();
				operationInfo.setAppInfo(appInfo);
				operationInfo.setOperationName(service.getId() + "(" + service.getServiceType() + ")");
				operationsInfo.add(operationInfo);
			}
		}

		return operationsInfo;
	}
	
	/**
	 * Object services list each object name from every non-null, non-empty object group; no
	 * security filter applies here.
	 */
	private List<OperationInfo> getObjectServiceOperations(Application application, AppInfo appInfo,
			List<OperationInfo> operationsInfo) {
		List<Objectgroup> objectGroups = application.getObjectGroups().getObjectGroup();
		for (Objectgroup objectGroup : objectGroups) {
			if (objectGroup != null && !objectGroup.getObject().isEmpty()) {
				List<com.solvavo.middleware.registry.vo.Object> objectsList = objectGroup.getObject();
				for (com.solvavo.middleware.registry.vo.Object object : objectsList) {
					OperationInfo operationInfo = new OperationInfo();
					operationInfo.setAppInfo(appInfo);
					operationInfo.setOperationName(object.getName());
					operationsInfo.add(operationInfo);
				}
			}
		}
		return operationsInfo;
	}
	
	/**
	 * Previously published workflows are those linked to this request's object services plus all
	 * event and all API workflows. Linked services are attached to the entities before saveAll so
	 * they are stored with them, and deletions of workflows absent from the request run after the
	 * saves.
	 */
	public void findWorkflowDiffAndSaveWorkflows(PublishDataObject publishDataObject,long processId, Map<String, String> workflowLinkedServices) throws PublishException {
		LOGGER.D().debugLog(Logger.T, "Workflow publish Processing started");
		List<WorkflowInfo> previouslyPublishedWorkflowsList = getPreviouslyPublishedWorkFlowsList(publishDataObject);
		List<WorkflowInfo> previouslyPublishedAPIWorkflowsList = workflowInfoService.getWorkflows(WorkflowType.API.getType(), null);
		// Extends the list returned by getPreviouslyPublishedWorkFlowsList in place, so that list
		// has to accept additions.
		previouslyPublishedWorkflowsList.addAll(previouslyPublishedAPIWorkflowsList);
		WorkflowDeltaIdentifier workflowDeltaIdentifer= new WorkflowDeltaIdentifier(previouslyPublishedWorkflowsList);

		workflowDeltaIdentifer.addPublishRequestWorkflows(publishDataObject.getWorkflowMap().values(),processId);

		List<Long> deleteWorkflowIds= workflowDeltaIdentifer.getDeletedWorkflowIds();
		List<WorkflowInfo> insertedOrUpdatedWorkflowList=workflowDeltaIdentifer.getUpdatedOrInsertedWorkflowList();
		LOGGER.D().debugLog(Logger.T, "Updated or inserted  Workflow list published is {}", insertedOrUpdatedWorkflowList);
		processAPIWorkflowLinkedServicesInfo(previouslyPublishedAPIWorkflowsList, insertedOrUpdatedWorkflowList, workflowLinkedServices);
		workflowInfoService.saveAll(insertedOrUpdatedWorkflowList);
		LOGGER.D().debugLog(Logger.T, "deleted workflow ids are {}", deleteWorkflowIds);
		workflowInfoService.deleteWorkflows(deleteWorkflowIds);

		LOGGER.D().debugLog(Logger.T, "Workflow publish Processing done");
	}

	private void processAPIWorkflowLinkedServicesInfo(List<WorkflowInfo> previouslyPublishedAPIWorkflowsList, List<WorkflowInfo> insertedOrUpdatedWorkflowList, Map<String, String> workflowLinkedServicesMap) {
		LOGGER.D().debugLog(Logger.T, "Processing integration workflows linked services info");
		populateWFLinkedServicesInWorkflowInfoEntity(previouslyPublishedAPIWorkflowsList, insertedOrUpdatedWorkflowList, workflowLinkedServicesMap);
		// Link rows are pruned only when API workflows existed before and this publish carries
		// linked services; otherwise existing rows are left alone.
		if(CollectionUtils.isNotEmpty(previouslyPublishedAPIWorkflowsList) && MapUtils.isNotEmpty(workflowLinkedServicesMap)) {
			deleteUnlinkedWFLinkedServicesInfo(previouslyPublishedAPIWorkflowsList, workflowLinkedServicesMap);
		}
	}

	/**
	 * Only services that appear in this publish are checked. A stored link for such a service is
	 * deleted when its service, operation and version key is missing from the new map; e.g. a
	 * stored link to orders/getOrder/1.0 is dropped when orders is republished linked only through
	 * listOrders.
	 */
	private void deleteUnlinkedWFLinkedServicesInfo(List<WorkflowInfo> previouslyPublishedAPIWorkflowsList, Map<String, String> workflowLinkedServicesMap) {

		Map<String, Set<WorkflowLinkedServices>> previousWFLinkedServicesMap = new HashMap<String, Set<WorkflowLinkedServices>>();
		List<Long> toBeDeletedIds = new ArrayList<Long>();
		Set<WorkflowLinkedServices> existingWorkflowLinkedServices = WorkflowPublishUtils.getAllWorkflowLinkedServicesList(previouslyPublishedAPIWorkflowsList);
		// Returns early when nothing was linked before or nothing is linked now, so the key
		// comparison below never runs on empty input.
		if(CollectionUtils.isEmpty(existingWorkflowLinkedServices)) {
			return;
		}

		previousWFLinkedServicesMap = WorkflowPublishUtils.createWorkflowLinkedServicesMap(existingWorkflowLinkedServices);

		// loop through all new workflow linked operations list and check if any
		// linked operation is not present in current map(to be published) but
		// present in previously published workflowlinkedinfo then delete those
		// previously published workflow linked operations
		Set<String> linkedServicesInCurrentPublish = WorkflowPublishUtils.getLinkedServicesInCurrentPublish(workflowLinkedServicesMap);
		if(MapUtils.isEmpty(previousWFLinkedServicesMap) || CollectionUtils.isEmpty(linkedServicesInCurrentPublish)) {
			return;
		}
		for(String linkedService : linkedServicesInCurrentPublish) {
			if(previousWFLinkedServicesMap.containsKey(linkedService)) {
				Set<WorkflowLinkedServices> wfLinkedServices = previousWFLinkedServicesMap.get(linkedService);
				for(WorkflowLinkedServices workflowLinkedService : wfLinkedServices){
					String linkedServiceKey = WorkflowPublishUtils.createLinkedServicesKey(workflowLinkedService.getLinkedService(), workflowLinkedService.getLinkedOperation(), workflowLinkedService.getLinkedServiceVersion());
					if(!workflowLinkedServicesMap.containsKey(linkedServiceKey)) {
						LOGGER.D().debugLog(Logger.T, "Integration WF with id:{} is unlinked from {}", workflowLinkedService.getWorkflowId(), workflowLinkedService.getLinkedService());
						toBeDeletedIds.add(workflowLinkedService.getId());
					}
				}
			}
		}
		deleteWFLinkedServicesById(toBeDeletedIds);

	}

	// deletes the integration workflows linked services which are associated with the apps we delete
	private void deleteAPIWFLinkedServiceInfo(List<AppVersion> appVersionsList) {
		List<Long> toBeDeletedWFLinkedServicesIds = new ArrayList<Long>();
		List<WorkflowLinkedServices> existingWorkflowLinkedServicesList = workflowLinkedInfoService.getAll();
		if(CollectionUtils.isEmpty(existingWorkflowLinkedServicesList)) {
			return;
		}
		Set<WorkflowLinkedServices> existingWorkflowLinkedServices = Sets.newHashSet(existingWorkflowLinkedServicesList);
		Map<String, Set<WorkflowLinkedServices>> wfLinkedServicesMap = WorkflowPublishUtils.createWorkflowLinkedServicesMap(existingWorkflowLinkedServices);
		if(MapUtils.isEmpty(wfLinkedServicesMap)) {
			return;
		}
		for (AppVersion app : appVersionsList) {
			if(wfLinkedServicesMap.containsKey(app.getAppId())) {
				Set<WorkflowLinkedServices> existingWFlinkedServices = wfLinkedServicesMap.get(app.getAppId());
				for(WorkflowLinkedServices existingWFlinkedServiceInfo : existingWFlinkedServices) {
					if(existingWFlinkedServiceInfo.getLinkedService().equals(app.getAppId()) && existingWFlinkedServiceInfo.getLinkedServiceVersion().equals(app.getVersion())) {
						toBeDeletedWFLinkedServicesIds.add(existingWFlinkedServiceInfo.getId());
					}
				}
			}
		}
		deleteWFLinkedServicesById(toBeDeletedWFLinkedServicesIds);
	}

	/**
	 * An empty id list does nothing; otherwise the session is flushed right after the delete so
	 * the removals reach the database before later work in the same session.
	 */
	private void deleteWFLinkedServicesById(List<Long> toBeDeletedWFLinkedServicesIds) {
		if(CollectionUtils.isNotEmpty(toBeDeletedWFLinkedServicesIds)) {
			workflowLinkedInfoService.deleteWorkflowLinkedInfo(toBeDeletedWFLinkedServicesIds);
			workflowLinkedInfoService.flushCurrentSession();
		}
	}

	/**
	 * Only API-triggered workflows whose names appear in the built entity map are changed; when a
	 * workflow already has linked services, they are reconciled with the new set before the new
	 * set replaces them.
	 */
	private void populateWFLinkedServicesInWorkflowInfoEntity(List<WorkflowInfo> previouslyPublishedAPIWorkflowsList, List<WorkflowInfo> insertedOrUpdatedWorkflowList, Map<String, String> workflowLinkedServicesMap) {
		LOGGER.D().debugLog(Logger.T, "Populating integration workflows linked services into workflow entities");
		Map<String, Set<WorkflowLinkedServices>> workflowLinkedServicesEntityMap = WorkflowPublishUtils.createWorkflowLinkedServicesEntityMap(previouslyPublishedAPIWorkflowsList, insertedOrUpdatedWorkflowList, workflowLinkedServicesMap);

		for(WorkflowInfo workflowInfo: insertedOrUpdatedWorkflowList) {
			if(WorkflowType.API.getType().equals(workflowInfo.getTriggerType())) {
				String workflowName = workflowInfo.getName();
				if(workflowLinkedServicesEntityMap.containsKey(workflowName)) {
					Set<WorkflowLinkedServices> workflowLinkedServices = workflowLinkedServicesEntityMap.get(workflowName);
					Set<WorkflowLinkedServices> existingWorkflowLinkedServices = workflowInfo.getWorkflowLinkedServices();
					if(CollectionUtils.isNotEmpty(existingWorkflowLinkedServices)) {
						WorkflowPublishUtils.processCurrentWorkflowLinkedServices(existingWorkflowLinkedServices, workflowLinkedServices);
					}
					workflowInfo.setWorkflowLinkedServices(workflowLinkedServices);
				}
			}
		}
	}

	/**
	 * The list from getWorkflowsLinkedToServices is extended with every event workflow, so the
	 * delta covers both kinds.
	 */
	private List<WorkflowInfo> getPreviouslyPublishedWorkFlowsList(PublishDataObject publishDataObject) {
		List<WorkflowInfo> publishedWorkFlows = workflowInfoService.getWorkflowsLinkedToServices(WorkflowPublishUtils.getObjectServiceNames(publishDataObject));
		publishedWorkFlows.addAll(workflowInfoService.getWorkflows(WorkflowType.EVENT.getType(), null));
		return publishedWorkFlows;
	}

	/**
	 * A workflow is unpublished when its name equals a deleted app id and its version equals that
	 * app's version, e.g. AppVersion(orders, 1.0) removes a deployed "orders" workflow at 1.0 but
	 * not one at 2.0. If an app id appears twice in the request, the later AppVersion wins in the
	 * map while the name stays in the list twice, so a match adds the id twice.
	 */
	private List<Long> getWorkflowsIdsForUnpublish(List<WorkflowInfo> existingWorkflowsList, List<AppVersion> appVersionsList) {
		List<String> existingWorkflows =  new ArrayList<String>();
		List<String> appVersions = new ArrayList<String>();
		Map<String, WorkflowInfo> workflowsMap =  new HashMap<String, WorkflowInfo>();
		Map<String, AppVersion> appVersionsMap = new HashMap<String, AppVersion>();
		List<Long> unpublishWorkflowsIdList = new ArrayList<Long>();
		
		for (AppVersion appVersion : appVersionsList) {
			appVersionsMap.put(appVersion.getAppId(), appVersion);
			appVersions.add(appVersion.getAppId());
		}

		for (WorkflowInfo workflow : existingWorkflowsList) {
			workflowsMap.put(workflow.getName(), workflow);
			existingWorkflows.add(workflow.getName());
		}
		
		// retainAll keeps only app ids that are also workflow names, so the map lookups below
		// always find an entry.
		appVersions.retainAll(existingWorkflows);

		if (CollectionUtils.isNotEmpty(appVersions)) {
			for (String appName : appVersions) {
				if (workflowsMap.get(appName).getVersion().equals(appVersionsMap.get(appName).getVersion())) {
					unpublishWorkflowsIdList.add(workflowsMap.get(appName).getId());
				}
			}
		}
		
		return unpublishWorkflowsIdList;
	}

    /**
     * True only when the skip flag is off and no operation names are stored at all; a single
     * stored name turns the backfill off.
     */
    private boolean isOperationNamesExtractionRequired() {
    	boolean skipOperationNameExtraction = ConfigUtility.getBoolean("KONY_SERVER_SKIP_OPERATION_NAMES_EXTRACTION", false);
    	return (!skipOperationNameExtraction && appInfoService.getAppOperationNamesCount() <= 0) ? true: false;
    }
    
    /**
     * True only when the skip flag is off and at least one service lacks a category.
     */
    private boolean isServiceCategoryExtractionRequired() {
    	boolean skipServiceCategoryExtraction = ConfigUtility.getBoolean("KONY_SERVER_SKIP_SERVICE_CATAGORY_NAMES_EXTRACTION", false);
		return (!skipServiceCategoryExtraction && appInfoService.getServicesWithoutCategoryCount() > 0) ? true : false;

    }
}
