/*
 * Zip entry paths for app packages, all rooted at the Apps folder, laid out in parallel with
 * ServiceZipMergeConstants, which uses a Services root. Constants with %s placeholders are
 * templates for String.format. ZIP_META_LOCATION and the ZIP_*_LOCATION entries take the app name,
 * while the service meta and object root templates take service name and then version.
 */
package com.wellato.console.tools.zipmerge;

/**
 * This class contains all design paths for App resources in zip
 */

public final class AppZipMergeConstants {
   
    private AppZipMergeConstants() {
    }

    public static final String ZIP_META_LOCATION = "Apps/%s/Meta.json";
    /**
     * Unlike ZIP_META_LOCATION, the version file sits directly under Apps with no app-name
     * segment.
     */
    public static final String ZIP_VERSION_LOCATION = "Apps/Version.json";
    public static final String IDENTITY_ROOT_FOLDER_ZIP = "Apps/_Identity";
    public static final String INTEGRATION_ROOT_FOLDER_ZIP = "Apps/_Integration";
    /**
     * Same layout that getServiceBaseFolder produces for the Apps resource type, plus Meta.json,
     * e.g. "Apps/_Integration/Foo/1.2/Meta.json".
     */
    public static final String INTEGRATION_SVC_META_LOCATION = "Apps/_Integration/%s/%s/Meta.json";
    public static final String OBJECT_SVC_META_LOCATION = "Apps/_ObjectServices/%s/%s/Meta.json";
    public static final String ORCHESTRATION_ROOT_FOLDER_ZIP = "Apps/_Orchestration";
    public static final String OBJECT_SVCS_ROOT_FOLDER_ZIP = "Apps/_ObjectServices";
    public static final String WORKFLOW_SVCS_ROOT_FOLDER_ZIP = "Apps/_WorkflowServices";
    public static final String JARS_ROOT_FOLDER_ZIP = "Apps/_JARs";
    public static final String DATA_ADAPTERS_ROOT_FOLDER_ZIP = "Apps/_DataAdapters";
    /**
     * Ends with a slash, so it names a folder prefix rather than a file.
     */
    public static final String OBJECT_SVC_OBJECT_ROOT_LOCATION= "Apps/_ObjectServices/%s/%s/";
    public static final String EXTENDED_FOLDER_LOCATION = "Apps/_Extended";
    public static final String LOGIC_PACKAGES  = "Apps/_LogicPackages";
    public static final String ZIP_CLIENTBINS_LOCATION = "Apps/%s/_Clientbins";
    public static final String ZIP_MESSAGING_LOCATION = "Apps/%s/_Messaging";
    public static final String ZIP_SYNC_LOCATION = "Apps/%s/_Sync";
    public static final String ZIP_DATA_SOURCE_LOCATION = "Apps/%s/_DataSource";
    public static final String IDESERVICES_ROOT_FOLDER_ZIP = "Apps/_IDEServices";
}
