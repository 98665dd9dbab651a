package com.wellato.console.tools.lockconfig;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.entity.meta.ResourceZipMeta;
import com.wellato.sd.services.IZipReaderService;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.sd.zipimport.ImportResourceState;
import com.wellato.zipimport.util.AppImportZip;
import com.wellato.zipimport.util.ZipFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Abstract class defines the methods, properties required for various service types.
 * Any service specific behaviour should be overridden in the respective service types' handlers
 */
public abstract class BaseLockConfigHandler {
    private IZipReaderService zipReaderService;
    private JSONObject sourceConfigJson;

    // Service Meta Data (with metadata) obtained from the app
    private Map<String, ImportResourceState> svcNameToResourceMap;

    // The output lockConfig Json file
    private Map<String, JSONObject> outputConfigJson;
    protected String serviceType;


    /**
     * Subclasses throw for a string path that matches no supported pattern; validate() calls this
     * once per string entry.
     */
    abstract void validateStringPath(String path) throws MobileFabricException;
    /**
     * Subclasses throw for an object path whose shape or values are not accepted.
     */
    abstract void validateArrayPath(JSONObject path) throws MobileFabricException;
    /**
     * Must run before generateOutputJson, which looks services up by name in the map filled here.
     */
    abstract void populateLockContext(AppImportZip appImportZip) throws Exception;
    abstract void generateOutputJson(AppImportZip appImportZip) throws Exception;

    /**
     * Writes the list back into the package meta, so the changed eTags are carried into the
     * serialised Meta.json.
     */
    abstract void setServicesMeta(PackageZipMeta packageZipMeta, ArrayList<ResourceZipMeta> pathsOfLockConfigs);
    abstract List<ResourceZipMeta> getServicesMeta(PackageZipMeta packageZipMeta);

    BaseLockConfigHandler(JSONObject services) {
        sourceConfigJson = services;
    }

    /**
     * Maps a config key to the wording used in error messages. Only "objectServices" is known; any
     * other key throws.
     */
    protected static String getServiceTypeString(String type) throws MobileFabricException {
        switch (type) {
            case "objectServices":
                return "object service";
            // Add more here
            default:
                throw new MobileFabricException("Invalid service type specified");
        }
    }

    /**
     * Gives the folder under "Apps/" that holds this service type's files in the zip. Unknown
     * types throw.
     */
    protected static String getServiceZipFolderName(String type) throws MobileFabricException {
        switch (type) {
            case "objectServices":
                return "_ObjectServices";
            // Add more here
            default:
                throw new MobileFabricException("Invalid service type specified");
        }
    }

    /**
     * Returns the JsonObject of the last string in the args from the service config.
     * Iterates through the service config, creating missing objects along the way.
     * @param serviceConfig The JSONObject of the specific object service
     * @param names The args referring to the nested path of the required JSONObject
     * @return The reference to the last JSONObject, upon which the required JSONArrays/JSONObjects can be fetched
     */
    protected static JSONObject getNestedJsonObjectFromSvcConfig(
            JSONObject serviceConfig,
            String... names
    ) {
        // The service config must already hold a "lockConfig" object, as set by
        // initOutputConfigJson. Each missing name is created as an empty object, and an existing
        // one is reused rather than replaced. For example, names "objects","props" on an empty
        // lockConfig give {"objects":{"props":{}}} and return the inner object.
        JSONObject pointer = serviceConfig.getJSONObject("lockConfig");
        for (String name : names) {
            if (!pointer.has(name)) {
                pointer.put(name, new JSONObject());
            }
            pointer = pointer.getJSONObject(name);
        }
        return pointer;
    }


    /**
     * Getters & Setters
     */
    public JSONObject getSourceConfigJson() {
        return sourceConfigJson;
    }

    public Map<String, ImportResourceState> getSvcNameToResourceMap() {
        // Created lazily, so subclasses can fill it without prior setup.
        if (svcNameToResourceMap == null) {
            svcNameToResourceMap = new HashMap<String, ImportResourceState>();
        }
        return svcNameToResourceMap;
    }

    public Map<String, JSONObject> getOutputConfigJson() {
        if (outputConfigJson == null) {
            outputConfigJson = new HashMap<String, JSONObject>();
        }
        return outputConfigJson;
    }

    public IZipReaderService getZipReaderService() {
        if (zipReaderService == null) {
            zipReaderService = new ZipReaderService();
        }
        return zipReaderService;
    }

    /**
     * Validates the paths in the lockConfig against expected patterns
     * Throws exceptions for invalid paths
     *
     * @throws MobileFabricException:
     */
    public void validate() throws MobileFabricException {
        try {
            // Each top-level key is a service name, and each value must hold a "paths" array. A
            // missing array makes getJSONArray throw.
            Iterator keys = getSourceConfigJson().keys();
            while (keys.hasNext()) {
                String serviceName = (String) keys.next();
                JSONObject svcLockConfig = getSourceConfigJson().getJSONObject(serviceName);
                JSONArray paths = svcLockConfig.getJSONArray("paths");

                for (int p = 0; p < paths.length(); p++) {
                    // Entries are either plain strings or objects. Any other JSON type, such as a
                    // number, array or null, is rejected.
                    Object path = paths.get(p);

                    if (path instanceof String) {
                        validateStringPath((String) path);
                    } else if (path instanceof JSONObject) {
                        validateArrayPath((JSONObject) path);
                    } else {
                        throw new MobileFabricException("Unexpected path: Paths should either be strings or objects");
                    }
                }
            }
        } catch (MobileFabricException e) {
            throw new MobileFabricException(e.getMessage());
        }
    }

    /**
     * Creates a Json Object for a particular service across multiple api paths
     * Initialises the basic structure for the lockConfig.json file
     *
     * @param resourceState
     */
    public void initOutputConfigJson(ImportResourceState resourceState) {
        // Keyed by resource base path "name/version". Calling this again for the same path
        // replaces any output built so far.
        getOutputConfigJson().put(resourceState.getResourceBasePath(), new JSONObject());

        // The base path is split on "/", so "Orders/1.0" gives name "Orders" and version "1.0".
        String[] serviceNameVersion = resourceState.getResourceBasePath().split("\\/");
        JSONObject serviceConfig = getOutputConfigJson().get(resourceState.getResourceBasePath());
        serviceConfig.put("name", serviceNameVersion[0]);
        serviceConfig.put("version", serviceNameVersion[1]);
        serviceConfig.put("lockConfig", new JSONObject());
    }


    /**
     * Checks if the version of the specified service in the lock config matches the version present in the app
     * Throws an exception if they don't match
     * @param resourceState The state of the resource extracted from the app
     * @throws MobileFabricException - If the version of the service in the lock config and the app don't match
     */
    public void validateServiceVersion(ImportResourceState resourceState, String serviceName) throws MobileFabricException {
        String specifiedVersion = getSourceConfigJson().getJSONObject(serviceName).optString("version");
        // An absent or empty version in the lock config means "1.0", so "Orders" without a version
        // must match "Orders/1.0" in the app.
        specifiedVersion = specifiedVersion.isEmpty() ? "1.0" : specifiedVersion;
        if (!(serviceName+"/"+specifiedVersion).equals(resourceState.getResourceBasePath())) {
            throw new MobileFabricException(
                    "Version of the " + getServiceTypeString(serviceType)
                    + " " + serviceName
                    + " in the lock config doesn't match the service version in the app"
            );
        }
    }

    /**
     * Adds the lockConfig json file for each service to the newly saved zip file
     */
    public void addLockConfigToZip(String zipPath) throws IOException, MobileFabricException {
        Map<String, JSONObject> outputConfigFileMap = getOutputConfigJson();

        for (String path : outputConfigFileMap.keySet()) {
            JSONObject configJson = outputConfigFileMap.get(path);
            // Writes one file per service, e.g. "Apps/_ObjectServices/Orders/1.0/lockConfig.json".
            String lockConfigPath = ZipFolder.joinPath(
                    "Apps/" + getServiceZipFolderName(serviceType) + "/" + path + "/lockConfig.json"
            );
            FileHelper.createOrEditAFileInZip(zipPath, lockConfigPath, configJson.toString());
        }
    }

    /**
     * Updates eTag of the services where lock config is applied.
     * Updates Meta.json with new eTags.
     */

    public void updateETag(PackageZipMeta packageZipMeta) {
        Iterator<String> outputConfigJsonIterator = getOutputConfigJson().keySet().iterator();
        while (outputConfigJsonIterator.hasNext()) {
            // Keys are "name/version" base paths, so index 0 is the name and index 1 the version.
            String[] nameAndVersion = outputConfigJsonIterator.next().split("/");
            List<ResourceZipMeta> servicesMeta = getServicesMeta(packageZipMeta);
            for(ResourceZipMeta serviceMeta : servicesMeta){
                if (serviceMeta.getName().equals(nameAndVersion[0]) && serviceMeta.getVersion().equals(nameAndVersion[1])) {
                    // Every service that received a lockConfig.json gets a fresh random eTag.
                    serviceMeta.setEtag(UUID.randomUUID().toString());
                }
            }
            setServicesMeta(packageZipMeta, (ArrayList<ResourceZipMeta>) servicesMeta);
        }
    }
}
