/*
 * Loads the services and assets of a service archive into a test ModifiableAppCache while
 * Files.walkFileTree walks the archive's file system with this visitor. Only directories are
 * examined. A depth-3 directory named "services" has its definition XML parsed into an
 * Application. That Application is registered in the cache, remembered by application id and given
 * its shared assets from the publish data object. Asset directories are walked again by an inner
 * visitor that loads each non-JAR file, reading the Application remembered earlier, so a service's
 * definition must be processed before its asset files.
 */
package com.wellato.console.service.testtool;

import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.deployment.ServiceDeployRequest;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.asset.AssetManager;
import com.solvavo.middleware.asset.AssetType;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.registry.impl.ApplicationHelper;
import com.solvavo.middleware.registry.impl.ApplicationMetadata;
import com.solvavo.middleware.registry.vo.Application;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * FileVisitor implementation to perform App, Service and Assets refresh.
 */
public class TestServiceConfigFileVisitor extends SimpleFileVisitor<Path> {

	private static final Logger LOGGER = Logger.getLogger(TestServiceConfigFileVisitor.class);

	/**
	 * Expected directory depth for asset folders below services/<app>.
	 */
	private static final int ASSETS_DIR_DEPTH = 4;

	/**
	 * Expected directory depth for <env>/services folder.
	 */
	private static final int SERVICES_DIR_DEPTH = 3;
	/**
	 * Filled by processServiceDef, keyed by the id PublishHelper takes from the definition's path,
	 * and read by the inner asset visitor.
	 */
	private final Map<String, Application> applicationsByAppId = new HashMap<String, Application>();

	/**
	 * Map for finding out Jars from JarName.
	 */
	private final Map<String, JarInfo> jarsInfoMap;

	/**
	 * PublishDataObject contains shared assets, service definitions and actual jars.
	 */
	private final PublishDataObject sharedServicesPublishDataObject;

	/**
	 * Guid for shared environment.
	 */
	private final String environmentGuid;

	/**
	 * To handle the shared assets.
	 */
	private final Map<String, ServiceDeployRequest> deployRequestMap;

	/** ModifiableAppCache the services and assets are loaded into. */
	private final ModifiableAppCache testModifiableKonyAppCache;

	private final ServiceTestHelper serviceTestHelper;

	/**
	 * Used to build the path of each service definition XML.
	 */
	private final FileSystem zipFileSys;

	/**
	 * Constructor.
	 *
	 * @param zipFileSys
	 *            File system of the service archive.
	 * @param servicePayload
	 *            Deploy request JSON describing the services and their shared assets.
	 * @param testKonyAppCache
	 *            ModifiableAppCache object.
	 * @param sharedServicesPDO
	 *            PublishDataObject served as source of Jars and shared assets.
	 * @param serviceTestHelper
	 *            Helper used to load the assets.
	 * @param envGuid
	 *            Guid of the environment.
	 * @throws PublishValidationException
	 */
	public TestServiceConfigFileVisitor(FileSystem zipFileSys, final String servicePayload,
			final ModifiableAppCache testKonyAppCache, final PublishDataObject sharedServicesPDO,
			ServiceTestHelper serviceTestHelper, String envGuid) throws PublishValidationException {

		this.serviceTestHelper = serviceTestHelper;
		this.zipFileSys = zipFileSys;
		this.sharedServicesPublishDataObject = sharedServicesPDO;

		this.testModifiableKonyAppCache = testKonyAppCache;
		this.environmentGuid = envGuid;
		// The deploy request map is looked up by application id in loadSharedAssets; a service
		// with no entry gets no shared assets.
		this.jarsInfoMap = this.sharedServicesPublishDataObject.getJarByNameMap();
		this.deployRequestMap = PublishHelper
				.getdeployRequestMap(PublishHelper.convertRequestJsonToServiceDeployRequest(servicePayload));
	}

	/*
	 * (non-Javadoc)
	 *
	 * Override to process service definitions and asset directories.
	 *
	 * @see java.nio.file.SimpleFileVisitor#preVisitDirectory(java.lang.Object, java.nio.file.attribute.BasicFileAttributes)
	 */
	@Override
	public FileVisitResult preVisitDirectory(Path dirPath, BasicFileAttributes attrs) throws IOException {
		// tempPath's parent is dirPath itself, so parentFileName is the name of the visited
		// directory, not of the directory above it.
		Path tempPath = dirPath.resolve("tempFile");
		String parentFileName = tempPath.getParent().getFileName().toString();

		// Abstract paths look like services/SVC-SERVICE-NAME/SVC-SERVICE-NAME.xml
		// E.g. services/SVC-PersonalLoan/SVC-PersonalLoan.xml
		if ("services".equals(parentFileName) && (dirPath.getNameCount() == TestServiceConfigFileVisitor.SERVICES_DIR_DEPTH)) {
			// The application id is the name of the directory above services, with any slash
			// removed; for /env/SVC-Loan/services (three names) it is SVC-Loan, and the file read
			// is /env/SVC-Loan/services/SVC-Loan.xml.
			final String applicationId = dirPath.getParent().getFileName().toString().replace("/", "");
			processServiceDef(this.zipFileSys.getPath(dirPath.toString() + "/" + applicationId + ".xml"), this.environmentGuid);
		} else if (((dirPath.getNameCount() == TestServiceConfigFileVisitor.ASSETS_DIR_DEPTH) && "services".equals(dirPath.getParent().getFileName().toString()))
				|| ((dirPath.getNameCount() == TestServiceConfigFileVisitor.SERVICES_DIR_DEPTH) && "assets".equals(parentFileName))) {
			// Walk file tree requires a SimpleFileVisitor to process files
			Files.walkFileTree(dirPath, new SimpleFileVisitor<Path>() {
				// Runs for every regular file below the asset directory, at any depth.
				@Override
				public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
					try {
						final String zipEntryNameStr = path.toString();
						final String assetType = PublishHelper.getAssetTypeFromAssetZipEntry(zipEntryNameStr);
						if (!"JARS".equalsIgnoreCase(assetType)) {
							final String applicationId = PublishHelper.getAppIdFromServiceDefAssetZipEntry(zipEntryNameStr);
							// The Application must already have been stored by processServiceDef;
							// its id and API version form the AppVersion the asset is loaded
							// under.
							final Application app = TestServiceConfigFileVisitor.this.applicationsByAppId.get(applicationId);
							try (InputStream assetFileStream = Files.newInputStream(path)) {
							AssetManager assetManager = AssetType.getAssetManager(assetType);
							TestServiceConfigFileVisitor.this.serviceTestHelper.loadNonJarAssets(FilenameUtils.getName(zipEntryNameStr), assetType, new AppVersion(app.getId(), app.getApiVersion()),
									assetFileStream, assetManager, TestServiceConfigFileVisitor.this.jarsInfoMap, TestServiceConfigFileVisitor.this.testModifiableKonyAppCache);
							}
						}
					} catch (Exception e) {
						// A failure ends only this inner walk; preVisitDirectory still returns
						// CONTINUE, so the outer walk goes on to the remaining directories.
						LOGGER.E().errorLog(Logger.T, "{}", e);
						return FileVisitResult.TERMINATE;
					}
					return FileVisitResult.CONTINUE;
				}
			});
		}
		// Returning CONTINUE lets the walk descend, which is how the depth-4 directories below a
		// services directory reach the asset branch.
		return FileVisitResult.CONTINUE;
	}

	/**
	 * Loads the shared assets named by the service's deploy request, taking their content from the
	 * publish data object rather than the archive; the first two parameters receive the same
	 * objects as the fields of the same names.
	 */
	private void loadSharedAssets(PublishDataObject sharedServicesPublishDataObject, Map<String, JarInfo> jarsInfoMap,
			String applicationId, ApplicationMetadata applicationMetadata) throws Exception {
		final ServiceDeployRequest serviceDeployRequest = this.deployRequestMap.get(applicationId);
		if (serviceDeployRequest != null) {

			Map<String, List<String>> currentAppSharedAssetMap = serviceDeployRequest.getSharedAssets();

			// Each key is an asset type and its value lists the shared asset names of that type.
			for (Map.Entry<String, List<String>> sharedAssetMapEntry : currentAppSharedAssetMap.entrySet()) {
				String assetType = sharedAssetMapEntry.getKey();
				// The AssetManager is resolved before the JARS check, so it is also looked up for
				// JAR entries that are then skipped.
				AssetManager assetManager = AssetType.getAssetManager(sharedAssetMapEntry.getKey());
				List<String> sharedAssetList = sharedAssetMapEntry.getValue();

				if (!"JARS".equalsIgnoreCase(assetType)) {
					for (int i = 0; i < sharedAssetList.size(); i++) {
						// Looked up first by asset type, then by asset name, in the publish data
						// object's asset map.
						AssetInfo assetInfo = sharedServicesPublishDataObject.getAssetMap().get(assetType)
								.get(sharedAssetList.get(i));
						// Assets with null content are skipped without any log entry.
						if (assetInfo.getAssetContent() != null) {
							this.serviceTestHelper.loadNonJarAssets(assetInfo.getAssetName(), assetType,
									applicationMetadata.getApplicationVersion(),
									assetInfo.getAssetContent().getBinaryStream(), assetManager,
									jarsInfoMap, testModifiableKonyAppCache);
						}
					}
				}
			}
		}
	}


	/**
	 * Parses one service definition, registers it in the cache and loads its shared assets; it
	 * runs when its services directory is pre-visited, before the walk enters that directory's
	 * subdirectories.
	 */
	private void processServiceDef(Path path, String guid) throws IOException {

		try {
			final String zipEntryNameStr = path.toString();
			final String applicationId = PublishHelper.getAppIdFromServiceDefAssetZipEntry(zipEntryNameStr);
			Application application;
			// The stream is closed as soon as the Application is built.
			try (InputStream assetFileStream = Files.newInputStream(path)) {
				application = ApplicationHelper.buildApplication(assetFileStream);
			}
			AppVersion appVersion = ApplicationHelper.getAppVersionFromApplication(application);
			ApplicationMetadata applicationMetadata = ApplicationHelper.prepareAppMetadata(application, this.testModifiableKonyAppCache,
					appVersion, guid);
			// record the update app in testModifiableAppCache for later rendition pull based on appVersion
			this.testModifiableKonyAppCache.getDataAdapterCache().getUpdatedOrCreatedServices().add(applicationMetadata.getApplicationVersion());
			// Stored before the shared assets load so the inner asset visitor can find it later by
			// this id.
			this.applicationsByAppId.put(applicationId, application);
			// Load the shared assets
			loadSharedAssets(this.sharedServicesPublishDataObject, this.jarsInfoMap, applicationId, applicationMetadata);
		} catch (Exception ex) {
			// Every failure becomes an IOException, which Files.walkFileTree rethrows, ending the
			// whole walk.
			throw new IOException(ex);
		}
	}

}
