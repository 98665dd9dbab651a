/*
 * Reads metadata, file listings and entry contents from an uploaded import zip. Each lookup builds
 * a folder path such as _ObjectServices/<service>/Meta.json and passes it to an ImportZip or
 * AppImportZip accessor. App-level lookups start the path with the app's name, and the extended
 * variants start the same path with _Extended. Listing methods walk the FileNode tree one or two
 * levels deep, while getClientBinaries reads and validates per-version metadata and opens a stream
 * for each binary, icon and screenshot. The class keeps no fields, so each call depends only on
 * the zip passed in.
 */
package com.wellato.sd.services;

import com.fasterxml.jackson.core.type.TypeReference;
import com.wellato.sd.constants.EncodingConstants;
import com.wellato.sd.entity.CustomException;
import com.wellato.sd.entity.VerbDefinition;
import com.wellato.sd.entity.meta.AssetMeta;
import com.wellato.sd.entity.meta.ClientBinaryMeta;
import com.wellato.sd.entity.meta.IdentityProviderMeta;
import com.wellato.sd.entity.meta.MessagingMeta;
import com.wellato.sd.entity.meta.ObjectServiceMeta;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.entity.meta.ServiceMeta;
import com.wellato.sd.entity.meta.SyncConfigMeta;
import com.wellato.sd.entity.meta.SyncScopeMeta;
import com.wellato.sd.entity.meta.WorkflowServiceMeta;
import com.wellato.sd.request.AssetInfo;
import com.wellato.sd.util.ClientPlatform;
import com.wellato.sd.util.ObjectMapperUtil;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.FileNode;
import com.wellato.zipimport.util.ImportZip;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.io.input.AutoCloseInputStream;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Component;

@Component
public class ZipReaderService implements IZipReaderService {

    @Override
    public PackageZipMeta getPackageZipMeta(ImportZip importZip) throws Exception {
        return importZip.getZipMetaEntry(PackageZipMeta.class);
    }

    @Override
    public PackageZipMeta getExtendedPackageZipMeta(ImportZip importZip) throws Exception {
        return importZip.getExtendedZipMetaEntry(PackageZipMeta.class);
    }

    @Override
    public PackageZipMeta getAppMeta(AppImportZip appZip) throws Exception {
        // The app-level descriptor sits at <appName>/Meta.json and is mapped straight onto
        // PackageZipMeta.
        return appZip.getZipEntry(PackageZipMeta.class, appZip.getAppName(), "Meta.json");
    }

    @Override
    public Optional<String> getModularAppMeta(AppImportZip appZip) throws Exception {
        FileNode metaNode = appZip.getNode(appZip.getAppName(), "childAppMeta.json");
        // The node is checked first, so a missing childAppMeta.json yields an empty Optional
        // rather than reaching getZipEntry. The bytes are decoded as UTF-8, like elsewhere in
        // this class.
        return metaNode == null ? Optional.empty() : Optional.of(new String(appZip.getZipEntry(appZip.getAppName(), "childAppMeta.json"), EncodingConstants.UTF_8));
    }

    @Override
    public byte[] getAppIcon(AppImportZip appZip, String iconFileName) throws IOException {
        // The icon is looked up directly under the app's root folder, beside Meta.json, using the
        // name given by the caller.
        return appZip.getZipEntrySafe(appZip.getAppName(), iconFileName);
    }

    @Override
    public ServiceMeta getServiceMeta(ImportZip importZip, String serviceName, String serviceType) throws IOException {
        // The path order is type, then name (for example _Integration/Orders/Meta.json), even
        // though the parameters list the name first.
        return importZip.getZipEntrySafe(ServiceMeta.class, serviceType, serviceName, "Meta.json");
    }

    @Override
    public java.util.List<String> getJarNames(ImportZip importZip) {

        // The list returned by the first lookup is then extended with addAll, so it must be
        // mutable. The result holds the .jar names first, followed by the .js names from the same
        // _JARs folder.
        java.util.List<String> jarList = importZip.getFilesWithExtension("jar", "_JARs");
        jarList.addAll(importZip.getFilesWithExtension("js", "_JARs"));

        return jarList;
    }

    @Override
    public List<String> getExtendedJarNames(ImportZip importZip) {

        // Same as getJarNames, except both extensions are searched under _Extended/_JARs instead
        // of the top-level _JARs folder.
        java.util.List<String> jarList = importZip.getFilesWithExtension("jar", "_Extended", "_JARs");
        jarList.addAll(importZip.getFilesWithExtension("js", "_Extended", "_JARs"));

        return jarList;
    }

    @Override
    public java.util.List<String> getFileNameList(ImportZip importZip, String serviceName, String fileType) {

        // Only files of the requested extension that sit directly in _IDEServices/<serviceName>
        // are listed.
        return importZip.getFilesWithExtension(fileType, "_IDEServices", serviceName);
    }

    @Override
    public InputStream getJarContent(ImportZip importZip, String jarName) throws Exception {

        // The raw entry stream is returned as is, and the caller is responsible for reading and
        // closing it.
        return importZip.getZipEntryCore("_JARs", jarName);
    }

    @Override
    public InputStream getExtendedJarContent(ImportZip importZip, String jarName) throws Exception {

        return importZip.getZipEntryCore("_Extended", "_JARs", jarName);
    }

    @Override
    public java.util.List<String> getSvcArtifactNamesBySvcTypeAndArtifactType(ImportZip importZip, String serviceName, String serviceType, String artifactType) throws Exception {
        // The artifactType folder is added to the path only when it is non-blank. A blank type
        // lists <serviceType>/<serviceName>, and a type of "Operations" lists
        // <serviceType>/<serviceName>/Operations.
        List<String> artifactNames = StringUtils.isBlank(artifactType) ?
                importZip.getFilesWithExtension(null, serviceType, serviceName) :
                importZip.getFilesWithExtension(null, serviceType, serviceName, artifactType);

        // Because && binds tighter than ||, _Orchestration and _Integration qualify for any
        // artifactType. _Extended/_Integration qualifies here only when the artifactType is
        // exactly "Operations".
        boolean serviceWithOutOperations = serviceType.equals("_Orchestration") ||
                serviceType.equals("_Integration") ||
                serviceType.equals("_Extended/_Integration") && artifactType.equals("Operations");

        boolean extendedIntegServiceWithOutEndpoints = serviceType.equals("_Extended/_Integration") && artifactType.equals("Endpoints");

        // Plain _ObjectServices always qualifies. The extended object service qualifies only for
        // the folder name "_Endpoints", with the underscore, unlike the "Endpoints" check above.
        boolean serviceWithoutEndpoints = serviceType.equals("_ObjectServices") ||
                serviceType.equals("_Extended/_ObjectServices") && artifactType.equals("_Endpoints");

        // Services matched by any of the three flags may legitimately have no artifacts, so an
        // empty list is returned to them unchanged. Every other combination must list at least one
        // artifact.
        if (serviceWithOutOperations || serviceWithoutEndpoints || extendedIntegServiceWithOutEndpoints) {
            return artifactNames;
        } else {
            if (artifactNames.isEmpty()) {
                // For example, serviceType "_IDEServices" with a blank artifactType and no files
                // produces "Found a service X without operations in the uploaded zip". With
                // artifactType "Endpoints", the message names "Endpoints" instead.
                throw new Exception("Found a service " + serviceName + " without " +
                        (StringUtils.isNotBlank(artifactType) ? artifactType : "operations") + " in the uploaded zip");
            } else {
                return artifactNames;
            }
        }

    }

    @Override
    public byte[] getSvcArtifactContentBySvcTypeAndArtifactType(ImportZip importZip, String serviceName, String serviceType, String artifactType, String artifactName) throws Exception {
        // The path is built the same way as in getSvcArtifactNamesBySvcTypeAndArtifactType, so a
        // name returned there resolves to the same folder here.
        return StringUtils.isBlank(artifactType) ? importZip.getZipEntry(serviceType, serviceName, artifactName) :
                importZip.getZipEntry(serviceType, serviceName, artifactType, artifactName);
    }

    @Override
    public byte[] getFileContent(ImportZip importZip, String serviceName, String serviceType, String fileName) throws Exception {
        // Reads <serviceType>/<serviceName>/<fileName>. getLinkedAssetsInfo also uses this method,
        // passing the service base path as serviceName.
        return importZip.getZipEntry(serviceType, serviceName, fileName);
    }

    @Override
    public MessagingMeta getMessagingMeta(AppImportZip appZip) throws IOException {
        return appZip.getZipEntrySafe(MessagingMeta.class, appZip.getAppName(), "_Messaging", "Meta.json");
    }

    @Override
    public byte[] getCertificateContent(AppImportZip appZip, String certName) throws Exception {
        // Certificates are read from the same <appName>/_Messaging folder that holds the messaging
        // Meta.json.
        return appZip.getZipEntry(appZip.getAppName(), "_Messaging", certName);
    }

    @Override
    public List<String> getSyncScopeNames(AppImportZip appZip) {
        // A missing _Sync folder gives an empty list rather than null. Otherwise each direct
        // child's name is taken as a scope name, in the tree's child order.
        List<String> scopeNames = new ArrayList<>();
        FileNode syncNode = appZip.getNode(appZip.getAppName(), "_Sync");
        if (syncNode == null) {
            return scopeNames;
        }
        for (FileNode child : syncNode.getChildren()) {
            scopeNames.add(child.getData());
        }
        return scopeNames;
    }

    @Override
    public SyncConfigMeta getSyncConfigMeta(AppImportZip appZip) throws Exception {
        SyncConfigMeta syncConfigMeta = appZip.getZipEntry(SyncConfigMeta.class, appZip.getAppName(), "_Sync", "Meta.json");
        String persistentDBType = syncConfigMeta.getPersistentDBType();
        // A blank value, or "None" in any case, is replaced by "MYSQL". For example, "none"
        // becomes MYSQL while "ORACLE" is kept. Callers therefore never see a blank DB type.
        if (StringUtils.isBlank(persistentDBType) || persistentDBType.equalsIgnoreCase("None")) {
            syncConfigMeta.setPersistentDBType("MYSQL");
        }
        return syncConfigMeta;
    }

    @Override
    public SyncScopeMeta getSyncScopeMeta(AppImportZip appZip, String syncScopeName) throws Exception {
        // The scope's Meta.json lives one level below _Sync, in <appName>/_Sync/<scope>/Meta.json.
        // It is parsed with the JAXB-configured mapper rather than the typed getZipEntry overload.
        byte[] data = appZip.getZipEntry(appZip.getAppName(), "_Sync", syncScopeName, "Meta.json");
        return ObjectMapperUtil.getJAXBObjectMapper().readValue(data, SyncScopeMeta.class);
    }

    @Override
    public List<String> getSyncScopeObjectNames(AppImportZip appZip, String syncScopeName) throws Exception {
        // Only .xml files directly inside the scope folder are returned. Each returned name can be
        // passed to getSyncScopeObjectXML.
        return appZip.getFilesWithExtension("xml", appZip.getAppName(), "_Sync", syncScopeName);
    }

    @Override
    public byte[] getSyncScopeObjectXML(AppImportZip appZip, String syncScopeName, String scopeObjectName) throws Exception {
        return appZip.getZipEntry(appZip.getAppName(), "_Sync", syncScopeName, scopeObjectName);
    }

    @Override
    public byte[] getSyncScopeDataSourceXML(AppImportZip appZip, String syncDataSourceName) throws Exception {
        // Data sources are read from the app's _DataSource folder rather than _Sync, and ".xml" is
        // appended to the given name. For example, "crm" reads <appName>/_DataSource/crm.xml.
        return appZip.getZipEntry(appZip.getAppName(), "_DataSource", syncDataSourceName + ".xml");
    }

    @Override
    public IdentityProviderMeta getIdentityProviderMeta(ImportZip importZip, String providerName) throws Exception {
        // Identity providers sit at the zip root under _Identity, not under an app folder.
        return importZip.getZipEntry(IdentityProviderMeta.class, "_Identity", providerName, "Meta.json");
    }

    @Override
    public List<ClientBinaryMeta> getClientBinaries(AppImportZip appZip) throws Exception {
        List<ClientBinaryMeta> clientBinaries = new ArrayList<>();
        List<FileNode> platformNodes = new ArrayList<>();
        //clientbins platform folder:
       /* <AppName>/_Clientbins
        /             |_ android
        /                 |_<appVersion 1>
        /                 |_<appVersion 2>
        /                 |_<appVersion 3>
        /             |_ ios
        /                 |_<appVersion 1>
        /                 |_<appVersion 2>
        /       */
        // fetch all the platforms folder from the app -_Clientbins folder
        for (ClientPlatform clientPlatform : ClientPlatform.values()) {
            // The folder name is the enum constant lowercased, so an ANDROID constant maps to the
            // "android" folder. Platforms are collected in enum declaration order, and a platform
            // with no folder is skipped.
            String platformFolderName = StringUtils.lowerCase(clientPlatform.name());
            FileNode platformNode = appZip.getNode(appZip.getAppName(), "_Clientbins", platformFolderName);
            if (platformNode != null) {
                platformNodes.add(platformNode);
            }
        }
        //Iterate through each platform folder and then get its versions for populating the client binary
        for (FileNode platformNode : platformNodes) {
            String platformName = platformNode.getData();
            List<FileNode> versionNodes = platformNode.getChildren();
            for (FileNode versionNode : versionNodes) {
                String version = versionNode.getData();
                // Every version folder must contain its own Meta.json, which is read and decoded
                // as UTF-8 before being parsed as JSON.
                byte[] metadataBytes = appZip.getZipEntry(appZip.getAppName(), "_Clientbins", platformName, version, "Meta.json");
                String metadataString = new String(metadataBytes, EncodingConstants.UTF_8);
                JSONObject metadataMap = new JSONObject(metadataString);

                // optString returns an empty string for an absent key, so the isBlank check
                // rejects both a missing and an empty filename.
                String fileName = metadataMap.optString("filename");
                if (StringUtils.isBlank(fileName)) {
                    throw new CustomException(String.format("Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'filename' is not specified.", platformName, version));
                }

                String description = metadataMap.optString("description");
                if (StringUtils.isBlank(description)) {
                    throw new CustomException(String.format("Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'description' is not specified.", platformName, version));
                }

                //populate binary
                JSONObject clientBinMeta = new JSONObject();
                clientBinMeta.put("filename", fileName);
                clientBinMeta.put("version", version);
                clientBinMeta.put("description", description);

                String displayName = metadataMap.optString("displayname");
                if (StringUtils.isNotBlank(displayName)) {
                    clientBinMeta.put("displayname", displayName);
                }

                String bundleIdentifier = metadataMap.optString("bundleIdentifier");
                if (StringUtils.isNotBlank(bundleIdentifier)) {
                    clientBinMeta.put("bundleIdentifier", bundleIdentifier);
                }

                // The key is copied only when present. optBoolean yields false for a value it
                // cannot read as a boolean.
                if (metadataMap.has("upgradable")) {
                    clientBinMeta.put("upgradable", metadataMap.optBoolean("upgradable"));
                }

                // Each version always adds one "bin" entry. An appicon adds one "icon" entry, and
                // each screenshot adds one "screen" entry. For example, a version with an icon and
                // two screenshots contributes four ClientBinaryMeta objects.
                populateClientBinaryDetails(appZip, clientBinaries, platformName, version, fileName, clientBinMeta.toString(), "bin");

                // For the icon, the whole appicon object is passed on as that entry's metadata
                // string. Its filename must also exist in the same version folder.
                JSONObject appIconMeta = metadataMap.optJSONObject("appicon");
                if (appIconMeta != null) {
                    String appIconFileName = appIconMeta.optString("filename");
                    if (StringUtils.isBlank(appIconFileName)) {
                        throw new CustomException(String.format("Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'appicon' is not specified.", platformName, version));
                    }
                    populateClientBinaryDetails(appZip, clientBinaries, platformName, version, appIconFileName, appIconMeta.toString(), "icon");
                }
                JSONArray screenShots = metadataMap.optJSONArray("screenshots");
                if (screenShots != null) {
                    for (int index = 0; index < screenShots.length(); index++) {
                        // getJSONObject throws if an array element is not a JSON object, so each
                        // screenshot entry must be an object carrying a filename.
                        JSONObject screenShotMeta = screenShots.getJSONObject(index);
                        String screenShotFileName = screenShotMeta.optString("filename");
                        if (StringUtils.isBlank(screenShotFileName)) {
                            throw new CustomException(String.format("Failed to import the app. The client binary for platform %s, version %s has an invalid meta.json - 'screenshots.filename' is not specified.", platformName, version));
                        }
                        populateClientBinaryDetails(appZip, clientBinaries, platformName, version, screenShotFileName,
                                screenShotMeta.toString(), "screen");
                    }
                }
            }
        }

        return clientBinaries;

    }

    @Override
    public ObjectServiceMeta getObjectServiceMeta(ImportZip importZip, String objectServiceName) throws Exception {
        return importZip.getZipEntry(ObjectServiceMeta.class, "_ObjectServices", objectServiceName, "Meta.json");
    }

    @Override
    public ObjectServiceMeta getExtendedObjectServiceMeta(ImportZip importZip, String objectServiceName) throws Exception {
        return importZip.getZipEntry(ObjectServiceMeta.class, "_Extended", "_ObjectServices", objectServiceName, "Meta.json");
    }

    @Override
    public WorkflowServiceMeta getWrkflwServiceMeta(ImportZip importZip, String wrkflwServiceName) throws Exception {
        return importZip.getZipEntry(WorkflowServiceMeta.class, "_WorkflowServices", wrkflwServiceName, "Meta.json");
    }

    @Override
    public List<String> getObjectNamesByObjectSvcName(ImportZip importZip, String objSvcName) throws Exception {
        // Object names are the child folders of _ObjectServices/<objSvcName>.
        FileNode objectServiceNode = importZip.getNode("_ObjectServices", objSvcName);
        return getObjectNames(objSvcName, objectServiceNode);
    }

    @Override
    public List<String> getExtendedObjectNamesByObjectSvcName(ImportZip importZip, String objSvcName) throws Exception {
        FileNode objectServiceNode = importZip.getNode("_Extended", "_ObjectServices", objSvcName);
        return getObjectNames(objSvcName, objectServiceNode);
    }

    private List<String> getObjectNames(String objSvcName, FileNode objectServiceNode) throws Exception {
        // Unlike the sync and resource listings, a missing service folder is treated as an error
        // here rather than returning an empty list.
        if (objectServiceNode == null) {
            throw new Exception("Failed to fetch object names of " + objSvcName + " from the uploaded zip");
        }
        List<String> objectNames = new ArrayList<>();
        for (FileNode child : objectServiceNode.getChildren()) {
            // _Endpoints and _Flyway are service-level folders, not objects, so they are excluded
            // using a case-insensitive match. Every other child name is treated as an object.
            if (!child.getData().equalsIgnoreCase("_Endpoints") && !child.getData().equalsIgnoreCase("_Flyway")) {
                objectNames.add(child.getData());
            }
        }
        return objectNames;
    }

    @Override
    public <T> T getObjectArtifactsBySvcAndObjectName(ImportZip importZip, String objectSvcName, String objectName, String artifactType, TypeReference<T> type) throws Exception {
        // The artifact file is <artifactType>.json inside the object's folder. For example,
        // artifactType "Fields" reads Fields.json and deserializes it into whatever type the
        // TypeReference describes.
        byte[] objectSvcData = importZip.getZipEntry("_ObjectServices", objectSvcName, objectName, artifactType + ".json");
        return ObjectMapperUtil.getDefaultObjectMapper().readValue(objectSvcData, type);
    }

    @Override
    public <T> T getExtendedObjectArtifactsBySvcAndObjectName(ImportZip importZip, String objectSvcName, String objectName, String artifactType, TypeReference<T> type) throws Exception {
        byte[] objectSvcData = importZip.getZipEntry("_Extended", "_ObjectServices", objectSvcName, objectName, artifactType + ".json");
        return ObjectMapperUtil.getDefaultObjectMapper().readValue(objectSvcData, type);
    }

    @Override
    public java.util.List<String> getOperationNamesBySvcAndObjectName(ImportZip importZip, String serviceName, String objectName) throws Exception {
        // Operation names are the file names in the object's Operations folder, with no extension
        // filter. Each name can be passed to getOperationContentBySvcObjectAndOperationName.
        return importZip.getFilesWithExtension(null, "_ObjectServices", serviceName, objectName, "Operations");
    }

    @Override
    public java.util.List<String> getExtendedOperationNamesBySvcAndObjectName(ImportZip importZip, String serviceName, String objectName) throws Exception {
        return importZip.getFilesWithExtension(null, "_Extended", "_ObjectServices", serviceName, objectName, "Operations");
    }

    @Override
    public VerbDefinition getOperationContentBySvcObjectAndOperationName(ImportZip importZip, String serviceName, String objectName, String operationName) throws Exception {
        // The operation name is used as the file name as given, with no extension appended, and
        // the file is mapped onto VerbDefinition.
        return importZip.getZipEntry(VerbDefinition.class, "_ObjectServices", serviceName, objectName, "Operations", operationName);
    }

    @Override
    public VerbDefinition getExtendedOperationContentBySvcObjectAndOperationName(ImportZip importZip, String serviceName, String objectName, String operationName) throws Exception {
        return importZip.getZipEntry(VerbDefinition.class, "_Extended", "_ObjectServices", serviceName, objectName, "Operations", operationName);
    }

    @Override
    public List<String> getFlywayScriptDBList(String serviceName, ImportZip importZip) {
        // A missing _Flyway folder returns null, not an empty list, so callers must check for null
        // before iterating. Each child folder name is taken as a database type.
        FileNode flywayFolderNode = importZip.getNode("_ObjectServices", serviceName, "_Flyway");
        if (flywayFolderNode == null) {
            return null;
        }
        List<String> dbTypeList = new ArrayList<>();
        for (FileNode child : flywayFolderNode.getChildren()) {
            dbTypeList.add(child.getData());
        }
        return dbTypeList;
    }

    /**
     * This method is used to get the assets zip entries whose names are associated with the service type
     * and service name. The associated assets will be represented using the POJO class AssetInfo.
     *
     * @param importZip the object representing the zip file on the disk.
     * @param serviceBasePath the base path of the service inside the import zip.
     * @param serviceType the type of the service.
     * @param serviceMeta the meta object containing the assets information.
     * @return the list of AssetInfo objects.
     * @throws Exception thrown when invalid parameters are passed or an IO error occurs.
     */
    @Override
    public List<AssetInfo> getLinkedAssetsInfo(ImportZip importZip, String serviceBasePath, String serviceType,
                                               ServiceMeta serviceMeta) throws Exception {
        List<AssetInfo> assetsInfo = new ArrayList<>();

        // A null meta, or an asset list that is null or empty, yields an empty list.
        if (null == serviceMeta) {
            return assetsInfo;
        }

        List<AssetMeta> assetsMeta = serviceMeta.getAssets();
        if (assetsMeta != null && !assetsMeta.isEmpty()) {
            for (AssetMeta assetMeta : assetsMeta) {
                // Each asset is read from <serviceType>/<serviceBasePath>/<assetName>. The asset's
                // metadata is paired with its bytes, and list order follows the meta list.
                byte[] binaryContent = getFileContent(importZip, serviceBasePath, serviceType, assetMeta.getName());
                assetsInfo.add(new AssetInfo(assetMeta, binaryContent));
            }

            return assetsInfo;
        }

        return assetsInfo;
    }

    @Override
    public List<ResourceZipMeta> getNodeJSPackages(ImportZip importZip) {

        // This walks a two-level tree of _LogicPackages/<name>/<version>.
        return getResourcesByFolderName(importZip, "_LogicPackages");
    }

    @Override
    public InputStream getNodeJSZipContent(ImportZip importZip, String nodeJSPackageName, String nodeJSPackageVersion) throws Exception {
        String nodeJSPackageZipName = nodeJSPackageName + ".zip";
        // The zip file repeats the package name. For example, name "auth" with version "1.2" opens
        // _LogicPackages/auth/1.2/auth.zip.
        return importZip.getZipEntryCore("_LogicPackages", nodeJSPackageName, nodeJSPackageVersion, nodeJSPackageZipName);
    }

    @Override
    public List<ResourceZipMeta> getDataAdapters(ImportZip importZip) {

        return getResourcesByFolderName(importZip, "_DataAdapters");
    }

    @Override
    public InputStream getDataAdapterZipContent(ImportZip importZip, String dataAdapterName, String dataAdapterVersion)
            throws Exception {
        String dataAdapterZipName = dataAdapterName + ".zip";
        // The layout matches logic packages: _DataAdapters/<name>/<version>/<name>.zip.
        return importZip.getZipEntryCore("_DataAdapters", dataAdapterName, dataAdapterVersion,
                dataAdapterZipName);
    }

    @Override
    public JSONObject getDataAdapterZipMeta(ImportZip importZip, String dataAdapterName, String dataAdapterVersion)
            throws Exception {
        // The descriptor sits next to the adapter zip. For example, adapter "sql" at version "2"
        // reads _DataAdapters/sql/2/sql.meta.json, which is decoded as UTF-8 and parsed as a JSON
        // object.
        String dataAdapterZipMetaName = dataAdapterName + ".meta.json";
        byte[] dataAdapterZipMetaContent = importZip.getZipEntry("_DataAdapters", dataAdapterName,
                dataAdapterVersion, dataAdapterZipMetaName);
        String dataAdapterZipMetaStr = new String(dataAdapterZipMetaContent, EncodingConstants.UTF_8);

        return new JSONObject(dataAdapterZipMetaStr);
    }

    private List<ResourceZipMeta> getResourcesByFolderName(ImportZip importZip, String folderName) {
        List<ResourceZipMeta> resources = new ArrayList<>();
        FileNode folderNode = importZip.getNode(folderName);
        // A missing root folder gives an empty list.
        if (folderNode == null) {
            return resources;
        }
        // This emits one entry per name/version pair. For example, pkgA containing versions 1.0
        // and 2.0 yields (pkgA,1.0) and (pkgA,2.0). A name folder with no version children
        // contributes nothing.
        for (FileNode nameNode : folderNode.getChildren()) {
            for (FileNode versionNode : nameNode.getChildren()) {
                ResourceZipMeta resourceZipMeta = new ResourceZipMeta(nameNode.getData(), versionNode.getData());
                resources.add(resourceZipMeta);
            }
        }

        return resources;
    }

    private void populateClientBinaryDetails(AppImportZip appZip, List<ClientBinaryMeta> clientBinaries,
                                             String platformName, String version, String fileName,
                                             String clientBinMetadataStr, String clientBinArtifactType) throws Exception {
        // The entry stream is opened now, but it is read by whoever consumes the returned
        // ClientBinaryMeta.
        InputStream binaryFileStream = appZip.getZipEntryCore(appZip.getAppName(), "_Clientbins", platformName, version, fileName);
        // AutoCloseInputStream closes the underlying zip stream once end of stream is reached, so
        // a consumer that reads it to the end releases it without an explicit close.
        clientBinaries.add(new ClientBinaryMeta(platformName, version, fileName, clientBinArtifactType, clientBinMetadataStr, new AutoCloseInputStream(binaryFileStream)));
    }

}
