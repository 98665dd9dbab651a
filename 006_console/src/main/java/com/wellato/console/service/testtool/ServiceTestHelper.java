/*
 * Runs one integration service in a test sandbox, returns its outcome as a JSON string, and
 * reports request, response and error events to an observer. loadApplications builds or looks up
 * the application metadata, first unpacking an optional zip of shared assets and services and
 * putting its jars on the middleware class path. testService then loads the publish object's
 * assets and jars, initializes adapters and executes the service through the connector that the
 * service delegate picks. Its finally block unloads the custom jars and deletes the published-apps
 * directory. loadJars and unloadJars share a customjars folder under the JVM temp directory, and
 * get results on objects are reshaped into a records array.
 */
package com.wellato.console.service.testtool;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.adapter.event.DataAdapterEvent;
import com.wellato.adapter.event.DataAdapterEventNotifier;
import com.wellato.adapter.event.DataAdapterEventObserver;
import com.wellato.adapter.event.DataAdapterEventType;
import com.wellato.adapter.event.detail.DefaultEventDetail;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.console.admin.service.UserConfigService;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetManager;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.classloader.ClassLoaderProperties;
import com.solvavo.middleware.classloader.MiddlewareClassloaderFactory;
import com.solvavo.middleware.classloader.resources.ConfigurationProperties;
import com.solvavo.middleware.classloader.resources.ConfigurationPropertiesManager;
import com.solvavo.middleware.connectors.Connector;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterTask;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterUtil;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.dataobject.ResultToJSON;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.mapper.DCRNodeFactory;
import com.solvavo.middleware.mapper.ResultNode;
import com.solvavo.middleware.mapper.ServiceInputNode;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.registry.vo.ServiceConfig;
import com.solvavo.middleware.services.ServiceDelegate;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.timer.TimerUtils;
import com.solvavo.middleware.utilities.ConfigMapUtils;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.IdentityUtils;
import com.solvavo.middleware.utilities.JsonUtil;
import com.solvavo.middleware.utilities.MapperUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.ResponseUtils;
import com.solvavo.middleware.utilities.ServiceUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.json.simple.JSONValue;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring bean whose two injected services are used for validating uploaded jars and assets and for
 * reading configuration parameters from the database.
 */
@Component
public class ServiceTestHelper {

	private static final Logger LOGGER = Logger.getLogger(ServiceTestHelper.class);
    /**
     * Key under which results and errors are wrapped; processResponseBasedOnServiceType reads the
     * same key back, so both sides change together.
     */
    private static final String RESPONSE = "response";

    @Autowired
    private PublishValidationService publishValidationService;

    @Autowired
    private UserConfigService userConfigService;

    /**
     * Expects the observer to be a ServiceTestObserver whenever events are fired, because it is
     * cast to set the service id. Returns the JSON produced by mapResultToJson,
     * getPassthroughResponse or mapExceptionToJson, after processResponseBasedOnServiceType.
     */
    String testService(String serviceId, DataControllerRequest dcRequest, DataAdapterEventObserver observer, PublishDataObject publishObject,
                       ApplicationMetadata appMetadata, ModifiableAppCache appCache,
                       DataControllerResponse dcResponse) {

        // Stays empty when the service id is not found, because that branch only emits an event.
        String resultString = "";
        Service service = appMetadata.getService(serviceId);

        try {
            // Assets and jars are loaded into the app cache before the adapters are initialized
            // from that same cache.
            loadAssets(publishObject, appMetadata, appCache);
            DataAdapterUtil.performAdapterIntialization(appCache);
            if (service != null) {
                // The request must carry the app id, service id and registry cache before the
                // connector executes it.
                updateDcRequestWithAppIdAndServiceId(serviceId, dcRequest, appMetadata);
                DataController dataController = DataController.InstanceManager.getInstance();
                dataController.init();
                // The processor is looked up by the name "ServiceDelegator" and cast, and it
                // supplies the connector for this service.
                ServiceDelegate serviceDelegate = (ServiceDelegate) dataController.getProcessor("ServiceDelegator");
                ServiceMetadata serviceMetadata = ServiceUtils.getServiceMetadata(service);
                ConfigMapUtils.populateConfigMap(serviceMetadata.getService(), serviceMetadata);
                Connector connector = serviceDelegate.getConnector(service);
                connector.setCallingProcessor(serviceDelegate);

                // dummy events
                if(isSwaggerAdapter(service.getServiceConfig())) {
                  // For swagger and OpenAPI adapters, synthetic input and output events with empty
                  // nodes are sent before execution to support json path events. The observer's
                  // service id is set before each onEvent call so the event is attributed to this
                  // service.
                  LOGGER.D().debugLog(Logger.T,
                      "Adding dummy integration service events to support json path events for swagger adapter");
                  DataAdapterEvent requestEvent = new DataAdapterEvent(DataAdapterEventType.IntegrationServiceInput, service.getId());
                  requestEvent.addEventDetails(DataAdapterEventType.IntegrationServiceInput.getId(), MapperUtility.createNodeEventDetail(new ServiceInputNode()));
                  ((ServiceTestObserver) observer).setServiceId(service.getId());
                  observer.onEvent(requestEvent);

                  DataAdapterEvent responseEvent = new DataAdapterEvent(DataAdapterEventType.IntegrationServiceOutput, service.getId());
                  responseEvent.addEventDetails(DataAdapterEventType.IntegrationServiceOutput.getId(), MapperUtility.createNodeEventDetail(new ResultNode(new Result())));
                  ((ServiceTestObserver) observer).setServiceId(service.getId());
                  observer.onEvent(responseEvent);
                }
                // The request event is sent first, and the observer is then registered on the
                // connector so it also receives the events the connector raises during execute.
                if (areEventsSupported(service, connector)) {
                    LOGGER.D().debugLog(Logger.T, "Not a pass through service, adding the events.");
                    DataAdapterEvent requestEvent = new DataAdapterEvent(DataAdapterEventType.Request, service.getId());
                    requestEvent.addEventDetails("Request", MapperUtility.createNodeEventDetail(DCRNodeFactory.getNode(dcRequest)));
                    ((ServiceTestObserver) observer).setServiceId(service.getId());
                    observer.onEvent(requestEvent);
                    ((DataAdapterEventNotifier) connector).register(observer);
                }
                // The returned service replaces the old one, so the id and pass-through checks
                // below use the validated object.
                service = IdentityUtils.validateIdentityProviderChanges(service, dcRequest.getHeaderMap(), dcRequest);
                dcRequest.addRequestParam_("eventObserverID", service.getId());
                Result result = connector.execute(service, dcRequest, dcResponse);
                // Pass-through services leave their payload in the response attributes rather than
                // in the Result, so the string is read from dcResponse.
                if (ServiceUtils.isResponsePassThrough(service)) {
                    resultString = getPassthroughResponse(dcResponse, publishObject.getResponsePayloadType());
                } else {
                    resultString = mapResultToJson(result);
                }

                // The response event is always built but is only fired when events are supported.
                DataAdapterEvent responseEvent = new DataAdapterEvent(DataAdapterEventType.Response);
                responseEvent.setServiceID(service.getId());
                // The observer is detached from the connector before it gets the final 200 Success
                // event carrying the Result node.
                if (areEventsSupported(service, connector)) {
                    LOGGER.D().debugLog(Logger.T, "Not a pass through service, adding the events.");
                    ((DataAdapterEventNotifier) connector).unregister(observer);
                    responseEvent.addEventDetails("StatusCode", new DefaultEventDetail(Response.Status.OK.getStatusCode()));
                    responseEvent.addEventDetails("Status", new DefaultEventDetail("Success"));
                    responseEvent.addEventDetails("Response", MapperUtility.createNodeEventDetail(new ResultNode(result)));
                    observer.onEvent(responseEvent);
                }
            } else {
                // An unknown service produces a 400 Error event with no service id and no result
                // string.
                DataAdapterEvent responseEvent = new DataAdapterEvent(DataAdapterEventType.Response);
                responseEvent.addEventDetails("StatusCode", new DefaultEventDetail(Response.Status.BAD_REQUEST.getStatusCode()));
                responseEvent.addEventDetails("Status", new DefaultEventDetail("Error"));
                observer.onEvent(responseEvent);
            }

            // Adapters are destroyed on success here and again in the catch block. The catch block
            // guards its own destroy call, so a failure there is only logged and the error JSON is
            // kept.
            new DataAdapterTask(appCache).destroyAdapterIfExists(appMetadata.getApplicationVersion());
        } catch (Exception e) {
            // Any failure becomes a 500 event for the observer and an error JSON for the caller.
            mapExceptionToEvent(observer, e, service.getId());
            resultString = mapExceptionToJson(e);
            try {
                new DataAdapterTask(appCache).destroyAdapterIfExists(appMetadata.getApplicationVersion());
            } catch (Exception destroyException) {
                LOGGER.E().errorLog(Logger.T, "", destroyException);
            }
        } finally {
            // Runs whether or not execution threw, so the staged jars and extracted files are
            // removed after every test.
            unloadJars();
            PublishHelper.deleteQuietly(FileUtils.getPublishedAppsDirPath());
        }

        // Applies to success and error strings alike; the error shape is recognised and passed
        // through unchanged.
        return processResponseBasedOnServiceType(resultString,appMetadata,serviceId);

    }

    /**
     * Reshapes only when the service metadata exists, has a non-blank object id and its operation
     * id is "get" in any case. The string must then parse as an object holding a "response"
     * object. A body containing errmsg or ErrorMessage, such as the output of mapExceptionToJson,
     * is returned as it stands.
     */
    private String processResponseBasedOnServiceType(String resultString,
            ApplicationMetadata appMetadata, String serviceId) {
       if(appMetadata.getServiceMetadata(serviceId) != null
               && StringUtils.isNotBlank(appMetadata.getServiceMetadata(serviceId).getObjectId())
               && appMetadata.getServiceMetadata(serviceId).getOperationId().equalsIgnoreCase("get")) {
            JsonObject responseObject = JsonParser.parseString(resultString).getAsJsonObject().getAsJsonObject(RESPONSE);
            if (!responseObject.has("errmsg") && !responseObject.has("ErrorMessage")) {
            return processResponseInCaseOfSuccess(appMetadata, serviceId, responseObject);

            }
        }
    return resultString ;
    }

    /**
     * Reads the "chunkedresults_json" attribute. The content length is known only when that
     * attribute is a BufferedHttpEntity and is 0 otherwise. The branches are checked in order:
     * binary, JSON, over the size limit, then plain text. Returns null when there is no attribute
     * or stream.
     */
    String getPassthroughResponse(DataControllerResponse dcResponse, String responseType)
            throws IOException {

        LOGGER.D().debugLog(Logger.T, "Inside getPassthroughResponse()");
        InputStream responseStream = null;
        String responseString = null;
        try {
            long contentLength = 0;
            Object chunkResultsObject = dcResponse.getAttribute("chunkedresults_json");
            if (chunkResultsObject != null) {
                responseStream = ResponseUtils.getStreamData(chunkResultsObject);
                if (chunkResultsObject instanceof BufferedHttpEntity) {
                    contentLength = ((BufferedHttpEntity) chunkResultsObject).getContentLength();
                }
            }

            // 1,000,000 bytes unless test_response_size_limit is configured.
            int defaultResponseLimit = 1000000;
            if (responseStream != null) {
                long configuredResponseLimit = ConfigUtility.getLongProperty("test_response_size_limit", defaultResponseLimit);

                String responseContentType = (String) dcResponse.getHeaders().get("Content-Type");
                // Content types are compared exactly, so a value with parameters such as a charset
                // falls through to the later branches.
                if (StringUtils.isNotBlank(responseContentType) && StringUtils.equals(responseContentType, "application/octet-stream")) {
                    LOGGER.D().debugLog(Logger.T, "Skipping the parsing of binary response.");
                    responseString = String.format("Received binary response of content length [%s]", contentLength);
                } else if (StringUtils.equals(responseType, "JSON") || StringUtils.equals(responseContentType, "application/json")) {
                    LOGGER.D().debugLog(Logger.T, "Converting into json object.");
                    // JSON responses are parsed whatever their size and must be a single top-level
                    // JSON object.
                    JsonObject asJsonObject = JsonParser.parseReader(new InputStreamReader(responseStream)).getAsJsonObject();
                    responseString = asJsonObject.toString();
                } else if (contentLength > configuredResponseLimit) {
                    // With a configured limit of 1,000,000, a 2,000,000-byte text body hits this
                    // branch. A non-buffered entity keeps a content length of 0, so its body is
                    // always read in full.
                    LOGGER.D().debugLog(Logger.T, "Skipping the parsing because of response size exceeding the limit 1MB.");
                    responseString = "Response exceeded the maximum limit.";
                } else {
                    LOGGER.D().debugLog(Logger.T, "Converting the stream to string.");
                    responseString = IOUtils.toString(responseStream,"utf-8");
                }
            }
        } finally {
            // The stream is closed on every path, including after a parse failure.
            IOUtils.closeQuietly(responseStream, null);
        }
        return responseString;
    }

    /**
     * If a zip is given, jars under /sharedAssets are validated and /sharedServices is walked with
     * the test visitor before those jars are loaded. The metadata then comes from serviceDef when
     * present, which takes priority over testAppId. If neither is given, an exception is thrown.
     */
    ApplicationMetadata loadApplications(MultipartFile serviceDef, MultipartFile serviceDefzip,
                                         ModifiableAppCache testAppCache, String testAppId, String testAppVersion, String servicePayload, String envGuid,
										 Predicate<Path> isJarsFolder) throws Exception {

        if (serviceDefzip != null) {
    	   ZipFile serviceDefAssetZip = publishValidationService.convertMultipartFileToZipFile(serviceDefzip);
           // A jar:file: URI lets the zip be opened as an NIO file system, so the folders inside
           // it can be walked as paths.
           URI uri = URI.create("jar:file:" + Paths.get(serviceDefAssetZip.getName()).toUri().getPath());
           // Both the zip and its file system are closed when the block ends, even if the walk or
           // the jar loading throws.
           try (ZipFile assetZipToClose = serviceDefAssetZip;
                FileSystem zipFileSys = FileSystems.newFileSystem(uri, new HashMap<>());) {
              Path assetsPathInServicesConfigZip = zipFileSys.getPath("/sharedAssets");
              Path servicesPathInServiceConfigZip = zipFileSys.getPath("/sharedServices");
              PublishDataObject sharedServicesPDO = publishValidationService.getJarsFromPathByValidating(assetsPathInServicesConfigZip,
							isJarsFolder);
              SimpleFileVisitor<Path> serviceConfigFileVisitor =
                  new TestServiceConfigFileVisitor(zipFileSys, servicePayload, testAppCache, sharedServicesPDO, this, envGuid);
              Files.walkFileTree(servicesPathInServiceConfigZip, serviceConfigFileVisitor);
               // Jars are loaded only after every service config in the zip has been visited.
               loadJars(sharedServicesPDO.getJarByNameMap());
           }
        }
        if (serviceDef != null) {
            InputStream serviceDefStream = serviceDef.getInputStream();
            Application application = ApplicationHelper.buildApplication(serviceDefStream);
            AppVersion appVersion = ApplicationHelper.getAppVersionFromApplication(application);
            ApplicationMetadata appMetadata = ApplicationHelper.prepareAppMetadata(application, testAppCache, appVersion, envGuid);
            // The new application version is recorded as updated or created in the data adapter
            // cache of the test app cache.
            testAppCache.getDataAdapterCache().getUpdatedOrCreatedServices().add(appMetadata.getApplicationVersion());
            return appMetadata;
        } else if (testAppId != null) {
            return (ApplicationMetadata) testAppCache.getAppMetadata(new AppVersion(testAppId, testAppVersion));
        } else {
            throw new Exception("Invalid application id.");
        }
    }

    /**
     * Sends a 500 Error event with the exception message and the exception attached. An opstatus
     * ErrorCode is added only for MiddlewareException.
     */
    void mapExceptionToEvent(DataAdapterEventObserver observer, Exception exception, String serviceID) {
        LOGGER.E().errorLog(Logger.T, "{} exception occurred in test flow", exception.getClass().getName());
        LOGGER.E().errorLog(Logger.T,"",exception);
        DataAdapterEvent responseEvent = new DataAdapterEvent(DataAdapterEventType.Response, serviceID);
        responseEvent.addEventDetails("StatusCode", new DefaultEventDetail(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()));
        responseEvent.addEventDetails("Status", new DefaultEventDetail("Error"));
        responseEvent.addEventDetails("ErrorMessage", new DefaultEventDetail(exception.getMessage()));
        if (exception instanceof MiddlewareException) {
            responseEvent.addEventDetails("ErrorCode", new DefaultEventDetail(String.valueOf(((MiddlewareException) exception).getOpstatusCode())));
        }
        responseEvent.setException(exception);
        observer.onEvent(responseEvent);
    }

    /**
     * The output has the form {"response":<result JSON>,"StatusCode":200,"Status":"Success"}.
     */
    String mapResultToJson(Result result) {
        LOGGER.D().debugLog(Logger.T, "Converting the result to json and adding events.");
        JsonObject object = new JsonObject();
        JsonElement json = JsonUtil.fromJSON(ResultToJSON.convert(result), JsonElement.class);
        object.add(RESPONSE, json);
        object.addProperty("StatusCode", Response.Status.OK.getStatusCode());
        object.addProperty("Status", "Success");
        return JsonUtil.toJSON(object);
    }

    /**
     * A MiddlewareException with opstatus 1001 and message "x" yields
     * {"response":{"ErrorMessage":"x","ErrorCode":"1001"},"StatusCode":500,"Status":"Error"}.
     */
    String mapExceptionToJson(Exception exception) {
        Map<String, String> errorDetails = new HashMap<>();
        errorDetails.put("ErrorMessage", exception.getMessage());
        if (exception instanceof MiddlewareException) {
            errorDetails.put("ErrorCode", String.valueOf(((MiddlewareException) exception).getOpstatusCode()));
        }
        JsonObject object = new JsonObject();
        // The map is serialized with json-simple and re-parsed with Gson, so the message text is
        // escaped by the library before it is embedded.
        JsonElement responseElement = JsonUtil.fromJSON(JSONValue.toJSONString(errorDetails), JsonElement.class);
        object.add(RESPONSE, responseElement);
        object.addProperty("StatusCode", Response.Status.INTERNAL_SERVER_ERROR.getStatusCode());
        object.addProperty("Status", "Error");
        return JsonUtil.toJSON(object);
    }


    /**
     * A null publish object is a no-op. Each asset that has content is loaded through the asset
     * manager for its type, and jars found in zipped adapter assets are added to jarsMap. The
     * combined jar map is loaded once at the end.
     */
    void loadAssets(PublishDataObject publishObject, ApplicationMetadata appMetadata, ModifiableAppCache konyAppCache) throws Exception {

        if (publishObject != null) {
            Map<String, JarInfo> jarsMap = publishObject.getJarByNameMap();
            if (publishObject.getAssetMap() != null && !publishObject.getAssetMap().isEmpty()) {
                for (Map.Entry<String, Map<String, AssetInfo>> entry : publishObject.getAssetMap().entrySet()) {
                    String assetType = entry.getKey();
                    AssetManager assetManager = AssetType.getAssetManager(entry.getKey());
                    Map<String, AssetInfo> assetInfoMap = entry.getValue();
                    for (Map.Entry<String, AssetInfo> assetEntry : assetInfoMap.entrySet()) {
                        AssetInfo assetInfo = assetEntry.getValue();
                        if (assetInfo.getAssetContent() != null) {
                            loadNonJarAssets(assetEntry.getKey(), assetType, appMetadata.getApplicationVersion(), assetInfo.getAssetContent().getBinaryStream(), assetManager, jarsMap, konyAppCache);
                        }
                    }
                }
            }
            loadJars(jarsMap);
        }
    }

    /**
     * Writes each jar that has content to tmp/customjars/<default module>/ and, if that folder
     * then holds any file, points the class loader refresher at tmp/customjars. The check counts
     * whatever the folder holds, including files written earlier.
     */
    void loadJars(Map<String, JarInfo> jarsMap) throws Exception {
        if (jarsMap != null && !jarsMap.isEmpty()) {
            String tempJarsPath = System.getProperty("java.io.tmpdir") + File.separator + "customjars" + File.separator;
            String defaultModulePath = tempJarsPath + ClassLoaderProperties.DEFAULT_MODULE_NAME.getName() + File.separator;
            File tempFolder = new File(defaultModulePath);
            tempFolder.mkdirs();

            for (Map.Entry<String, JarInfo> entry : jarsMap.entrySet()) {
                if (entry.getValue() != null && entry.getValue().getJarContent() != null) {
                    TimerUtils.copyBlobToFile(entry.getValue().getJarContent(), defaultModulePath, entry.getValue().getJarName());
                }
            }
            if (tempFolder.listFiles().length > 0) {
                MiddlewareClassloaderFactory.getClassLoaderManager().getRefresher().updateJarLocationTo(tempJarsPath).build();
            }
        }
    }

    /**
     * Only asset names ending in ".zip" are handled. The zip is written to the published-apps
     * directory, and each file whose immediate parent folder is named lib in any case becomes a
     * jar. For example, "a/lib/x.jar" is taken but "lib/sub/y.jar" is not. Jars are keyed by name,
     * so a duplicate name overwrites the earlier entry.
     */
    void extractJarsFromAdapterAsset(Map<String, JarInfo> jarsMap, String assetType, byte[] assetData, String assetName) throws Exception {
        if (assetName.endsWith(".zip")) {
            File file = PublishHelper.convertStreamToFile(FileUtils.getPublishedAppsDirPath() + "/",
                    new ByteArrayInputStream(assetData), assetName);
            ZipFile adapterZip = new ZipFile(file);
            try {
                Enumeration<? extends ZipEntry> adapterZipEntries = adapterZip.entries();
                while (adapterZipEntries.hasMoreElements()) {
                    ZipEntry adapterZipEntry = adapterZipEntries.nextElement();
                    if (adapterZipEntry.isDirectory()) {
                        continue;
                    }
                    // The File object only splits the entry path into its parent folder and file
                    // name; nothing is read from disk.
                    File asset = new File(adapterZipEntry.getName());
                    File assetFolderName = asset.getParentFile();
                    if (assetFolderName != null && assetFolderName.getName().equalsIgnoreCase("lib")) {
                        InputStream inputStreamFromZip = adapterZip.getInputStream(adapterZipEntry);
                        JarInfo jarInfo = publishValidationService.convertInputStreamtoJar(inputStreamFromZip, asset.getName(), null);
                        jarsMap.put(jarInfo.getJarName(), jarInfo);
                    }
                }
            } finally {
                IOUtils.closeQuietly(adapterZip);
            }
        }
    }

    /**
     * Clears the class loader entries for the same customjars path that loadJars refreshed to; the
     * directory removal happens in testService's finally block.
     */
    void unloadJars() {
        LOGGER.D().debugLog(Logger.T, "Unloading the assests.");
        String tempFolderPath = System.getProperty("java.io.tmpdir") + File.separator + "customjars" + File.separator;
        MiddlewareClassloaderFactory.getClassLoaderManager().clear(tempFolderPath);
    }

    /**
     * True only when the connector can notify observers and the service passes through neither its
     * request nor its response.
     */
    boolean areEventsSupported(Service service, Connector connector) {
        return connector instanceof DataAdapterEventNotifier
                && !ServiceUtils.isRequestPassThrough(service) && !ServiceUtils.isResponsePassThrough(service);
    }

    /**
     * The stream is read once into bytes because the same bytes feed both the asset manager and
     * the jar extraction.
     */
    void loadNonJarAssets(String assetName, String assetType, AppVersion appVersion, InputStream assetStream, AssetManager assetManager, Map<String, JarInfo> jarsMap, ModifiableAppCache testModifiableKonyAppCache) throws Exception {
        byte[] inputStreamInBytes = IOUtils.toByteArray(assetStream);
        assetManager.loadAsset(assetName, appVersion, inputStreamInBytes, testModifiableKonyAppCache);
        extractJarsFromAdapterAsset(jarsMap, assetType, inputStreamInBytes, assetName);
    }

    /**
     * Adds appID and serviceID request params and the registry cache attribute, and records the
     * current app, version and service on the request.
     */
    private void updateDcRequestWithAppIdAndServiceId(String serviceId, DataControllerRequest dcRequest,
                                                      ApplicationMetadata appMetadata) {
        AppVersion appVersion = appMetadata.getApplicationVersion();
        dcRequest.addRequestParam_("appID", appVersion.getAppId());
        dcRequest.addRequestParam_("serviceID", serviceId);
        dcRequest.setAttribute("appregistry_Cache", appMetadata.getAppCache());
        MiddlewareUtils.updateCurrentServiceData(dcRequest, appVersion.getAppId(), appVersion.getVersion(), serviceId);

    }

    /**
     * Replaces the tenant bean's configuration with properties built from the database, copying
     * client app properties before server properties.
     */
    public void setConfigPropertiesInTenantBean(TenantBean<AppCache> tenantBean) {
        ConfigurationProperties tenantConfigProperties = tenantBean.getConfigurationProperties();
        ConfigurationProperties dbConfigProperties = getConfigPropertiesFromDb();
        // Clear the existing properties before copying the ones read from the DB
        ConfigurationPropertiesManager.clearAllProperties(tenantConfigProperties);

        ConfigurationPropertiesManager.addOrUpdateClientAppProperties(tenantConfigProperties, dbConfigProperties.getAllClientAppProperties());

        ConfigurationPropertiesManager.addOrUpdateServerProperties(tenantConfigProperties, dbConfigProperties.getAllServerProperties());
    }

    /**
     * Builds a fresh properties object from all server and client config params, with null passed
     * for the other two arguments.
     */
    private ConfigurationProperties getConfigPropertiesFromDb() {
        ConfigurationProperties configProperties = new ConfigurationProperties();
        ConfigurationPropertiesManager.analyzeDbChangesAndUpdateConfigBean(configProperties,
                AdminUtil.extractParamMapFromUserConfigurationsList(userConfigService.getAllServerConfigParams(true)), null,
                AdminUtil.extractParamMapFromUserConfigurationsList(userConfigService.getAllClientConfigParams(true)), null);
        return configProperties;
    }

    /**
     * Checks whether the "basepackage" parameter, matched by exact name, equals one of the two
     * swagger or OpenAPI adapter packages; without that parameter the result is false.
     */
    private boolean isSwaggerAdapter(ServiceConfig serviceConfig) {
      List<ConfigParam> configParams = serviceConfig.getServiceConfig();
      ConfigParam param = configParams.stream().filter(configParam -> configParam.getName().equals("basepackage")).findAny().orElse(null);
      return param != null && ("com.wellato.adapter.swagger".equals(param.getValue()) || "com.wellato.adapter.openapi.v3".equals(param.getValue()) ) ;
    }

    /**
     * Moves opstatus and httpStatusCode from the middleware response to the output, removing them
     * from the source. Both values must be numeric for getAsInt.
     */
    private void setHttpAndOpstatus(JsonObject outputResponse, JsonObject middlewareResponse) {
        if(middlewareResponse.has("opstatus")) {
            outputResponse.addProperty("opstatus", middlewareResponse.get("opstatus").getAsInt());
            middlewareResponse.remove("opstatus");
        }
        if(middlewareResponse.has("httpStatusCode")) {
            outputResponse.addProperty("httpStatusCode", middlewareResponse.get("httpStatusCode").getAsInt());
            middlewareResponse.remove("httpStatusCode");
        }
    }

    /**
     * Leaves an existing records key alone. Otherwise it wraps a non-empty final response in a
     * one-element array, or adds an empty array.
     */
    private void addRecordsKeyIfNotExists(JsonObject outputResponse, JsonObject finalResponse) {
        if(!outputResponse.has("records")) {
            JsonArray responseJson = new JsonArray();
            if(!finalResponse.entrySet().isEmpty()) {
                responseJson.add(finalResponse);
            }
            outputResponse.add("records", responseJson);
        }
    }

    /**
     * An array goes straight into records and leaves the final response empty. An object becomes
     * the final response itself.
     */
    private JsonObject prepareFinalResponse(Object middlewareResponseObject, JsonObject outputResponse) {
        JsonObject finalResponse= new JsonObject();
        if(middlewareResponseObject instanceof JsonArray) {
            outputResponse.add("records", (JsonArray) middlewareResponseObject);
        } else {
            finalResponse= (JsonObject) middlewareResponseObject;
        }
        return finalResponse;
    }

    // Used only for operations that have an object id and a GET operation
    private String processResponseInCaseOfSuccess(ApplicationMetadata appMetadata, String serviceId,
            JsonObject responseObject) {
        // With object id "Customer", {"Customer":[{"id":1}],"opstatus":0} becomes
        // {"response":{"records":[{"id":1}],"opstatus":0}}. Without that key,
        // {"name":"a","opstatus":0} becomes {"response":{"opstatus":0,"records":[{"name":"a"}]}}.
        // The StatusCode and Status wrapper keys are dropped.
        JsonObject outputResponse= new JsonObject();
        JsonObject finalResponse;
        if(responseObject.has(appMetadata.getServiceMetadata(serviceId).getObjectId())) {
            Object middlewareResponseObject= responseObject.get(appMetadata.getServiceMetadata(serviceId).getObjectId());
            finalResponse= prepareFinalResponse(middlewareResponseObject, outputResponse);
        } else {
            finalResponse = responseObject;
        }
        // Runs before the records are added. Because finalResponse may be responseObject itself,
        // removing these keys also keeps them out of the record.
        setHttpAndOpstatus(outputResponse, responseObject);
        addRecordsKeyIfNotExists(outputResponse, finalResponse);
        JsonObject response= new JsonObject();
        response.add("response", outputResponse);
        return response.toString();
    }

}
