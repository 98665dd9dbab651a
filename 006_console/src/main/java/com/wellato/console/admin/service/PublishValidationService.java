/*
 * Turns the parts of a publish or deploy request into domain objects and checks them on the way.
 * The parts are multipart uploads of service definitions, custom jars and shared assets, workflow
 * XML and WAR files, plus request JSON. In the main service path, the environment and the
 * servicedef upload are checked and the JSON is parsed into ServiceDeployRequests. The custom-jar
 * zip is then split into jars and typed assets, and each servicedef entry is mapped to one AppInfo
 * per app id that picks up its jars and shared assets from those maps. Workflows from a separate
 * zip are added last. All of this lands in a single PublishDataObject that each step fills in
 * turn. Around this sit process-lock checks through processInfoService, lookups of deployed
 * services and applications, marking apps for deletion, storing client assets and streaming them
 * back for download.
 */
package com.wellato.console.admin.service;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.deployment.ApplicationDeployRequest;
import com.wellato.console.admin.deployment.DeployRequest;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.deployment.ServiceDeployRequest;
import com.wellato.console.admin.deployment.ServiceDeployRequestUtils;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AppWarInfo;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.ClientAssetInfo;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishException;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.storage.limit.RestrictPublishService;
import com.wellato.console.constants.ConsoleConstants;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;
import com.wellato.workflow.xsd.WorkflowXsdHelper;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.asset.AssetUtil;
import com.solvavo.middleware.classloader.ClassLoaderProperties;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.namespace.QName;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * Besides the constants, its fields are all injected services. Each publish builds its working
 * maps in locals and in the PublishDataObject it returns, so the component keeps no per-request
 * state of its own.
 */
@Component
public class PublishValidationService {

    private static final Logger LOGGER = Logger.getLogger(PublishValidationService.class);

    private static final String HEADER_APPLICATION_ZIP = "application/zip";
    /**
     * Inside an adapter zip, only entries whose immediate parent folder has this name (case
     * ignored) are read as jars. For example, adapter/lib/a.jar qualifies, while adapter/a.jar and
     * lib/sub/a.jar do not.
     */
    private static final String FOLDER_TYPE_LIB = "lib";
    private static final String EXTENSION_JSON = ".json";
    private static final String EXTENSION_ZIP = ".zip";
    /**
     * A servicedef entry with exactly this file name (case ignored) marks the publish as EAS. It
     * is extracted to disk instead of being scanned for lib jars.
     */
    private static final String EAS_ZIP = "eas_resources.zip";

    /**
     * Supplies blob conversion for every jar and asset read here, and looks up stored jars by name
     * and module.
     */
    @Autowired
    private JarInfoService jarInfoService;

    @Autowired
    private RestrictPublishService restrictPublishService;

    /**
     * Looks up stored apps by id and API version; a null result means a new AppInfo is built.
     */
    @Autowired
    private AppInfoService appInfoService;
    
    /**
     * Looks up stored WAR records by file name (on upload) or by process id (on deletion).
     */
    @Autowired
    private AppWarInfoService appWarInfoService;

    @Autowired
    private PublishHandler publishHandler;

    /**
     * Opens deploy or undeploy processes and finds existing ones by guid.
     */
    @Autowired
    private ProcessInfoService processInfoService;
    
    /**
     * Consulted only for flyway assets, to refuse them when the storage database type is not
     * supported.
     */
    @Autowired
    private MobFabConfigurationService mobFabConfigService;

    /**
     * Reads, updates and saves client asset records for the client-asset upload and download
     * paths.
     */
    @Autowired
    private ClientAssetInfoService clientAssetInfoService;

    /**
     * The order of steps matters. Environment and servicedef presence are checked before the JSON
     * is parsed. Jars and assets are collected before the servicedef is walked, because each app
     * looks up its jars and shared assets in them. Workflows are added last into the same object.
     * processInfo must be non-null, since its id is read after the services are built.
     */
    public PublishDataObject getAppInfoListByValidatingRequest(final MultipartFile serviceDef,
	    final MultipartFile customJars, final MultipartFile workflowdef, final String requestJson,
	    final String envid, final ProcessInfo processInfo, final TenantBean<AppCache> tenantBean)
	    throws PublishValidationException, IOException {

	validateEnvironmentServicedef(serviceDef, envid, tenantBean);
	List<ServiceDeployRequest> deployRequestList = convertRequestJsonToServiceDeployRequest(requestJson);

	// Only null is rejected here; an empty list passes this check.
	if (deployRequestList == null) {
	    throw new PublishValidationException(AdminError.VALIDATION_SERVICES_PAYLOAD_EMPTY);
	}
	PublishDataObject publishDataObject = getAppInfoListByValidatingRequest(deployRequestList, serviceDef,
		customJars, processInfo, envid);
	populateWorkflowsInPublishDataObject(workflowdef, publishDataObject, processInfo.getId());
	return publishDataObject;
    }
    /**
     * Protected and non-final, so a subclass can override how the JSON is parsed.
     */
    protected List<ServiceDeployRequest> convertRequestJsonToServiceDeployRequest(final String requestJson) {
        return PublishHelper.convertRequestJsonToServiceDeployRequest(requestJson);
    }
    public ProcessInfo getProcessInfoIfProcessIsNotRunningForDeploy(String currentStatus) throws PublishValidationException {
        return getProcessInfoIfProcessIsNotRunningForDeploy(currentStatus, null);
    }
    
    /**
     * guid may be null, which is what the one-argument overload passes.
     */
    public ProcessInfo getProcessInfoIfProcessIsNotRunningForDeploy(String currentStatus, String guid) throws PublishValidationException {
        return getProcessInfoIfProcessIsNotRunning(DeployResponseBean.DeployStatus.pending_deploy.name(), currentStatus,guid);
    }
    
    public ProcessInfo getProcessInfoIfProcessIsNotRunnigForUnDeploy(String currentStatus) throws PublishValidationException {
        return getProcessInfoIfProcessIsNotRunningForUnDeploy(currentStatus,null);
    }
    
    public ProcessInfo getProcessInfoIfProcessIsNotRunningForUnDeploy(String currentStatus, String guid) throws PublishValidationException {
        return getProcessInfoIfProcessIsNotRunning(DeployResponseBean.DeployStatus.pending_removal.name(), currentStatus,guid);
    }

    /**
     * status is the pending state to enter: pending_deploy or pending_removal from the overloads
     * above. A null from initiateProcess is reported as another deployment in progress. Otherwise
     * the returned ProcessInfo is what later gets attached to the apps, WARs and workflows of this
     * run.
     */
    public ProcessInfo getProcessInfoIfProcessIsNotRunning(String status, String currentStatus, String guid) throws PublishValidationException {
	ProcessInfo processInfo = processInfoService.initiateProcess(status, currentStatus, guid);
	if (processInfo == null) {
	    throw new PublishValidationException(AdminError.VALIDATION_ANOTHER_DEPLOYMENT_IS_INPROGRESS);
        }
        return processInfo;
    }

    /**
     * The environment is checked first, so a wrong envid is reported even when the servicedef
     * upload is also missing.
     */
    protected void validateEnvironmentServicedef(final MultipartFile serviceDef,
	    final String envid, final TenantBean<AppCache> tenantBean) throws PublishValidationException {
        validateEnvironment(envid, tenantBean);
        if (serviceDef == null) {
            throw new PublishValidationException(AdminError.VALIDATION_SERVICE_DEF_NOT_FOUND);
        }
    }

    /**
     * tenantBean must be non-null. A blank envid gets ENVIRONMENT_ID_NOT_FOUND. Any other envid
     * must equal the tenant's ENVIRONMENT_ID property exactly, with case sensitivity, so "dev"
     * against a stored "DEV" fails with ENVIRONMENT_DOES_NOT_EXIST and the given id.
     */
    public void validateEnvironment(final String envid, final TenantBean<AppCache> tenantBean)
            throws PublishValidationException {

	LOGGER.D().debugLog(Logger.T, "START: validating environment");
        if (StringUtils.isBlank(envid)) {
            throw new PublishValidationException(AdminError.VALIDATION_ENVIRONMENT_ID_NOT_FOUND);
        }

	String existingEnvId = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
        if (!envid.equals(existingEnvId)) {
            throw new PublishValidationException(AdminError.VALIDATION_ENVIRONMENT_DOES_NOT_EXIST, envid);
        }
	LOGGER.D().debugLog(Logger.T, "END: validating environment");
    }

    /**
     * Returns nothing; any rejection comes as an exception from the restrict-publish service.
     */
    public void validateStorageLimit(final TenantBean<AppCache> tenantBean) throws PublishValidationException {
        restrictPublishService.restrictPublishServiceOnLimitExceeded(tenantBean);
    }

    /**
     * Both null and empty lists are rejected, unlike the null-only check in the multipart publish
     * path.
     */
    public List<AppVersion> getAppVersionListByValidatingRequestJson(final String requestJson, final String key)
            throws PublishValidationException {
	List<AppVersion> appVersionsList = PublishHelper.getServiceIds(requestJson, key);
        if (appVersionsList == null || appVersionsList.isEmpty()) {
            throw new PublishValidationException(AdminError.VALIDATION_SERVICES_PAYLOAD_EMPTY);
        }

        return appVersionsList;
    }

    /**
     * Jars and loose assets from customJars are collected first, because extractAppInfo, run per
     * servicedef entry, resolves each app's jars and shared assets from that object. The
     * servicedef zip is closed quietly in every outcome. If conversion itself throws, the variable
     * is still null and closeQuietly ignores it.
     */
    public PublishDataObject getAppInfoListByValidatingRequest(
	    final List<ServiceDeployRequest> deployRequestList, final MultipartFile serviceDef,
	    final MultipartFile customJars, final ProcessInfo processInfo, final String envid)
	    throws PublishValidationException {
        PublishDataObject publishDataObject = getEmptyOrValidJarsFromMultipartFile(customJars, deployRequestList);
        ZipFile serviceDefAssetZip = null;
        try {
            serviceDefAssetZip = convertMultipartFileToZipFile(serviceDef);
	    return validateAndGetAssetList(serviceDefAssetZip, deployRequestList, processInfo, publishDataObject,
		    envid);
	} finally {
	    IOUtils.closeQuietly(serviceDefAssetZip);
	}
    }

    /**
     * Passes the published-apps directory path to the helper along with the upload. Callers here
     * treat a null zip either as no workflows or as a missing servicedef.
     */
    public ZipFile convertMultipartFileToZipFile(final MultipartFile serviceDef) throws PublishValidationException {
        return PublishHelper.convertMultipartFileToZipFile(serviceDef, FileUtils.getPublishedAppsDirPath());
    }
    /**
     * A missing upload is logged and yields null rather than an error. The request JSON is parsed
     * only after the zip conversion succeeds, inside the try, so the zip is closed even when
     * parsing or validation throws.
     */
    public AppInfo getNullOrValidAppInfoFromMultipartFile(final MultipartFile serviceDefMultipart,
            final String requestJson, final ProcessInfo processInfo) throws PublishValidationException {

        if (serviceDefMultipart == null) {
	    LOGGER.E().errorLog(Logger.T, "servicedef multipart came from request is null");
            return null;
        }
        ZipFile serviceDefAssetZip = convertMultipartFileToZipFile(serviceDefMultipart);
        try {
            return getAppInfoByValidatingMultipartServicedef(serviceDefAssetZip,
                    getApplicationDeployRequestByValidating(requestJson), processInfo);
        } finally {
            IOUtils.closeQuietly(serviceDefAssetZip);
        }
    }

    /**
     * The helper derives the path of the servicedef entry from the deploy request, and only that
     * one entry is read. A null zip and a missing entry both give SERVICE_DEF_NOT_FOUND.
     */
    public AppInfo getAppInfoByValidatingMultipartServicedef(final ZipFile serviceDefAssetZip,
            final DeployRequest deployRequest, final ProcessInfo processInfo) throws PublishValidationException {

        ZipEntry serviceDefEntry = null;
        String filePath = getServicesDefFilePath(deployRequest);
        if (serviceDefAssetZip != null) {
            serviceDefEntry = serviceDefAssetZip.getEntry(filePath);
        }
        if (serviceDefAssetZip != null && serviceDefEntry != null) {
            return getAppInoByZipAndDeployRequest(serviceDefAssetZip, serviceDefEntry, deployRequest, processInfo);
        } else {
            throw new PublishValidationException(AdminError.VALIDATION_SERVICE_DEF_NOT_FOUND);
        }
    }

    protected String getServicesDefFilePath(final DeployRequest deployRequest) {
        return PublishHelper.getServicesDefFilepath(deployRequest);
    }
    
    /**
     * Three checks share the WEBAPP_IS_EMPTY error: the upload must be non-empty, its original
     * file name must equal the request id plus .war ignoring case, and its content type must be
     * application/octet-stream ignoring case. For example, with id orders, Orders.WAR is accepted
     * and orders.zip is rejected. appDeployRequest must be non-null.
     */
    public AppWarInfo getAppWarInfoByValidating(final MultipartFile warFile,
            final ApplicationDeployRequest appDeployRequest, final ProcessInfo processInfo) throws PublishValidationException{
    	
    	LOGGER.D().debugLog(Logger.T, "START: validating war file");
    	
            AppWarInfo appWarInfo = null;
            if (warFile == null || warFile.isEmpty()) {
                    throw new PublishValidationException(AdminError.VALIDATION_WEBAPP_IS_EMPTY);
            }
            if (!warFile.getOriginalFilename().equalsIgnoreCase(appDeployRequest.getId()+".war")) {
            	throw new PublishValidationException(AdminError.VALIDATION_WEBAPP_IS_EMPTY);
            }
            if (!"application/octet-stream".equalsIgnoreCase(warFile.getContentType())) {
            	throw new PublishValidationException(AdminError.VALIDATION_WEBAPP_IS_EMPTY);
            }
            
        LOGGER.D().debugLog(Logger.T, "END: validating war file");
        
        // Extraction runs only after all three checks pass; it reads the whole upload into a blob.
        appWarInfo = extractWarFile(warFile, processInfo);
        return appWarInfo;
    }
    
    /**
     * A null upload is logged and yields null. An empty but non-null upload still goes through
     * validation and fails.
     */
    public AppWarInfo getNUllOrValidAppWarInfoFromMultipartFile(final MultipartFile warMultipart,
            final ApplicationDeployRequest appDeployRequest, final ProcessInfo processInfo) throws PublishValidationException {

        if (warMultipart == null) {
            LOGGER.E().errorLog(Logger.T, "war multipart came from request is null");
            return null;
        }
        return getAppWarInfoByValidating(warMultipart,appDeployRequest,processInfo);
    }

    /**
     * Without an upload, a fresh PublishDataObject is returned and the three maps are not set
     * here. verifyRequiredAssetsAvailableAndSetAssetsToAppinfo accepts a null asset map, but it
     * then reports any requested shared asset as missing.
     */
    public PublishDataObject getEmptyOrValidJarsFromMultipartFile(final MultipartFile customJarMaltipart,
	    final List<ServiceDeployRequest> deployRequestList) throws PublishValidationException {

        if (customJarMaltipart == null) {
            return new PublishDataObject();
        }
        return getJarsFromMultipartFileByValidating(customJarMaltipart, deployRequestList);
    }

    /**
     * Entries at the zip root become jars keyed by name. Entries inside a folder become assets
     * keyed by that folder name as type and then by file name. Zip assets are also scanned for lib
     * jars, which go into jarsByAssetName. The three maps are registered on the object before the
     * loop, so everything the loop adds shows through the returned object.
     */
    public PublishDataObject getJarsFromMultipartFileByValidating(
	    final MultipartFile customJarMaltipart, final List<ServiceDeployRequest> deployRequestList)
	    throws PublishValidationException {

	LOGGER.D().debugLog(Logger.T, "START: converting jars from multipart file");

        Map<String, JarInfo> jarByNameMap = new HashMap<String, JarInfo>();
	Map<String, Map<String, Set<JarInfo>>> jarsByAssetName = new HashMap<String, Map<String, Set<JarInfo>>>();

	Map<String, Map<String, AssetInfo>> assetMap = new HashMap<String, Map<String, AssetInfo>>();

        PublishDataObject publishDataObject = new PublishDataObject();
        publishDataObject.setJarByNameMap(jarByNameMap);
	publishDataObject.setAssetMap(assetMap);
	publishDataObject.setJarsByAssetName(jarsByAssetName);

	// Maps a jar file name to the module named in the deploy requests. A root jar or adapter lib
	// jar with no entry in this map gets a null module.
	Map<String, String> jarToModuleMappings = PublishHelper.prepareJarToModuleMappings(deployRequestList);
	LOGGER.D().debugLog(Logger.T, "Jar to Module mappings : {}", jarToModuleMappings);

	ZipFile customJars = convertMultipartFileToZipFile(customJarMaltipart);
	try {

	Enumeration<? extends ZipEntry> entries = customJars.entries();

        ZipEntry zipJarEntry = null;
        // Directories are skipped because only file entries carry content. An IOException from any
        // single entry aborts the whole conversion with CONVERTING_MULTIPART, and the zip is still
        // closed by the finally block.
        while (entries.hasMoreElements()) {
            try {
                zipJarEntry = entries.nextElement();
                if (zipJarEntry.isDirectory()) {
                    continue;
                }
		addJarOrAsset(customJars, zipJarEntry, jarByNameMap, jarsByAssetName, jarToModuleMappings, assetMap);

            } catch (IOException e) {
		LOGGER.E().errorLog(Logger.T, "Failed to get jars from multipart", e);
                throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
            }
        }
	} finally {
	    IOUtils.closeQuietly(customJars);
	}
        LOGGER.D().debugLog(Logger.T, "END: converting jars from multipart file");

        return publishDataObject;
    }
    
    /**
     * Works like the multipart version but reads from the filesystem. It walks sharedAssetPath
     * recursively, and the predicate, not the folder depth, decides whether a file is a jar. Jars
     * found this way, including lib jars inside adapter zips, are stored with a null module. A
     * path that does not exist yields the empty maps rather than an error.
     */
    public PublishDataObject getJarsFromPathByValidating(
            final Path sharedAssetPath, final Predicate<Path> isJarsFolder)
            throws PublishValidationException {

        LOGGER.D().debugLog(Logger.T, "START: converting jars from multipart file");

        Map<String, JarInfo> jarByNameMap = new HashMap<String, JarInfo>();
        Map<String, Map<String, Set<JarInfo>>> jarsByAssetName = new HashMap<String, Map<String, Set<JarInfo>>>();

        Map<String, Map<String, AssetInfo>> assetMap = new HashMap<String, Map<String, AssetInfo>>();

        PublishDataObject publishDataObject = new PublishDataObject();
        publishDataObject.setJarByNameMap(jarByNameMap);
        publishDataObject.setAssetMap(assetMap);
        publishDataObject.setJarsByAssetName(jarsByAssetName);

        if(!Files.exists(sharedAssetPath)) {
            return publishDataObject;
        }
        
        try {
            // Any failure inside a visited file reaches here as an IOException thrown by
            // FileVisitor, which stops the walk at that file.
            Files.walkFileTree(sharedAssetPath, new FileVisitor(isJarsFolder, jarsByAssetName, assetMap, jarByNameMap));
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Failed to get jars from multipart", e);
            throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
        }
        
        LOGGER.D().debugLog(Logger.T, "END: converting jars from multipart file");

        return publishDataObject;
    }

    /**
     * Writes into the maps handed over by getJarsFromPathByValidating and keeps no other state, so
     * each walk gets a fresh instance.
     */
    private final class FileVisitor extends SimpleFileVisitor<Path> {
        private final Predicate<Path> isJarsFolder;
        private final Map<String, Map<String, Set<JarInfo>>> jarsByAssetName;
        private final Map<String, Map<String, AssetInfo>> assetMap;
        private final Map<String, JarInfo> jarByNameMap;

        private FileVisitor(Predicate<Path> isJarsFolder, Map<String, Map<String, Set<JarInfo>>> jarsByAssetName,
                Map<String, Map<String, AssetInfo>> assetMap, Map<String, JarInfo> jarByNameMap) {
            super();
            this.isJarsFolder =isJarsFolder;
            this.jarsByAssetName = jarsByAssetName;
            this.assetMap = assetMap;
            this.jarByNameMap = jarByNameMap;
        }

        /**
         * Each file is either a jar, decided by the predicate, keyed by file name in jarByNameMap,
         * or an asset keyed by its parent folder name as type and its own name. The file is read
         * once into a byte array because the zip scan and the asset blob each need their own
         * stream.
         */
        @Override
        public FileVisitResult visitFile(final Path filePath, final BasicFileAttributes attrs) throws IOException {
            try {
                final String assetEntryName = filePath.getFileName().toString();
                File asset = new File(filePath.toString());
                File assetTypeWhichIsParentFolderName = asset.getParentFile();
                try (InputStream inputStream = Files.newInputStream(filePath)) {
                if(isJarsFolder.test(filePath)){
                    JarInfo jarInfo = convertInputStreamtoJar(inputStream, assetEntryName, null);
                    jarByNameMap.put(jarInfo.getJarName(), jarInfo);
                } else {
                    String assetType = assetTypeWhichIsParentFolderName.getName();
                    String assetName = asset.getName();
                    
                    // Buffered once so the adapter zip written to disk and the asset blob below
                    // both start from the full content.
                    byte[] byteArray = IOUtils.toByteArray(inputStream);
                    if (assetName.endsWith(EXTENSION_ZIP)) {
                        ZipFile adapterZip = null;
                        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);) {
                            // The zip content is written under the published-apps directory
                            // because ZipFile needs a file on disk to list entries.
                            File dataAdpterZipFile =  PublishHelper.convertStreamToFile(FileUtils.getPublishedAppsDirPath() + "/", byteStream, assetName);
                            adapterZip = new ZipFile(dataAdpterZipFile);
                            Enumeration<? extends ZipEntry> adapterZipEntries = adapterZip.entries();
                            Set<JarInfo> jarsInZip = new HashSet<JarInfo>();
                            while (adapterZipEntries.hasMoreElements()) {
                                ZipEntry adapterZipEntry = adapterZipEntries.nextElement();
                                if (adapterZipEntry.isDirectory()) {
                                    continue;
                                }
                                File assetFile = new File(adapterZipEntry.getName());
                                File assetFolderName = assetFile.getParentFile();
                                // For example, entry adapter/lib/x.jar has parent lib and becomes
                                // jar x.jar, while adapter/x.jar and a top-level x.jar are
                                // skipped.
                                if (assetFolderName != null && assetFolderName.getName().equalsIgnoreCase(FOLDER_TYPE_LIB)) {
                                    InputStream inputStreamFromZip = adapterZip.getInputStream(adapterZipEntry);
                                    JarInfo jarInfo = convertInputStreamtoJar(inputStreamFromZip, assetFile.getName(), null);
                                    jarsInZip.add(jarInfo);
                                }
                            }
                            if(jarsByAssetName.get(assetType) == null) {
                                jarsByAssetName.put(assetType, new HashMap<String, Set<JarInfo>>());
                            }
                            // Replaces any earlier set stored under the same type and name, so a
                            // later file with the same name under a same-named folder overwrites
                            // it.
                            jarsByAssetName.get(assetType).put(assetName,jarsInZip);
                        } finally {
                            IOUtils.closeQuietly(new Closeable[]{adapterZip});
                        }
                    }
                    
                    // A zip asset is stored as an asset as well, not only scanned for jars.
                    ByteArrayInputStream assetStream = new ByteArrayInputStream(byteArray);
                    Blob assetBlob = jarInfoService.getBlobFromStream(assetStream);
                    AssetInfo assetInfo = createAssetInfo(assetBlob, assetName, assetType);
                    if (assetMap.get(assetType) == null) {
                        assetMap.put(assetType, new HashMap<String, AssetInfo>());
                    }
                    assetMap.get(assetType).put(assetName, assetInfo);
                }
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * A null from the JSON helper is reported as WEBAPP_PAYLOAD_EMPTY.
     */
    public ApplicationDeployRequest getApplicationDeployRequestByValidating(final String requestJson)
            throws PublishValidationException {

        LOGGER.D().debugLog(Logger.T, "START: getting application deploy request");

        ApplicationDeployRequest appDeployRequest = getApplicationDeployRequestFromRequestJson(requestJson);
        if (appDeployRequest == null) {
            throw new PublishValidationException(AdminError.VALIDATION_WEBAPP_PAYLOAD_EMPTY);
        }

        LOGGER.D().debugLog(Logger.T, "END: getting application deploy request");

        return appDeployRequest;
    }

    protected ApplicationDeployRequest getApplicationDeployRequestFromRequestJson(final String requestJson) {
        return PublishHelper.getApplicationDeployRequestFromRequestJson(requestJson);
    }

    /**
     * An existing record with the same WAR file name is reused, and only its content and process
     * are replaced, so a republish updates that record instead of adding another. IO failures map
     * to CONVERTING_MULTIPART and everything else to INTERNAL_ERROR. A null upload returns null.
     */
    protected AppWarInfo extractWarFile(MultipartFile warFile, ProcessInfo processInfo) throws PublishValidationException  {
    	try {
    		AppWarInfo appWarInfo = null;
    		if (warFile != null) {
    			String warFileName = warFile.getOriginalFilename();
    			appWarInfo = appWarInfoService.getAppWarInfo(warFileName);
    			if (appWarInfo == null) {
    				appWarInfo = new AppWarInfo();
    				appWarInfo.setAppWarName(warFileName);
    			}
    			appWarInfo.setWarContent(appWarInfoService.getBlobFromStream(warFile.getInputStream()));
    			appWarInfo.setProcessInfo(processInfo);
    		}
    		return  appWarInfo;
    	} catch (IOException e) {
    		throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
    	} catch (Exception e) {
    		throw new PublishValidationException(e, AdminError.VALIDATION_INTERNAL_ERROR);
    	}
    }
    
    /**
     * For each jar name in the request, an uploaded jar wins. Otherwise the stored jar for that
     * name and the request's module is looked up and cached into validCustomJars, so later apps
     * reuse the same instance. The shared JarInfo's module is overwritten with this request's
     * module each time; when two apps name one jar with different modules, the last app processed
     * sets it. getJars() must not be null.
     */
    protected void verifyRequiredJarsAvailableAndSetJarsToAppinfo(final Map<String, JarInfo> validCustomJars,
	    final ServiceDeployRequest deployRequest, final AppInfo appInfo) throws PublishValidationException {

	List<String> jarsList = deployRequest.getJars();
	for (String jarName : jarsList) {
	    JarInfo jarInfo = validCustomJars.get(jarName);
	    if (jarInfo == null) {
		jarInfo = jarInfoService.getJarInfoByNameAndModule(jarName,
			deployRequest.getJarModule());
		if (jarInfo == null) {
		    // A jar named in the request that is neither uploaded nor stored fails the whole
		    // publish.
		    throw new PublishValidationException(AdminError.VALIDATION_JAR_NOT_PRESENT);
		}
		validCustomJars.put(jarName, jarInfo);
	    }
	    jarInfo.setJarModule(deployRequest.getJarModule());
	    appInfo.getJars().add(jarInfo);
	}
    }

    /**
     * Reuses a stored AppInfo for the request's id and API version when one exists. It then
     * overwrites the content from the servicedef entry, the process, the fixed StudioService
     * category and the default module. The entry stream is closed in every outcome.
     */
    protected AppInfo getAppInoByZipAndDeployRequest(final ZipFile serviceDefZip, final ZipEntry serviceDefEntry,
	    final DeployRequest deployRequest, final ProcessInfo processInfo) throws PublishValidationException {
	InputStream serviceDefInputStream = null;
	try {
            AppInfo appInfo = getAppInfoEitherFromDborFromRequest(deployRequest);

	    serviceDefInputStream = serviceDefZip.getInputStream(serviceDefEntry);
	    appInfo.setAppContent(appInfoService.getBlobFromStream(serviceDefInputStream));
	    appInfo.setProcessInfo(processInfo);
            appInfo.setServiceCategory("StudioService");

            appInfo.setJarModule(ClassLoaderProperties.DEFAULT_MODULE_NAME.getName());
	    return appInfo;
	} catch (IOException e) {
	    throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
	} catch (Exception e) {
	    throw new PublishValidationException(e, AdminError.VALIDATION_INTERNAL_ERROR);
	} finally {
	    IOUtils.closeQuietly(serviceDefInputStream);
	}
    }

    /**
     * The stream is read into a blob first, then an existing jar with this name and module is
     * looked up. If one is found, that record's content is replaced; otherwise a new JarInfo is
     * created. Name and module are set in both cases, and a null module is passed to the lookup
     * unchanged.
     */
    public JarInfo convertInputStreamtoJar(final InputStream inputStream, final String name, final String jarModule)
	    throws PublishValidationException {

	Blob jarblob = jarInfoService.getBlobFromStream(inputStream);
	JarInfo jarInfo = jarInfoService.getJarInfoByNameAndModule(name,jarModule);
	if(jarInfo == null) {
	    jarInfo = new JarInfo();
	}
	jarInfo.setJarModule(jarModule);
	jarInfo.setJarName(name);
	jarInfo.setJarContent(jarblob);
	return jarInfo;
    }
    
    public Blob getBlobFromInputStream (final InputStream inputStream, final long length ) throws IOException {
	return jarInfoService.getBlobFromStream(inputStream);
    }

    /**
     * Each id is checked before the environment. An invalid envid or serviceId sends a redirect to
     * the XSS error page and returns null, with the response already committed. Environment errors
     * become an error response body, and any other exception is logged and yields null.
     */
    public String getServicesByValidatingRequest(final HttpServletRequest request,
            final HttpServletResponse response, final String serviceId, final String appVersion,
            final String envid) {
        try {
            if (!InputValidator.isInputValid(envid)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }

            if (!InputValidator.isInputValid(serviceId)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }
            validateEnvironment(envid, TenantUtilities.getTenantBeanFromRequest(request));
	    } catch (PublishValidationException e) {
		return PublishHelper.sendErrorResponse(response, e, "Invalid data");
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Found malicious text in request ", e);
            return null;
        }
        return publishHandler.getServicesFromDB(request, response, serviceId, appVersion);
    }
    /**
     * Here appguid is checked before envid, and environment errors are logged before the error
     * response is written. Only a request that passes every check reaches the database lookup.
     */
    public String getApplicationByvalidatingRequest(final HttpServletRequest request,
            final HttpServletResponse response, final String appguid, final String envid) {
        try {
            if (!InputValidator.isInputValid(appguid)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }

            if (!InputValidator.isInputValid(envid)) {
                response.sendRedirect(request.getContextPath() + "/xsserror.jsp");
                return null;
            }
	    validateEnvironment(envid, TenantUtilities.getTenantBeanFromRequest(request));
	    } catch (PublishValidationException e) {
		LOGGER.E().errorLog(Logger.T, "Found malicious text in request ", e);
		return PublishHelper.sendErrorResponse(response, e, "Invalid data");
	    } catch (Exception e) {
		LOGGER.E().errorLog(Logger.T, "Found malicious text in request ", e);
		return null;
	    }
	LOGGER.I().infoLog(Logger.T, "inside application get for application id: {}", appguid);
        return publishHandler.getApplicationsFromDB(request, response, appguid);
    }
    /**
     * Sorts each guid into outcome lists. A guid with no process, or whose process status is
     * removed, goes to notFoundIds. A live process with a WAR record adds the guid to foundIds and
     * the WAR name to foundAppIds. A live process without a WAR record goes to neither. For
     * example, a (removed), b (WAR app.war) and c (no WAR) give notFound [a], found [b] and
     * foundAppIds [app.war]. Any failure is wrapped as ERROR_PARSING_INPUT.
     */
    public void extractFoundNotFoundGuids(List<String> appGuidList, List<String> foundAppIds, List<String> notFoundIds, List<String> foundIds )
	    throws PublishValidationException {
        try {
        for (String appGiud:appGuidList) {
		ProcessInfo processInfo = processInfoService.getByProcessGuid(appGiud);
		if (processInfo == null || DeployResponseBean.DeployStatus.removed.name().equals(processInfo.getProcessStatus())) {
			notFoundIds.add(appGiud);
          	} else {
			AppWarInfo appwarInfo = appWarInfoService.getAppWarInfoByProcessId(processInfo.getId());
            	if (null != appwarInfo) {
				foundIds.add(appGiud);
	            		foundAppIds.add(appwarInfo.getAppWarName());
			}
          	}
        }
        } catch(Exception e) {
        	throw new PublishValidationException(e, AdminError.VALIDATION_ERROR_PARSING_INPUT);
	}
    }
    
    /**
     * A non-empty appGuid takes precedence over the payload list. The method throws when no WAR
     * name was found, even if some guids had live processes without WARs. Otherwise it records the
     * found guids, comma-joined, on jsonObject and returns the WAR names for deletion.
     */
    public List<String> validateAndGetDeletedAppIdsList(final HttpServletResponse response, final String appGuid, final String payload,JSONObject jsonObject)
    	    throws PublishValidationException {
        try {
		List<String> foundAppIds = new ArrayList<String>();
		List<String> notFoundIds = new ArrayList<String>();
		List<String> foundIds = new ArrayList<String>();

		List<String> appGuidList = new ArrayList<String>();

    		if (StringUtils.isEmpty(appGuid)) {
    			appGuidList.addAll(PublishHelper.getGuidListFromPayload(payload));
    		} else {
    			appGuidList.add(appGuid);
    		}

		extractFoundNotFoundGuids(appGuidList,foundAppIds,notFoundIds,foundIds);

            if (foundAppIds == null || foundAppIds.isEmpty()) {
        	    throw new PublishValidationException(AdminError.VALIDATION_APPLICATION_GUID_NOT_FOUND);
            }
            jsonObject.put("Apps marked for deletion ", StringUtils.join(foundIds, ","));
    	    return foundAppIds;
        } catch (JSONException e) {
    	    throw new PublishValidationException(e, AdminError.VALIDATION_ERROR_PARSING_INPUT);
        }
    }

    /**
     * Resets appIdList and appInfoList on the given object, so a second call on the same object
     * discards the first run's lists. Every non-directory servicedef entry is handled in zip order
     * by getAssetList. A PublishValidationException passes through unchanged, while any other
     * exception is wrapped as CONVERTING_MULTIPART.
     */
    public PublishDataObject validateAndGetAssetList(final ZipFile servicedefZip,
	    final List<ServiceDeployRequest> deployRequestList, final ProcessInfo processInfo,
	    final PublishDataObject publishDataObject, final String envid) throws PublishValidationException {

	LOGGER.D().debugLog(Logger.T, "START: validating and getting assets");

	if (servicedefZip == null) {
	    throw new PublishValidationException(AdminError.VALIDATION_SERVICE_DEF_NOT_FOUND);
	}

	Map<String, ServiceDeployRequest> map = PublishHelper.getdeployRequestMap(deployRequestList);

	// Holds one AppInfo per app id for this zip, so the several entries of one app all accumulate
	// on the same object.
	Map<String, AppInfo> appinfoMapByAppId = new HashMap<String, AppInfo>();

	publishDataObject.setAppIdList(new ArrayList<String>());
	
	publishDataObject.setAppInfoList(new ArrayList<AppInfo>());

	try {

	    Enumeration<? extends ZipEntry> assetEntries = servicedefZip.entries();
	    while (assetEntries.hasMoreElements()) {
		ZipEntry zipAssetEntry = assetEntries.nextElement();
		if (zipAssetEntry.isDirectory()) {
		    continue;
		}
		getAssetList(servicedefZip, processInfo, publishDataObject, envid, map, appinfoMapByAppId, zipAssetEntry);
	    }
	} catch (PublishValidationException e) {
	    throw e;
	} catch (Exception e) {
	    LOGGER.E().errorLog(Logger.T, "Failed to extract assets from zip", e);
	    throw new PublishValidationException(e, AdminError.VALIDATION_EXCEPTION_CONVERTING_MULTIPART);
	}
	LOGGER.D().debugLog(Logger.T, "END: validating and getting assets");

	return publishDataObject;
    }

    /**
     * For each asset type named in the request, that type must exist in the uploaded asset map and
     * each name under it must exist there; either miss throws ASSET_NOT_FOUND with the type. Jars
     * found inside an adapter zip asset are added to the app alongside the asset. For example,
     * sharedAssets {adapters: [da.zip]} with da.zip uploaded under adapters/ and lib/a.jar inside
     * it adds da.zip and a.jar to the app. Each list in sharedAssets must be non-null.
     */
    public void verifyRequiredAssetsAvailableAndSetAssetsToAppinfo(final PublishDataObject publishDataObject,
	    final ServiceDeployRequest serviceDeployRequest, final AppInfo appInfo) throws PublishValidationException {
	Map<String, Map<String, AssetInfo>> assetMapByTypeAndName = publishDataObject.getAssetMap();
	Map<String, List<String>> sharedAssets = serviceDeployRequest.getSharedAssets();
	if (sharedAssets != null && !sharedAssets.isEmpty()) {
	    Set<String> keySet = sharedAssets.keySet();
	    for (String assetType : keySet) {
		if (assetMapByTypeAndName == null || assetMapByTypeAndName.get(assetType) == null) {
		    throw new PublishValidationException(AdminError.VALIDATION_ASSET_NOT_FOUND, assetType);
		}
		List<String> assetList = sharedAssets.get(assetType);
		for (String assetName : assetList) {
		    AssetInfo assetInfo = assetMapByTypeAndName.get(assetType).get(assetName);
		    Set<JarInfo> jarInfoFromSharedAssets = publishDataObject.getJarsByAssetName(assetType, assetName);
		    
		    if (assetInfo == null) {
			throw new PublishValidationException(AdminError.VALIDATION_ASSET_NOT_FOUND, assetType);
		    }
		    if (jarInfoFromSharedAssets != null) {
			appInfo.getJars().addAll(jarInfoFromSharedAssets);
		    }
		    appInfo.getAssets().add(assetInfo);
		}
	    }
	}
    }

    /**
     * Sets only content, name and type; callers decide where the asset is stored.
     */
    public AssetInfo createAssetInfo(final Blob assetContent, final String assetName, final String assetType) {
	AssetInfo assetInfo = new AssetInfo();
	assetInfo.setAssetContent(assetContent);
	assetInfo.setAssetName(assetName);
	assetInfo.setAssetType(assetType);
	return assetInfo;
    }

    /**
     * The first entry seen for an appId builds the AppInfo, attaches the process, caches it,
     * resolves its jars and marks it deployed. Later entries of the same app skip that and only
     * refresh the module and the shared assets. Caching happens before jar verification, but a
     * failed verification fails the whole publish anyway.
     */
    private AppInfo extractAppInfo(final ProcessInfo processInfo, final Map<String, JarInfo> validCustomJars,
	    final Map<String, AppInfo> appinfoMapByAppId, final String appId,
	    final ServiceDeployRequest serviceDeployRequest, final PublishDataObject publishDataObject) throws PublishValidationException {
	AppInfo appInfo = appinfoMapByAppId.get(appId);
	if (appInfo == null) {
	    appInfo = getAppInfoEitherFromDborFromRequest(serviceDeployRequest);
	    appInfo.setProcessInfo(processInfo);
	    appinfoMapByAppId.put(appId, appInfo);
	    verifyRequiredJarsAvailableAndSetJarsToAppinfo(validCustomJars, serviceDeployRequest, appInfo);
            appInfo.setAppStatus(DeployResponseBean.DeployStatus.deployed.name());
        }
        // Runs on every entry, so the module and shared assets are applied again for each entry of
        // the app, not only the first.
        appInfo.setJarModule(serviceDeployRequest.getJarModule());
	verifyRequiredAssetsAvailableAndSetAssetsToAppinfo(publishDataObject, serviceDeployRequest, appInfo);
	return appInfo;
    }

    /**
     * Looks up the stored app by id and API version, which may be null, and lets the helper merge
     * the request into it or build a new one.
     */
    protected AppInfo getAppInfoEitherFromDborFromRequest(DeployRequest serviceDeployRequest) {
		AppInfo appInfo = appInfoService.getAppInfoByIdAndVersion(serviceDeployRequest.getId(),
		    serviceDeployRequest.getApiVersion());

	appInfo = PublishHelper.getAppInfoFromDeployRequest(serviceDeployRequest, appInfo);
	return appInfo;
    }
    
    /**
     * Opens the zip as a zip filesystem through a jar:file: URI and walks every file. The
     * grandparent folder, parent folder and file name are combined with "-" into the key that
     * finds the deploy requests owning the file. Every file must sit at least two folders below
     * the root, since the grandparent folder name is read. The ZipFile passed in is closed in
     * finally, so callers must not use it afterwards.
     */
    public void processClientAssets(final List<ServiceDeployRequest> serviceDeployRequestList, final ZipFile zipFile) throws IOException{
        Map<String, List<ServiceDeployRequest>> requestData =ServiceDeployRequestUtils.getdeployRquestByassetNameMap(serviceDeployRequestList);
        
        URI uri = URI.create("jar:file:" + Paths.get(zipFile.getName()).toUri().getPath());
        // The empty environment map opens the existing archive with default settings.
        try (FileSystem zipFileSys = FileSystems.newFileSystem(uri, new HashMap<String, String>());) {
            Path root = zipFileSys.getPath("/");
            Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(final Path current, BasicFileAttributes attributes) throws IOException {
                    
                    Path parentAssetPath = current.getParent();
                    Path superParentAssetPath = parentAssetPath.getParent();
                    
                    InputStream clientAssetStream = Files.newInputStream(current);
                    Blob clientAssetBlob = jarInfoService.getBlobFromStream(clientAssetStream);
                    
                    final String parentAssetType = superParentAssetPath.getFileName().toString();
                    final String assetType = parentAssetPath.getFileName().toString();
                    final String assetName = current.getFileName().toString();
                    final String clientAssetKey = ServiceDeployRequestUtils.combineString(parentAssetType, assetType, assetName,"-"); 
                    
                    createClientAssetInfo(requestData, parentAssetType, assetType, assetName, clientAssetBlob, clientAssetKey);
                    return FileVisitResult.CONTINUE;
                }
            });
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }
    
    /**
     * For each app under the key, an existing client asset for that module, type, name, app id and
     * version gets the new content. Otherwise a new asset is built and linked to all apps under
     * the key. The asset is saved once per app. The key must be present in requestData, since its
     * list is iterated directly.
     */
    public void createClientAssetInfo(Map<String, List<ServiceDeployRequest>> requestData, String superParentAssetType, String parentAssetType, String assetName, Blob clientAssetBlob, String clientAssetKey){
        ClientAssetInfo clientAssetInfo = null;
        List<ServiceDeployRequest> list = requestData.get(clientAssetKey);
        for(ServiceDeployRequest app : list) {
            clientAssetInfo  = clientAssetInfoService.getClientAssetInfoByAssetModuleAssetTypeAndAppInfo(superParentAssetType, parentAssetType, assetName, app.getId(), app.getApiVersion());
            if(null != clientAssetInfo) {
                clientAssetInfo.setAssetContent(clientAssetBlob);
            } else {
                clientAssetInfo = createNewClientAssetInfo(requestData, superParentAssetType, parentAssetType, assetName, clientAssetBlob, clientAssetKey);
            }
            clientAssetInfoService.saveOrUpdateEntity(clientAssetInfo);
        }
    }
    
    /**
     * Links the new asset to the stored AppInfo of every request under the key; an app with no
     * stored record adds null to the set.
     */
    public ClientAssetInfo createNewClientAssetInfo(Map<String, List<ServiceDeployRequest>> requestData, String superParentAssetType, String parentAssetType, String assetName, Blob clientAssetBlob, String clientAssetKey){
        ClientAssetInfo clientAssetInfo = new ClientAssetInfo();
        clientAssetInfo.setAssetName(assetName);
        clientAssetInfo.setAssetType(parentAssetType);
        clientAssetInfo.setParentAssetType(superParentAssetType);
        clientAssetInfo.setAssetContent(clientAssetBlob);
        
        List<ServiceDeployRequest> list = requestData.get(clientAssetKey);
        Set<AppInfo> appInfoSet = new HashSet<>();
        AppInfo appInfo = null;
        for(ServiceDeployRequest app : list) {
            appInfo  = appInfoService.getAppInfoByIdAndVersion(app.getId(), app.getApiVersion());
            appInfoSet.add(appInfo);
        }
        clientAssetInfo.setApps(appInfoSet);
        return clientAssetInfo;
    }
    
    /**
     * The environment is validated before any lookup, and an empty or null result throws
     * ASSET_NOT_FOUND with assettype. IO errors while writing are only logged, so the client may
     * receive a partial body.
     */
    public void downloadAssets(final HttpServletRequest request, final HttpServletResponse response, final String envid,
            final String appid, final String appversion,
            final String type, final String assettype) throws PublishValidationException, SQLException, IOException, FileNotFoundException {
        TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
        this.validateEnvironment(envid, tenantBean);
        ZipOutputStream zipOutputStream = null;
        try {
            List<ClientAssetInfo> clientAssetInfoList = clientAssetInfoService.getClientAssetInfoByAssetTypeAppIdAndVersion(type, assettype, appid, appversion);
            if(clientAssetInfoList == null || clientAssetInfoList.isEmpty()) {
                throw new PublishValidationException(AdminError.VALIDATION_ASSET_NOT_FOUND, assettype );
            }
            // A single asset ending in .json is streamed raw. If the custom response-content-type
            // header equals File (case ignored), it is sent as an octet-stream attachment named
            // appid plus appversion plus .json, for example a1 and 2 give a12.json; otherwise it
            // is sent as application/json. Every other result set is zipped.
            if(clientAssetInfoList.size() == 1 && clientAssetInfoList.get(0).getAssetName().endsWith(EXTENSION_JSON)) {
                if(request.getHeader("X-KONY-RESPONSE-CONTENT-TYPE") != null 
                        && request.getHeader("X-KONY-RESPONSE-CONTENT-TYPE").equalsIgnoreCase("File")){
                    response.setContentType("application/octet-stream");
                    response.setHeader("Content-Disposition", "attachment; filename=" + appid+appversion + EXTENSION_JSON);
                }
                else {
                    response.setContentType("application/json");
                }
                ClientAssetInfo clientAssetInfo = clientAssetInfoList.get(0);
                Blob clientAssetBlob = clientAssetInfo.getBinaryData().getBinaryContent();
                InputStream binaryStream = clientAssetBlob.getBinaryStream();
                OutputStream out = response.getOutputStream();
                IOUtils.copy(binaryStream,out);
            } else {
                response.setContentType(HEADER_APPLICATION_ZIP);
                response.setHeader("Content-Disposition", "attachment; filename=\"client_assets.zip\"");
                zipOutputStream = new ZipOutputStream(response.getOutputStream());
                for(ClientAssetInfo clientAssetInfo : clientAssetInfoList) {
                    Blob clientAssetBlob = clientAssetInfo.getBinaryData().getBinaryContent();
                    InputStream binaryStream = clientAssetBlob.getBinaryStream();
                    // Entry names come straight from the asset names, so two assets with the same
                    // name make putNextEntry throw a duplicate-entry ZipException, which the
                    // IOException handler below catches.
                    ZipEntry zipEntry = new ZipEntry(clientAssetInfo.getAssetName());
                    zipOutputStream.putNextEntry(zipEntry);
                    IOUtils.copy(binaryStream, zipOutputStream);
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                }
            } 
        } catch (IOException e) {
            LOGGER.E().errorLog(Logger.T, "Error while performing download", e);
        } finally {
            // Closing the zip stream finishes the archive. In the JSON branch the variable is
            // still null, and closeQuietly skips it.
            IOUtils.closeQuietly(new Closeable[]{zipOutputStream});
        }
    }
    
    /**
     * Any failure, including converting the workflow upload, becomes INTERNAL_ERROR. When
     * conversion yields no zip, the workflow map is still set, empty.
     */
    private void populateWorkflowsInPublishDataObject(final MultipartFile workflowDef,
            PublishDataObject publishDataObject, final long processId) throws PublishValidationException {

        ZipFile workflowDefAssetZip = null;
        try {
            workflowDefAssetZip = convertMultipartFileToZipFile(workflowDef);
            publishDataObject.setWorkflowMap(getPublishRequestWorkflowMapFromZipFile(workflowDefAssetZip, processId));
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occured while reading the workflow Zip File", e);
            throw new PublishValidationException(e, AdminError.VALIDATION_INTERNAL_ERROR);
        } finally {
            IOUtils.closeQuietly(workflowDefAssetZip);
        }
    }
    
    /**
     * Only entries whose file name equals the base name plus .xml (case ignored) become workflows,
     * keyed by that base name. For example, flows/Order.XML becomes Order and notes.txt is
     * skipped. If two entries in different folders share a base name, only the later one stays in
     * the map.
     */
    private Map<String, WorkflowInfo> getPublishRequestWorkflowMapFromZipFile(final ZipFile workflowZip, final long processId)
            throws IOException, PublishException, SQLException {
        Map<String, WorkflowInfo> publishRequestWorkflowsMap = new HashMap<String, WorkflowInfo>();

        if (workflowZip == null) {
            LOGGER.D().debugLog(Logger.T, "No workflows are requested to publish");
            return publishRequestWorkflowsMap;
        }

        Enumeration<? extends ZipEntry> workflowZipEntries = workflowZip.entries();

        while (workflowZipEntries.hasMoreElements()) {
            ZipEntry zipAssetEntry = workflowZipEntries.nextElement();
            if (zipAssetEntry.isDirectory()) {
                continue;
            }
            String entryName = zipAssetEntry.getName();
            String assetName = FilenameUtils.getName(entryName);
            String fileName = FilenameUtils.getBaseName(assetName);
            if (assetName.equalsIgnoreCase(fileName + ".xml")) {
                WorkflowInfo workflow = extractWorkflowInfo(workflowZip, zipAssetEntry);
                workflow.setProcessId(processId);
                publishRequestWorkflowsMap.put(workflow.getName(), workflow);
            }
        }
        return publishRequestWorkflowsMap;
    }
    
    /**
     * Reads the entry into a blob, derives type and mode from the XML and fixes the version at
     * 1.0. The name is the bare base name, so flows/Order.xml gives Order.
     */
    private WorkflowInfo extractWorkflowInfo(final ZipFile workflowZip, final ZipEntry workflowZipEntry)
            throws IOException, PublishException, SQLException {
        
        Blob assetContent = getBlobFromInputStream(workflowZip.getInputStream(workflowZipEntry),workflowZipEntry.getSize());
        String entryName = workflowZipEntry.getName();
        String workflowName = FilenameUtils.getBaseName(FilenameUtils.getName(entryName));
        WorkflowInfo workflow = new WorkflowInfo();

        workflow.setAppContent(assetContent);
        setWorkflowTypeAndMode(assetContent, workflow);
        workflow.setVersion("1.0");
        workflow.setName(workflowName);

        return workflow;
    }

    /**
     * Parses the definition's extra root attributes once and hands the map to both setters. Any
     * failure, including a parse error or an unknown type alias, becomes a single
     * PublishException.
     */
    private void setWorkflowTypeAndMode(final Blob assetContent,WorkflowInfo workflow) throws PublishException {

        try{
            Map<QName, String> workflowDefOtherAttributesMap = WorkflowXsdHelper.getworkflowDefOtherAttributesMap(assetContent.getBinaryStream());
            setWorkflowType(workflowDefOtherAttributesMap, workflow);
            setWorkflowMode(workflowDefOtherAttributesMap, workflow);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T,"Error while setting workflow type and mode.", e);
            throw new PublishException(AdminError.PUBLISH_EXCEPTION_SETTING_WORKFLOW_TYPE_AND_MODE, e);
        }
    }

    /**
     * With no extra attributes at all, the trigger type defaults to OBJECT. Attributes present
     * without the type key leave the trigger unset, and a type key with a blank value throws. A
     * non-blank alias is resolved through WorkflowType.
     */
    private void setWorkflowType(Map<QName, String> workflowDefOtherAttributesMap, final WorkflowInfo workflow)
            throws PublishException {

        if (MapUtils.isNotEmpty(workflowDefOtherAttributesMap)) {
            if (workflowDefOtherAttributesMap.containsKey(ConsoleConstants.WORKFLOW_TYPE_QUALIFIED_NAME)) {
                String workflowType = workflowDefOtherAttributesMap.get(ConsoleConstants.WORKFLOW_TYPE_QUALIFIED_NAME);
                if (StringUtils.isBlank(workflowType)) {
                    LOGGER.E().errorLog(Logger.T,"Workflow type is set to null in workflow def for workflow: {}", workflow.getName());
                    throw new PublishException(AdminError.PUBLISH_EXCEPTION_SETTING_WORKFLOW_TYPE_AND_MODE);
                }
                workflow.setTriggerType(WorkflowType.getWorkflowTypeByAlias(workflowType).getType());
            }
        } else  {
            workflow.setTriggerType(WorkflowType.OBJECT.getType());
        }
    }

    /**
     * Mode is optional: it is set only when the key is present, and a present but blank value
     * throws.
     */
    private void setWorkflowMode(Map<QName, String> workflowDefOtherAttributesMap, final WorkflowInfo workflow)
            throws PublishException {

        if (MapUtils.isNotEmpty(workflowDefOtherAttributesMap)
                && workflowDefOtherAttributesMap.containsKey(ConsoleConstants.WORKFLOW_MODE_QUALIFIED_NAME)) {

            String mode = workflowDefOtherAttributesMap.get( ConsoleConstants.WORKFLOW_MODE_QUALIFIED_NAME);
            if (StringUtils.isBlank(mode)) {
                LOGGER.E().errorLog(Logger.T,"Workflow mode is set to null in workflow def for Integration workflow: {}", workflow.getName());
                throw new PublishException(AdminError.PUBLISH_EXCEPTION_SETTING_WORKFLOW_TYPE_AND_MODE);
            }
            workflow.setMode(mode);
        }
    }

    /**
     * The EAS zip is buffered, every entry path is checked against the EAS_SCHEMA folder under the
     * published-apps directory, and only then is it extracted there. If any entry fails the check,
     * nothing is written.
     */
    private void processEasAssets(final ZipFile servicedefZip, final ZipEntry zipAssetEntry) throws Exception {
		String locationToExtract = new StringBuilder().append(FileUtils.getPublishedAppsDirPath()).append("/")
				.append("EAS_SCHEMA").append("/").toString();
		byte[] easContent = IOUtils.toByteArray(servicedefZip.getInputStream(zipAssetEntry));
		verifyZipEntriesWithinDirectory(easContent, locationToExtract);
		MiddlewareIOUtils.makeDirIfNotExist(locationToExtract);
		MiddlewareIOUtils.extractZip(new ByteArrayInputStream(easContent), locationToExtract);
    }

    /**
     * Resolves each entry against the absolute, normalized base. For example, base
     * /data/EAS_SCHEMA with entry ../x.txt resolves to /data/x.txt, which does not start with the
     * base and throws ZipException. Path.startsWith compares whole name elements, so
     * /data/EAS_SCHEMA2/x does not count as inside.
     */
    private void verifyZipEntriesWithinDirectory(final byte[] zipContent, final String directory) throws IOException {
        Path basePath = Paths.get(directory).toAbsolutePath().normalize();
        try (ZipInputStream zipInputStream = new ZipInputStream(new ByteArrayInputStream(zipContent))) {
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                Path target = basePath.resolve(entry.getName()).normalize();
                if (!target.startsWith(basePath)) {
                    throw new ZipException("Zip entry is outside of the target directory: " + entry.getName());
                }
            }
        }
    }

    /**
     * Writes the adapter zip entry to the published-apps directory so ZipFile can open it. Each
     * file whose parent folder is lib becomes a jar with the request's module, added to the app
     * when one is given.
     */
    private void processDAAsset(final ZipFile servicedefZip, final ZipEntry zipAssetEntry,
	    final String assetName, final ServiceDeployRequest serviceDeployRequest, final AppInfo appInfo)
	    throws IOException, PublishValidationException, ZipException {
	InputStream inputStream = servicedefZip.getInputStream(zipAssetEntry);
	File file = PublishHelper.convertStreamToFile(FileUtils.getPublishedAppsDirPath()
		+ "/", inputStream, assetName);
	ZipFile adapterZip = new ZipFile(file);
	try {
	    Enumeration<? extends ZipEntry> adapterZipEntries = adapterZip.entries();
	    while (adapterZipEntries.hasMoreElements()) {
		ZipEntry adapterZipEntry = adapterZipEntries
			.nextElement();
		if (adapterZipEntry.isDirectory()) {
		    continue;
		}
		File asset = new File(adapterZipEntry.getName());
		File assetFolderName = asset.getParentFile();
		if (assetFolderName != null
			&& FOLDER_TYPE_LIB
				.equalsIgnoreCase(assetFolderName
					.getName())) {
		    InputStream inputStreamFromZip = adapterZip
			    .getInputStream(adapterZipEntry);
		    JarInfo jarInfo = convertInputStreamtoJar(
			    inputStreamFromZip, asset.getName(), serviceDeployRequest.getJarModule());
		    if (appInfo != null) {
			appInfo.getJars().add(jarInfo);
		    }
		}
	    }
	} finally {
	    IOUtils.closeQuietly(new Closeable[]{adapterZip});
	}
    }

    /**
     * Works like the zip scan in FileVisitor, except that each lib jar's module comes from
     * jarToModuleMappings by jar file name. The set is stored under asset type and asset name,
     * replacing any earlier one.
     */
    private void processDataAdapterAssets(final Map<String, Map<String, Set<JarInfo>>> jarsByAssetName,
            final Map<String, String> jarToModuleMappings, final String assetType, final String assetName, final byte[] byteArray)
            throws PublishValidationException, ZipException, IOException {
        ZipFile adapterZip = null;
        try (ByteArrayInputStream byteStream = new ByteArrayInputStream(byteArray);) {
	    File dataAdpterZipFile = PublishHelper.convertStreamToFile(
		    FileUtils.getPublishedAppsDirPath() + "/", byteStream,
		    assetName);
            adapterZip = new ZipFile(dataAdpterZipFile);
            Enumeration<? extends ZipEntry> adapterZipEntries = adapterZip.entries();
            Set<JarInfo> jarsInZip = new HashSet<JarInfo>();
            while (adapterZipEntries.hasMoreElements()) {
                ZipEntry adapterZipEntry = adapterZipEntries.nextElement();
                if (adapterZipEntry.isDirectory()) {
                    continue;
                }
                File assetFile = new File(adapterZipEntry.getName());
                File assetFolderName = assetFile.getParentFile();
                if (assetFolderName != null && FOLDER_TYPE_LIB.equalsIgnoreCase(assetFolderName.getName())) {
                    InputStream inputStreamFromZip = adapterZip.getInputStream(adapterZipEntry);
		    JarInfo jarInfo = convertInputStreamtoJar(inputStreamFromZip, assetFile.getName(),
			    jarToModuleMappings.get(assetFile.getName()));
                    jarsInZip.add(jarInfo);
                }
            }
            if(jarsByAssetName.get(assetType) == null) {
                jarsByAssetName.put(assetType, new HashMap<String, Set<JarInfo>>());
            }
            jarsByAssetName.get(assetType).put(assetName,jarsInZip);
        } finally {
            IOUtils.closeQuietly(new Closeable[]{adapterZip});
        }
    }

    /**
     * Entries with no parent folder are jars keyed by their entry name. Nested entries are assets
     * typed by their immediate parent folder, so lib/extra/x.jar gets type extra, not lib. Zip
     * assets are also scanned for lib jars. Each entry is read fully here, since the zip asset's
     * bytes are needed twice.
     */
    private void addJarOrAsset(final ZipFile customJars, final ZipEntry zipJarEntry,
	    final Map<String, JarInfo> jarByNameMap, final Map<String, Map<String, Set<JarInfo>>> jarsByAssetName,
	    final Map<String, String> jarToModuleMappings, final Map<String, Map<String, AssetInfo>> assetMap)
	    throws IOException, PublishValidationException {
        final String assetEntryName = zipJarEntry.getName();
        File asset = new File(assetEntryName);
        File assetTypeWhichIsParentFolderName = asset.getParentFile();
	InputStream inputStream = customJars.getInputStream(zipJarEntry);
        if (assetTypeWhichIsParentFolderName == null) {
	    JarInfo jarInfo = convertInputStreamtoJar(inputStream, assetEntryName,
		    jarToModuleMappings.get(assetEntryName));
            jarByNameMap.put(jarInfo.getJarName(), jarInfo);
        } else {
            String assetType = assetTypeWhichIsParentFolderName.getName();
            String assetName = asset.getName();
            
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            if (assetName.endsWith(EXTENSION_ZIP)) {
                processDataAdapterAssets(jarsByAssetName, jarToModuleMappings, assetType, assetName, byteArray);
            }
            ByteArrayInputStream assetStream = new ByteArrayInputStream(byteArray);
	    Blob assetBlob = jarInfoService.getBlobFromStream(assetStream);
            AssetInfo assetInfo = createAssetInfo(assetBlob, assetName, assetType);
            if (assetMap.get(assetType) == null) {
                assetMap.put(assetType, new HashMap<String, AssetInfo>());
            }
            assetMap.get(assetType).put(assetName, assetInfo);
        }
    }

    /**
     * Handles one servicedef entry. Its content is read into a blob up front, and the app id taken
     * from the entry path must match a deploy request. The entry named appId.xml (case ignored)
     * becomes the app's content; flyway entries are written to disk for the app's schema. Every
     * other entry becomes an asset whose name carries the app and version prefix, after EAS or
     * adapter zips get their extra handling.
     */
    private void getAssetList(final ZipFile servicedefZip, final ProcessInfo processInfo,
	    final PublishDataObject publishDataObject, final String envid,
	    final Map<String, ServiceDeployRequest> map, final Map<String, AppInfo> appinfoMapByAppId,
	    final ZipEntry zipAssetEntry)
	    throws Exception {
        Map<String, JarInfo> jarByNameMap = publishDataObject.getJarByNameMap();
	Blob assetContent = getBlobFromInputStream(servicedefZip.getInputStream(zipAssetEntry),zipAssetEntry.getSize());
        String entryName = zipAssetEntry.getName();
        String assetName = FilenameUtils.getName(entryName);
	String appId = PublishHelper.getAppIdFromServiceDefAssetZipEntry(entryName);
        ServiceDeployRequest serviceDeployRequest = map.get(appId);
        if (serviceDeployRequest == null) {
            throw new PublishValidationException(AdminError.VALIDATION_SERVICE_DEF_NOT_FOUND);
        }
	AppInfo appInfo = extractAppInfo(processInfo, jarByNameMap, appinfoMapByAppId, appId,
		serviceDeployRequest, publishDataObject);
        // contains keeps one list element per AppInfo, even though each entry of the same app
        // reaches this point.
        if (!publishDataObject.getAppInfoList().contains(appInfo)) {
            publishDataObject.getAppInfoList().add(appInfo);
        }
        if(assetName.equalsIgnoreCase(appId + ".xml")) {
            appInfo.setAppContent(assetContent);
        } else {
	    String assetType = PublishHelper.getAssetTypeFromAssetZipEntry(entryName);
	    if (AssetType.FLYWAY.getType().equals(assetType)) {
		addFlywayAsset(servicedefZip, publishDataObject, envid, zipAssetEntry, assetName, appId);
            } else {
		// An EAS zip ends in .zip too, so this check must come first to keep it out of the
		// adapter-jar scan.
		if (EAS_ZIP.equalsIgnoreCase(assetName)) {
		    publishDataObject.setPublishTypeEas(true);
	            processEasAssets(servicedefZip, zipAssetEntry);
	        } else if (assetName.endsWith(EXTENSION_ZIP)) {
		    processDAAsset(servicedefZip, zipAssetEntry, assetName, serviceDeployRequest, appInfo);
	        }
		// The version is taken from the AppInfo, so the prefix uses whatever version the helper
		// set while merging the request.
		String appVersion = appInfo.getAppVersion();
		String assetWithAppName = new StringBuilder(AssetUtil.getAssetPrefix(appId, appVersion)).append(assetName)
			.toString();
		AssetInfo assetInfo = createAssetInfo(assetContent, assetWithAppName, assetType);
		appInfo.getAssets().add(assetInfo);
	    }
        }
    }

    /**
     * Rejected up front when the storage database type is not supported. The file is written under
     * a folder named for the schema that the database helper derives from app id and environment.
     * The app id is added to appIdList only once, however many flyway files the app has.
     */
    private void addFlywayAsset(final ZipFile servicedefZip, final PublishDataObject publishDataObject,
	    final String envid, final ZipEntry zipAssetEntry, final String assetName, final String appId)
	    throws PublishValidationException, IOException {

	if (mobFabConfigService.isStorageDatabaseTypeNotSupported()) {
	    throw new PublishValidationException(AdminError.VALIDATION_DATABASE_NOT_SUPPORTED);
	}
        String schemaName = DatabaseHelperFactory.createDatabaseHelper().getStorageDatabaseName(appId, envid);
	String dirPath = FileUtils.getPublishedAppsDirPath() + schemaName
		+ "/";
	PublishHelper.convertStreamToFile(dirPath, servicedefZip.getInputStream(zipAssetEntry), assetName);
        if (!publishDataObject.getAppIdList().contains(appId)) {
            publishDataObject.getAppIdList().add(appId);
        }
    }
}
