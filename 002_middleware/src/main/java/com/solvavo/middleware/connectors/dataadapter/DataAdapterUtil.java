package com.solvavo.middleware.connectors.dataadapter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.registry.ModifiableAppCache;
import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.wellato.middleware.db.DatabaseHelper;

import java.util.Map;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * The folder the file-system data adapters (EAS) work in: the mount path set in the app server
 * settings; the storage settings the storage-backed adapters connect with; starting the data
 * adapters of an app cache.
 */
public final class DataAdapterUtil {

    /** The setting holding the mount path. */
    public static final String MOUNT_PATH_PROPERTY = "KONY_SERVER_MOUNT_PATH";

    private DataAdapterUtil() {
    }

    /**
     * In the cloud, where no one sets the mount path, it defaults to the "mount" folder of the
     * middleware home. On premise nothing is set.
     */
    public static void setDefaultMountPathForCloud() {
        if (MiddlewareValidationListener.isCloudSupport() && StringUtils.isBlank(computeMountedPath())) {
            System.setProperty(MOUNT_PATH_PROPERTY, ConfigPathUtil.getMiddlewareHome() + File.separator + "mount");
        }
    }

    /**
     * @return the mount path, or null when none is set
     */
    public static String computeMountedPath() {
        return StringUtils.trimToNull(ConfigUtility.getProperty(MOUNT_PATH_PROPERTY));
    }

    /**
     * Starts the data adapters of the app versions loaded into the cache or changed since.
     */
    public static void performAdapterIntialization(final ModifiableAppCache appCache) {
        new DataAdapterTask(appCache).initializeAdapters();
    }

    /**
     * @param schemaName the admin schema of the tenant
     * @return the storage database settings (type, URL, user, password, under their
     *         server-configuration names) and the tenant's schema
     */
    public static JsonObject constructStorageProperties(final String schemaName, final DatabaseHelper databaseHelper) {
        final StorageDatabaseDetails details = databaseHelper.getStorageDatabaseDetails();
        final JsonObject properties = new JsonObject();
        properties.addProperty(StorageProperties.DB_TYPE.getName(), details.getDatabaseType());
        properties.addProperty(StorageProperties.DB_URL.getName(), details.getUrl());
        properties.addProperty(StorageProperties.DB_USER.getName(), details.getUser());
        properties.addProperty(StorageProperties.DB_PASSWORD.getName(), details.getPassword());
        properties.addProperty("storage_schema_name", schemaName);
        return properties;
    }

    /**
     * @param advancedJson the advanced settings of a data adapter connection, a JSON object, or
     *        blank for none
     * @param propertyGroups settings to add, each member replacing one of the same name; null
     *        groups are skipped
     * @return the advanced settings with the groups' members
     */
    public static JsonObject populateAdvancedJson(final String advancedJson, final JsonObject... propertyGroups) {
        final JsonObject advancedSettings = StringUtils.isBlank(advancedJson) ? new JsonObject()
                : JsonParser.parseString(advancedJson).getAsJsonObject();
        for (JsonObject group : propertyGroups) {
            if (group != null) {
                for (Map.Entry<String, JsonElement> member : group.entrySet()) {
                    advancedSettings.add(member.getKey(), member.getValue());
                }
            }
        }
        return advancedSettings;
    }
}
