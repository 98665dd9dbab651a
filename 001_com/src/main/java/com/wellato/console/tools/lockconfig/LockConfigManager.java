package com.wellato.console.tools.lockconfig;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.ConsoleLogger;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.sd.entity.meta.PackageZipMeta;
import com.wellato.sd.services.IZipReaderService;
import com.wellato.sd.services.ZipReaderService;
import com.wellato.zipimport.util.AppImportZip;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * This is the top-level class for parsing the Lock Config JSON and managing interrelated sub-classes
 */
public class LockConfigManager {
    private List<BaseLockConfigHandler> lockConfigHandlers; // Each handler for one service type like Object Service

    private AppImportZip appImportZip;
    private ZipFile appZip;
    private JSONObject lockConfigJson;
    private String lockedAppName = null;
    private String appPath = null;

    // The service responsible for getting assets of various types of service from meta.json
    private IZipReaderService zipReaderService;

    /**
     * Takes the App file path, Lock Config (as JSON string) and name for a new output App file
     *
     * @param appPath - path of the source app zip file
     * @param configFile - lock configuration as a JSON string
     * @param lockedAppName - name of output zip file
     *                        (If not given, `_locked` is appended to App name)
     * @throws IOException - If the app zip file cannot be opened
     */
    public LockConfigManager(String appPath, String configFile, String lockedAppName) throws IOException {
        lockConfigHandlers = new ArrayList<>();

        // The config is parsed eagerly, so malformed JSON fails here, before the zip is opened.
        lockConfigJson = new JSONObject(configFile);

        this.appPath = appPath;

        // The zip stays open until execute() closes it in its finally block.
        appZip = new ZipFile(appPath);
        appImportZip = new AppImportZip(appZip);

        this.lockedAppName = lockedAppName;
    }

    /**
     * Getters & Setters
     */
    // The wrapper class which provides access to different files present in the app.zip file
    public AppImportZip getAppImportZip() {
        return appImportZip;
    }

    // The app zip file (to copy the contents into a new file)
    public ZipFile getAppZip() {
        return appZip;
    }

    // Each handler covers one service type, e.g. object services
    public List<BaseLockConfigHandler> getLockConfigHandlers() {
        return lockConfigHandlers;
    }

    public IZipReaderService getZipReaderService() {
        if (zipReaderService == null) {
            zipReaderService = new ZipReaderService();
        }
        return zipReaderService;
    }


    /**
     * To customise the JSON serialisation of JACKSON
     * - Sets `NON_NULL` & `NON_EMPTY` JSON properties to be excluded from the serialisation
     */
    public static ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();

        objectMapper.setDefaultPropertyInclusion(
                JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, JsonInclude.Include.USE_DEFAULTS)
        );
        objectMapper.setDefaultPropertyInclusion(
                JsonInclude.Value.construct(JsonInclude.Include.NON_EMPTY, JsonInclude.Include.USE_DEFAULTS)
        );
        return objectMapper;
    }


    /**
     * Creates an object of the service-specific handler class and adds it to `lockConfigHandlers` list
     */
    public void initHandlers() throws MobileFabricException {
        try {
            // A missing "serviceLockConfigs" object throws and is rethrown with the same message.
            // A missing "objectServices" just adds no handler.
            JSONObject serviceLockConfigs = lockConfigJson.getJSONObject("serviceLockConfigs");
            JSONObject objectServices = serviceLockConfigs.optJSONObject("objectServices");

            // Add more handlers here
            if (objectServices != null) {
                lockConfigHandlers.add(new ObjectServiceLockConfigHandler(objectServices));
            }

        } catch (Exception e) {
            throw new MobileFabricException(e.getMessage());
        }
    }


    /**
     * Executes the individual flow for each service-specific handler
     * After execution, writes new Zip file with lock configs to the specified location
     */
    public void execute() throws Exception {
        try {
            // Each pass runs across all handlers before the next pass begins. All validation
            // happens before the app is read, and all lock contexts are filled before any output
            // is generated. A bad config therefore stops the run before a new zip is written.
            initHandlers();

            // Serially validate the config on each handler first before modifying the output
            for (BaseLockConfigHandler handler : lockConfigHandlers) {
                handler.validate();
            }

            // Prepare all the handlers in-memory for their respective service types
            for (BaseLockConfigHandler handler : lockConfigHandlers) {
                handler.populateLockContext(getAppImportZip());
            }

            // Serially generate output JsonObjects for each handler
            for (BaseLockConfigHandler handler : lockConfigHandlers) {
                handler.generateOutputJson(getAppImportZip());
            }

            // Add lockConfig.json for all services
            copyLockConfigToZip(appPath, getAppZip(), lockedAppName);
        } finally {
            // Close resources related to appZip
            getAppZip().close();
        }
    }

    /**
     * Determine name of the updated app
     *
     * @param appPath - path of the source app zip file
     * @param lockedAppName - name of output zip file
     * @return - Returns new app path with lockConfig
     */
    public static String getNewAppPath(String appPath, String lockedAppName) {
        // Without a name, "/apps/Shop.zip" becomes "/apps/Shop_locked.zip". With the name "Shop2"
        // it becomes "/apps/Shop2.zip" in the same folder (the current one for "Shop.zip"); the
        // name carries no ".zip" of its own.
        return lockedAppName == null
                ? StringUtils.removeEnd(appPath, ".zip") + "_locked.zip"
                : appPath.substring(0, appPath.lastIndexOf("/") + 1)
                + lockedAppName + ".zip";
    }

    /**
     * Creates a new file {originalFile}_locked.zip, containing updated services and the Meta.json, along with the original
     * contents
     *
     * @param appPath       - path of the source app zip file
     * @param appZip        - the source app zip whose contents are duplicated
     * @param lockedAppName - name of output zip file
     * @throws MobileFabricException
     */
    public void copyLockConfigToZip(String appPath, ZipFile appZip, String lockedAppName) throws Exception {
        // Generate a new zip path
        appPath = getNewAppPath(appPath, lockedAppName);

        // Refuses to overwrite an existing output file.
        FileHelper.verifyFileDoesNotExist(appPath); // Exit if file is already found. Throw an exception

        try {
            // The copy is made first. Lock configs and Meta.json are then written into the copy,
            // never into the source zip.
            FileHelper.duplicateZipFile(appPath, appZip);

            // Read from the source app. The eTags are changed on this in-memory meta, which is
            // then written out as the new Meta.json.
            PackageZipMeta packageZipMeta = getZipReaderService().getPackageZipMeta(appImportZip);

            for (BaseLockConfigHandler handler : lockConfigHandlers) {
                handler.addLockConfigToZip(appPath);
                handler.updateETag(packageZipMeta);
            }
            // Create or update the Meta.json with updated eTag values for each lockConfig service.
            String metaFilePath = appImportZip.getZipMetaFolderPath() + "/Meta.json";
            // Serialised once, after every handler has updated its eTags.
            String fileContent = getObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
                    .writeValueAsString(packageZipMeta);
            FileHelper.createOrEditAFileInZip(appPath, metaFilePath, fileContent);
            ConsoleLogger.log("New App with lock configuration is saved to: " + appPath);
        } catch (IOException e) {
            // Only IOExceptions are wrapped here; other failures propagate unchanged.
            throw new MobileFabricException("Failed to write lock config files to zip: " + e.getMessage());
        }
    }
}
