/*
 * Zip entry paths for service packages, rooted at Services and parallel to AppZipMergeConstants.
 * The %s templates take service name and then version for String.format.
 */
package com.wellato.console.tools.zipmerge;

/**
 * This class contains all design paths for Services(App Services) resources in zip
 */

public final class ServiceZipMergeConstants {
   
    /**
     * Private so the class only holds constants.
     */
    private ServiceZipMergeConstants() {
    }


    /**
     * Unlike the Apps layout, Meta.json sits directly under Services with no app-name segment.
     */
    public static final String ZIP_META_LOCATION = "Services/Meta.json";
    public static final String ZIP_VERSION_LOCATION = "Services/Version.json";
    public static final String IDENTITY_ROOT_FOLDER_ZIP = "Services/_Identity";
    public static final String INTEGRATION_ROOT_FOLDER_ZIP = "Services/_Integration";
    public static final String IDESERVICES_ROOT_FOLDER_ZIP = "Services/_IDEServices";
    /**
     * Matches getServiceBaseFolder output for the Services resource type plus Meta.json, e.g.
     * "Services/_Integration/Foo/1.2/Meta.json".
     */
    public static final String INTEGRATION_SVC_META_LOCATION = "Services/_Integration/%s/%s/Meta.json";
    public static final String OBJECT_SVC_META_LOCATION = "Services/_ObjectServices/%s/%s/Meta.json";
    public static final String ORCHESTRATION_ROOT_FOLDER_ZIP = "Services/_Orchestration";
    public static final String OBJECT_SVCS_ROOT_FOLDER_ZIP = "Services/_ObjectServices";
    public static final String WORKFLOW_SVCS_ROOT_FOLDER_ZIP = "Services/_WorkflowServices";
    public static final String JARS_ROOT_FOLDER_ZIP = "Services/_JARs";
    public static final String DATA_ADAPTERS_ROOT_FOLDER_ZIP = "Services/_DataAdapters";
    /**
     * Ends with a slash, so it names the version folder of one object service rather than a file.
     */
    public static final String OBJECT_SVC_OBJECT_ROOT_LOCATION= "Services/_ObjectServices/%s/%s/";
}
