/*
 * Runs the long-running parts of publishing and removing apps: deploying or undeploying WAR files
 * through a deployment manager, saving published app and workflow data, running Flyway migrations,
 * storing uploaded web-app zips in the database, and waiting for cluster nodes to acknowledge a
 * change. Progress and outcome are recorded against one process GUID through ProcessInfoService,
 * and each step moves that process to a new DeployStatus, ending in a final flagged status. The
 * @Async entry points hand the work to Spring's executor so the request thread returns at once.
 * The service publish path runs the data save and migrations, then client assets, then cleanup of
 * the publish directory, then the node wait.
 */
package com.wellato.console.admin.threads.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.admin.deployment.DeploymentException;
import com.wellato.admin.deployment.KonyDeploymentManager;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.deployment.ServiceDeployRequest;
import com.wellato.console.admin.domain.AppWarInfo;
import com.wellato.console.admin.domain.NodeNotifier;
import com.wellato.console.admin.domain.NodeStatus;
import com.wellato.console.admin.domain.NotificationProcessStatus;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.WebApp;
import com.wellato.console.admin.domain.WebAppContent;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.service.AppInfoService;
import com.wellato.console.admin.service.AppWarInfoService;
import com.wellato.console.admin.service.NodeNotifierService;
import com.wellato.console.admin.service.NodeStatusService;
import com.wellato.console.admin.service.NotificationStatusService;
import com.wellato.console.admin.service.ProcessInfoService;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.admin.service.WebAppService;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.middleware.db.DatabaseMigrationHelper;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.TimerProperties;
import com.solvavo.middleware.connectors.dataadapter.StorageDatabaseDetails;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.timer.TimerActions;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;

@Component
@EnableAsync
@Configuration
public class BasicDeploymentInvoker {

	/**
	 * Path segments under the published-apps directory where the EAS Flyway scripts are expected,
	 * giving "<publish dir>/EAS_SCHEMA/FLYWAY".
	 */
	public static final String EAS_SCHEMA = "EAS_SCHEMA";
	public static final String FLYWAY = "FLYWAY";

	@Autowired
	private AppWarInfoService appWarInfoService;

	@Autowired
	private ProcessInfoService processInfoService;

	@Autowired
	private AppInfoService appInfoService;

	@Autowired
	private PublishHandler publishHandler;

	@Autowired
	private PublishValidationService publishValidationService;

	@Autowired
	private WebAppService webAppService;
	
	/**
	 * Creates and saves the notifier records that cluster nodes acknowledge after a publish, and
	 * stores their failure details.
	 */
	@Autowired
	private NodeNotifierService timerNotificationService;
	
	@Autowired
	private NodeStatusService nodeStatusService;
	
	@Autowired 
	private NotificationStatusService notificationStatusService;

	/**
	 * Lower bound, in seconds, for the node acknowledgement wait; a configured timeout below 1200
	 * is raised to 1200.
	 */
	public static final long PUBLISH_DEFAULT_TIMEOUT = 1200;

	/**
	 * Name of the zip entry, matched without regard to case and only at the archive root, whose
	 * text becomes the web app's properties and channel.
	 */
	private static final String PROPERTIES_JSON = "meta.json";

	/**
	 * Configuration key whose value names the schema that the EAS migration runs against.
	 */
	private static final String KONY_SERVER_EAS_SCHEMA = "KONY_SERVER_EAS_SCHEMA";

	private static final Logger LOGGER = Logger.getLogger(BasicDeploymentInvoker.class);

	/**
	 * Spawns thread for undeployAppWar functionality to prevent blocking of
	 * current thread
	 * 
	 * @param appWarNameList
	 */
	@Async
	public void undeployApplication(KonyDeploymentManager deploymentManager, List<String> appWarNameList,
			String processGuid) {

		// Each app is handled on its own: an exception for one app is caught inside the loop, so
		// the rest are still undeployed.
		for (String appwarName : appWarNameList) {
			// Starts pessimistic; only the success branches below change it to removed.
			String status = DeployStatus.remove_failed.name();
			try {
				LOGGER.I().infoLog(Logger.T, "undeploying app: {}", appwarName);

				processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.undeploying.name());
				if (deploymentManager.isWebAppRunningonServer(appwarName)) {
					String deployGuid = deploymentManager.unDeployApp(appwarName);

					DeployResponseBean deploymentStatus = deploymentManager.getDeployementStatus(deployGuid, true);

					LOGGER.D().debugLog(Logger.T, "Deployment status of process with id {} is {}", deployGuid,
							deploymentStatus.getStatus().name());

					// Success is recognized when the blocking status call returns the deployed
					// state for the undeploy GUID; any other state leaves remove_failed.
					if (deploymentStatus.getStatus() == com.wellato.admin.deployment.DeployResponseBean.DeployStatus.deployed) {
						LOGGER.I().infoLog(Logger.T, "successfully undeployed app: {}", appwarName);
						status = DeployStatus.removed.name();
					} else {
						LOGGER.E().errorLog(Logger.T, "failed to undeploy app: {}", appwarName);
					}
				} else {
					// An app that is not running on the server counts as already removed, so its
					// stored record is still deleted below.
					LOGGER.E().errorLog(Logger.T, "webapp not running on appserver");
					processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.webapp_not_found.name());
					status = DeployStatus.removed.name();
				}

			} catch (Exception e) {
				LOGGER.E().errorLog(Logger.T, "Error while undeploying the webapp", e);
			}
			// Runs after every app, whether it succeeded, failed or threw, so the process always
			// gets a flagged status and the stored war info is deleted with that status.
			processInfoService.updateProcessInfoStatus(processGuid, status, true);
			appWarInfoService.deleteAppWarInfoByAppwarNamesList(Collections.singletonList(appwarName), status);
		}

	}

	/**
	 * @param deploymentManager
	 * @param appWarInfo
	 * @param appWarPath
	 * @return
	 * @throws DeploymentException
	 */
	public DeployResponseBean deployApplication(KonyDeploymentManager deploymentManager, AppWarInfo appWarInfo,
			String appWarPath) throws DeploymentException {
		// Exceptions from the deployment manager are not caught here; they reach the caller as
		// they are.
		String deployGuid = null;

		// The server checks by the file name alone, e.g. "/tmp/pub/orders.war" gives "orders.war".
		String name = FilenameUtils.getName(appWarPath);

		// An app already running is redeployed instead of deployed fresh.
		if (deploymentManager.isWebAppRunningonServer(name)) {
			LOGGER.I().infoLog(Logger.T, "Redeploying the app: {} with app id {}", name, appWarInfo.getAppWarName());
			deployGuid = deploymentManager.reDeploy(appWarPath);
		} else {
			LOGGER.I().infoLog(Logger.T, "Deploying app: {} with app id {}", name, appWarInfo.getAppWarName());
			deployGuid = deploymentManager.deploy(appWarPath);
		}

		// Passes true to the status call for the new GUID and returns its result directly.
		DeployResponseBean deploymentStatus = deploymentManager.getDeployementStatus(deployGuid, true);

		LOGGER.D().debugLog(Logger.T, "Deployment status of process with id {} is: {}", deployGuid,
				deploymentStatus.getStatus().name());

		return deploymentStatus;
	}

	/**
	 * Executes the flyway migration scripts against the storage database of
	 * each app
	 * 
	 * @param appIdList
	 */

	public void executeFlywayScripts(List<String> appIdList, String processGuid, String envGuid) {
		LOGGER.D().debugLog(Logger.T, "START: executing flyway scripts");
		// With a null or empty list nothing runs and no status is changed.
		if (CollectionUtils.isNotEmpty(appIdList)) {
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.executing_Flyway.name());
			for (String appId : appIdList) {
				// Single-element array because the migration helper takes an array of schema
				// names; this method migrates one schema per app.
				String[] schemaName = new String[1];
				DatabaseHelper databaseHelper = null;
				String flywayPath = null;
				try {
					databaseHelper = DatabaseHelperFactory.createDatabaseHelper();
					schemaName[0] = databaseHelper.getStorageDatabaseName(appId, envGuid);
					// Scripts for each app are read from a folder named after that app's storage
					// database, e.g. "<publish dir>/app_db/".
					flywayPath = FileUtils.getPublishedAppsDirPath() + schemaName[0] + "/";
					StorageDatabaseDetails storageDatabase = databaseHelper.getStorageDatabaseDetails();
					// The storage database is created before migrating, using the password of the
					// configured storage database.
					databaseHelper.createDatabase(schemaName[0], storageDatabase.getPassword());
					databaseHelper.executeDatabaseMigrationScripts(flywayPath, schemaName,
							databaseHelper.getComponentProperties(), true);
					LOGGER.I().infoLog(Logger.T, "Finished migration on databases.");
				} catch (Exception e) {
					LOGGER.E().errorLog(Logger.T, "Database migration failed.", e);
					processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deploy_failed.name(), true);
					processInfoService.updateProcessInfoError(processGuid,
							"Database Migration failed with error : " + e.getMessage());
					// The first failing app stops the loop, so later apps in the list are not
					// migrated.
					break;
				} finally {
				  // Deletes the app's script folder whether the migration succeeded or not; if the
				  // helper failed before the path was built, the path is still null here.
				  PublishHelper.deleteQuietly(flywayPath);
				}
			}
			// Called after the loop on both the normal and the break path.
			processInfoService.updateFinalProcessInfoStatus(processGuid, DeployStatus.deployed);
		}
		LOGGER.D().debugLog(Logger.T, "END: executing flyway scripts");
	}

	/**
	 * @param processGuid
	 * @param processId
	 * @param publishDataObject
	 * @param tenantBean
	 */
	public void findAppDiffAndSaveAppInfoAndExecFlywayScriptsAndSaveWorkflows(String processGuid, long processId,
			PublishDataObject publishDataObject, TenantBean<AppCache> tenantBean) {
		processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.saving_data.name());
		LOGGER.D().debugLog(Logger.T, "saving data to data base");
		// Keeps a mapping of service id vs linked ID
		try {
			// Filled by the first handler call and read by the second, so the two calls must stay
			// in this order.
			Map<String, String> workflowLinkedServices = new HashMap<>();
			publishHandler.findApplicationDiffAndSaveAppInfoAndPopulateWorkflowLinkedEntitiesFromServiceDef(
					publishDataObject, workflowLinkedServices);

			publishHandler.findWorkflowDiffAndSaveWorkflows(publishDataObject, processId, workflowLinkedServices);

			// Asset cleanup runs after app info and workflows are saved and before any migration.
			appInfoService.deleteAppAssets();

			if (publishDataObject.isPublishTypeEas()) {
				String schemaName = ConfigUtility.getProperty(KONY_SERVER_EAS_SCHEMA);
				// An EAS migration failure is recorded on the process but not thrown, so the
				// per-app migrations below still run.
				executeFlywayScriptsForEas(processGuid, schemaName);
			}

			// With no app ids the process is marked deployed here; otherwise executeFlywayScripts
			// sets the final status.
			if (CollectionUtils.isNotEmpty(publishDataObject.getAppIdList())) {
				processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.creating_thread.name());

				String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
				executeFlywayScripts(publishDataObject.getAppIdList(), processGuid, envGuid);
			} else {
				processInfoService.updateFinalProcessInfoStatus(processGuid, DeployStatus.deployed);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Application publish failed with error : ", e);
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deploy_failed.name(), true);
			processInfoService.updateProcessInfoError(processGuid,
					"Application publish failed with error : " + e.getMessage());
		}

	}

	/**
	 * @param clientAssetZip
	 * @param requestJson
	 * @throws PublishValidationException
	 * @throws IOException
	 */
	public void processClientAssets(ZipFile clientAssetZip, String requestJson)
			throws PublishValidationException, IOException {
		// The request JSON is converted to service deploy requests, which the validation service
		// applies to the asset zip.
		List<ServiceDeployRequest> deployRequestList = PublishHelper
				.convertRequestJsonToServiceDeployRequest(requestJson);
		publishValidationService.processClientAssets(deployRequestList, clientAssetZip);
	}

	/**
	 * @param tenantBean
	 * @param processInfo
	 * @param timerAction
	 * @param finalStatus
	 */
	@Async
	public void waitForNodesToLoad(TenantBean<AppCache> tenantBean, ProcessInfo processInfo, TimerActions timerAction, DeployStatus finalStatus) {
		// Do not notify in case of multi-tenancy
		if (!TenantUtilities.isMultiTenant()) {
			// The notification is tied to the process id, the action name and the tenant
			// identifier.
			NodeNotifier nodeNotifier = timerNotificationService.createNotification(processInfo.getId(), timerAction.name(), tenantBean.getTenantIdentifier());
			LOGGER.D().debugLog(Logger.T, "Created Notification for action {} with process id {}", timerAction.name(), processInfo.getProcessGuid());
			// Reloads the process by GUID so the notification id is set on the stored row rather
			// than on the passed-in copy.
			processInfo = processInfoService.getByProcessGuid(processInfo.getProcessGuid());
			processInfo.setNotificationId(nodeNotifier.getId());
			processInfoService.saveOrUpdate(processInfo);
	        // In multi-tenant mode none of this runs, so this method leaves the process status
	        // unchanged.
	        waitForNodesToProcessNotification(nodeNotifier, processInfo, finalStatus);
        }
	}

	@Async
	public void findAppDiffAndSaveAppInfoAndExecFlywayScriptsAndSaveClientAssetsAsyncAndSaveWorkflows(
			ProcessInfo processInfo, PublishDataObject publishDataObject, TenantBean<AppCache> tenantBean,
			ZipFile zipFile, String requestJson) throws PublishValidationException, IOException {
		// Only processClientAssets can throw out of this block, because the save-and-migrate step
		// catches its own exceptions.
		try {
			findAppDiffAndSaveAppInfoAndExecFlywayScriptsAndSaveWorkflows(processInfo.getProcessGuid(), processInfo.getId(),
					publishDataObject, tenantBean);
			if (zipFile != null) {
				processClientAssets(zipFile, requestJson);
			}
		} finally {
			// The whole published-apps directory is removed even when asset processing throws.
			PublishHelper.deleteQuietly(FileUtils.getPublishedAppsDirPath());
		}
		// Reached only when nothing above threw; a failure in client assets skips the node wait.
		waitForNodesToLoad(tenantBean, processInfo, TimerActions.SERVICES_PUBLISH, DeployStatus.deployed);
	}

	/**
	 * @param nodeNotifier
	 * @param processInfo
	 * @param finalStatus
	 * @return
	 */
	public NodeNotifier waitForNodesToProcessNotification(NodeNotifier nodeNotifier, ProcessInfo processInfo, DeployStatus finalStatus) {
		try {
			// The node wait runs only when notification mode is on, the server is single-tenant
			// and a notifier exists; otherwise the notifier is returned and the process status is
			// left unchanged.
			boolean isNotificationModeEnabled = (Boolean) TimerProperties.IS_TIMER_NOTIFICATION_MODE.getFromConfig();
			/*
			 * Do not notify and wait for the nodes to complete the processing in case of multi
			 * tenancy
			 */
	        if (isNotificationModeEnabled && !TenantUtilities.isMultiTenant()  && nodeNotifier!=null) {
				List<NodeStatus> activeNodes = nodeStatusService.getAllActiveNodes();
				LOGGER.D().debugLog(Logger.T, "Waiting for {} nodes to process the notification", activeNodes.size());
				List<NotificationProcessStatus> processedNotificationStatus = new ArrayList<>();

				// With no active nodes there is nothing to wait for, and the process goes straight
				// to the final status.
				if (!activeNodes.isEmpty()) {

					long startTime = System.currentTimeMillis();

					// Wait for the nodes to process the notification, polling at the configured interval
					Long waitTimeoutInSeconds = (Long) TimerProperties.NODES_LOAD_MAX_TIMEOUT.getFromConfig();
					LOGGER.D().debugLog(Logger.T, "waitTimeoutInSeconds -> {}",waitTimeoutInSeconds);
					// Example: a configured 300 becomes 1200, while 1800 stays 1800.
					waitTimeoutInSeconds = Math.max(waitTimeoutInSeconds, PUBLISH_DEFAULT_TIMEOUT);
					LOGGER.D().debugLog(Logger.T, "final waitTimeoutInSeconds -> {}",waitTimeoutInSeconds);
					// Sleeps before each check, so even when all nodes are done at once the wait
					// lasts at least one check interval.
					while (System.currentTimeMillis() - startTime < TimeUnit.SECONDS.toMillis(waitTimeoutInSeconds)) {
						// Wait for the configured interval before checking the status
						Thread.sleep(
								TimeUnit.SECONDS.toMillis((Long) TimerProperties.NODE_STATUS_CHECK_WAIT_TIME.getFromConfig()));

						// Get the processed notifications
						processedNotificationStatus = notificationStatusService
								.getNotificationStatusByNotificationId(nodeNotifier.getId());
						LOGGER.D().debugLog(Logger.T, "Total active nodes -> {}", activeNodes.size());

						LOGGER.D().debugLog(Logger.T, "Total nodes processed the notification {} -> {}", nodeNotifier.getId(),
								processedNotificationStatus.size());

						// Stops as soon as acknowledgements reach the number of nodes that were
						// active when the wait began.
						if (processedNotificationStatus.size() >= activeNodes.size()) {
							LOGGER.D().debugLog(Logger.T, "{} nodes acknowledged the notification with process id {}",
								activeNodes.size(), nodeNotifier.getNotificationDetails());
							break;
						}
					}
					// A node that acknowledged with any status other than "completed" counts as
					// failed.
					List<NotificationProcessStatus> failedNotifications = new ArrayList<>();
					processedNotificationStatus.forEach(notificationStatus -> {
						if (!("completed".equals(notificationStatus.getStatus())))
							failedNotifications.add(notificationStatus);
					});
					List<NodeStatus> inActiveNodes = new ArrayList<>();
					// Inactive nodes are computed only when the counts differ: active nodes whose
					// id appears in no acknowledgement.
					if (processedNotificationStatus.size() != activeNodes.size()) {
						LOGGER.D().debugLog(Logger.T, "Waited for {} seconds, acknowledgement is not recieved from {} nodes",
								waitTimeoutInSeconds, activeNodes.size() - processedNotificationStatus.size());
						List<Long> nodeIds = processedNotificationStatus.stream()
								.map(status -> status.getNodeId()).collect(Collectors.toList());

						inActiveNodes = activeNodes.stream().filter(node -> !nodeIds.contains(node.getId()))
								.collect(Collectors.toList());

					}
					// Example: active nodes 1, 2, 3, with node 1 "completed" and node 2 reporting
					// an error, gives Failures [2] and InActive [3].
					updateTheNotificationWithFailedNodeDetails(nodeNotifier, failedNotifications, inActiveNodes);
				} 
				// The final status is set even when some nodes failed or never answered; those
				// details go only to the notifier.
				processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(), finalStatus.name(), true);
			}
		} catch (InterruptedException e) {
			LOGGER.E().errorLog(Logger.T, "Failed to wait for the nodes to load", e);
			// On interrupt the process still gets its final status, and the thread's interrupt
			// flag is restored for the caller.
			processInfoService.updateProcessInfoStatus(processInfo.getProcessGuid(), finalStatus.name(), true);
			Thread.currentThread().interrupt();
		}
		return nodeNotifier;
	}

	private void updateTheNotificationWithFailedNodeDetails(NodeNotifier nodeNotifier,
			List<NotificationProcessStatus> notificationsFailed, List<NodeStatus> inActiveNodes) {
		// Builds {"Failures":[{"nodeId","errMsg"}],"InActive":[{"nodeId"}]}; each failed
		// acknowledgement adds its error message, and each silent node adds only its id.
		JsonArray failedNodeData = new JsonArray();
		notificationsFailed.forEach(node -> {
			LOGGER.D().debugLog(Logger.T, "Node with id {} failed to load notification with process id {}",
					node.getNodeId(), nodeNotifier.getNotificationDetails());
			JsonObject nodeDetail = new JsonObject();
			nodeDetail.addProperty("nodeId", node.getNodeId());
			nodeDetail.addProperty("errMsg", node.getErrorMessage());
			failedNodeData.add(nodeDetail);
		});
		JsonArray inActiveNodesArray = new JsonArray();
		inActiveNodes.forEach(node -> {
			LOGGER.D().debugLog(Logger.T, "Node with id {} did not pick notification with process id {}",
				node.getNodeId(), nodeNotifier.getNotificationDetails());
			JsonObject nodeDetail = new JsonObject();
			nodeDetail.addProperty("nodeId", node.getNodeId());
			inActiveNodesArray.add(nodeDetail);
		});
		JsonObject failedNodes = new JsonObject();
		failedNodes.add("Failures", failedNodeData);
		failedNodes.add("InActive", inActiveNodesArray);
		LOGGER.D().debugLog(Logger.T, "Nodes failed to load notification with process id {} -> {}",
				nodeNotifier.getNotificationDetails(),
				failedNodes);
		// The notifier is marked Failed and saved only if at least one node failed or stayed
		// silent; otherwise it is left as it is.
		if(notificationsFailed.size()>0||inActiveNodes.size()>0) {
			nodeNotifier.setStatusDetails(failedNodes.toString());
	        nodeNotifier.setStatus("Failed");
	        timerNotificationService.saveOrUpdate(nodeNotifier);
		}
	}

	@Async
	public void processZipAndPublishAsync(ProcessInfo processInfo, String tempDir, ZipFile zipfile) {

		String processGuid = processInfo.getProcessGuid();
		LOGGER.D().debugLog(Logger.T, "Traversal of zip and setting of webapp started for request guid: {}",
				processGuid);
		try {
			// The web app is named after the zip's base name, e.g. "/tmp/upload/portal.zip" gives
			// "portal".
			String webAppName = zipfile.getName();
			webAppName = FilenameUtils.getBaseName(webAppName);
			WebApp webApp = webAppService.getWebAppByName(webAppName);

			// A new app gets its base name as both the app name and the zip name.
			if (webApp == null) {
				webApp = new WebApp();
				webApp.setWebAppName(webAppName);
				webApp.setWebAppZipName(webAppName);
			} else {
				// Loads an existing app with its content and empties that content, so the zip's
				// entries become its whole content.
				webApp = webAppService.getWebAppWithContentById(webApp.getWebAppId());
				clearWebAppContent(webApp.getWebAppContent());
			}
			webApp.setProcessInfo(processInfo);
			unzipAndVisit(zipfile, tempDir, webApp);

			LOGGER.D().debugLog(Logger.T, "Traversal of zip and setting of webapp completed for request guid: {}",
					processGuid);
			deployWebApp(webApp, processInfo);
		} catch (Exception e) {
			// Any failure, including a rethrow from deployWebApp, leaves the process flagged as
			// deploy_failed.
			LOGGER.E().errorLog(Logger.T, "Exception occurred while publishing webapp for request guid: {}", processGuid, e);
		 	processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deploy_failed.name(), true);
		} finally {
			// The zip is closed and then its file is deleted from disk, whatever the outcome.
			IOUtils.closeQuietly(zipfile);
			FileUtils.deleteQuietly(new File(zipfile.getName()));
		}

	}

	/**
	 * Reads entries straight from the archive; the destination directory only serves to compute
	 * relative entry paths, and nothing is written to disk here.
	 */
	private void unzipAndVisit(ZipFile zipfile, String destDirectory, WebApp webApp) throws Exception {
		InputStream zipIn = null;
		Path currentDir = Paths.get(destDirectory);
		Enumeration<? extends ZipEntry> entries = zipfile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			if (entry != null) {
				// Each entry gets its own stream, which is closed after the entry is processed.
				zipIn = zipfile.getInputStream(entry);
				prepareWebAppBean(webApp, zipIn, currentDir, entry);
			}
			zipIn.close();
		}
	}

	private void prepareWebAppBean(WebApp webApp, InputStream zipIn, Path currentDir, ZipEntry entry)
			throws IOException {
		// Resolving against the directory and then relativizing gives the entry's path relative to
		// the archive root, e.g. "css/app.css".
		Path filePath = currentDir.resolve(entry.getName());
		Path relativePath = currentDir.relativize(filePath);
		// Only a root-level "meta.json" matches; "sub/meta.json" is stored as plain content.
		if (PROPERTIES_JSON.equalsIgnoreCase(relativePath.toString())) {
			byte[] propertiesData = IOUtils.toByteArray(zipIn);
			// Decoded with the platform default charset.
			String metaJsonProperties = new String(propertiesData);
			webApp.setWebAppProperties(metaJsonProperties);
			try {
				// A malformed meta.json is only logged; the app is still stored, with no channel
				// set.
				webApp.setWebAppChannel(PublishHelper.getChannelInfo(metaJsonProperties));
			} catch (JsonSyntaxException e) {
				LOGGER.E().errorLog(Logger.T, "Error occured while reading channel information from meta.json", e);
			}
			// Reading the bytes used up the stream, so it is rebuilt from them to store meta.json
			// as content too.
			zipIn = new ByteArrayInputStream(propertiesData);
		}
		// Directory entries add no content row.
		if (!entry.isDirectory())
			addWebAppResource(webApp, zipIn, relativePath.toString());
	}

	private void addWebAppResource(WebApp webApp, InputStream zipIn, String relativePath) {
		WebAppContent webAppContent = prepareWebAppContentBean(zipIn, relativePath, webApp);
		// The content set is created on first use, since a new WebApp starts without one.
		if (webApp.getWebAppContent() == null) {
			Set<WebAppContent> webAppContentSet = new HashSet<WebAppContent>();
			webApp.setWebAppContent(webAppContentSet);
		}
		webApp.getWebAppContent().add(webAppContent);
	}

	private WebAppContent prepareWebAppContentBean(InputStream zipIn, String relativePath, WebApp webApp) {
		WebAppContent webAppContent = new WebAppContent();
		LOGGER.D().debugLog(Logger.T, "Setting resource [{}] to webAppContent.", relativePath);
		// Backslashes become forward slashes so paths from archives built on Windows match the
		// others.
		webAppContent.setWebAppResourcePath(PublishHelper.replaceBackslashWithForward(relativePath));
		webAppContent.setWebAppContent(webAppService.getBlobFromStream(zipIn));
		// Links each content row back to its app, keeping both sides of the relationship set
		// before saving.
		webAppContent.setWebApp(webApp);
		return webAppContent;
	}

	/**
	 * Empties the existing set in place instead of replacing it; a null or empty set is left
	 * untouched.
	 */
	private void clearWebAppContent(Set<WebAppContent> webAppContent) {
		if (CollectionUtils.isNotEmpty(webAppContent)) {
			webAppContent.clear();
		}
	}

	private void deployWebApp(WebApp webApp, ProcessInfo processInfo) throws Exception {
		String processGuid = processInfo.getProcessGuid();
		try {
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.saving_data.name());
			// Persist the web app in database

			LOGGER.I().infoLog(Logger.T, "START: Pushing artifacts to DB for request guid: {}", processGuid);
			setAndSaveWebApp(webApp);
			// Marked deployed with the final flag only after the save returns.
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.deployed.name(), true);
			LOGGER.I().infoLog(Logger.T, "END : Saved artifacts to DB for request guid: {}", processGuid);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to save webapp into database for request guid: {}", processGuid);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			// Rethrown so processZipAndPublishAsync marks the process deploy_failed.
			throw e;
		}
	}

	private void setAndSaveWebApp(WebApp webApp) {
		if (webApp != null) {
			webAppService.saveOrUpdate(webApp);
		}
	}

	/**
	 * Migrates the EAS schema through the admin data source instead of a per-app storage database.
	 */
	private void executeFlywayScriptsForEas(String processGuid, String schemaName) {
		String flywayPath = null; 
		try {
			// The FLYWAY folder of eas_resources.zip, extracted into "<publish dir>/EAS_SCHEMA/".
			flywayPath =  new StringBuilder(FileUtils.getPublishedAppsDirPath()).append("/").append(EAS_SCHEMA)
					.append("/").append(FLYWAY).toString();
			// Logged as executing_Flyway under the same process, so the EAS step looks like any
			// other migration stage.
			processInfoService.updateProcessInfoStatus(processGuid, DeployStatus.executing_Flyway.name()); 
			DatabaseMigrationHelper.executeFlywayMigrate(DatabaseManagerFactory.getDatabaseManager().getAdminDataSource(), flywayPath,
					null, true,schemaName );
			LOGGER.I().infoLog(Logger.T, "Finished migration on databases.");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Database migration failed.", e);
			// Failure is recorded on the process and not thrown, so the calling publish carries
			// on.
			processInfoService.updateProcessInfoStatus(processGuid,
					DeployStatus.deploy_failed.name(), true);
			processInfoService.updateProcessInfoError(processGuid,
					"Database Migration failed with error : " + e.getMessage());
		} finally {
			  // The FLYWAY folder is deleted whether the migration succeeded or not.
			  PublishHelper.deleteQuietly(flywayPath);
		}
		LOGGER.D().debugLog(Logger.T, "END: executing flyway scripts");
	}

}
