/*
 * Shared string literals and limits for the console tools. They cover endpoint file names, JSON
 * keys for service metadata, status messages and publish configuration. They also name the
 * service-list keys and the environment and profile settings keys. Keeping them in one class keeps
 * the spellings consistent wherever these keys are read or written.
 */
package com.wellato.console.tools.util;

public class CLIConstants {

    public static final String ADMIN_CONSOLES             = "admin_consoles";
    public static final String SERVER                     = "server";

    /**
     * Same value as WorkflowServiceUpgradeHandler.ENDPOINTS_FILE, which defines its own copy.
     */
    public static final String ENDPOINTS_FILE             = "default.json";
    public static final String ENDPOINTS_XML_FILE         = "default.xml";

    /**
     * Service type string used for data storage services.
     */
    public static final String DATA_STORAGE_SVC_TYPE      = "SAAS";

    public static final String TYPE                       = "type";
    public static final String VERBS                      = "verbs";
    public static final String VERSION                    = "version";
    public static final String SUB_TYPE                   = "subType";
    public static final String DESCRIPTION                = "description";
    public static final String LOGIC                      = "logic";

    public static final String IDE_SERVICES_LIST          = "ideSvcList";
    public static final String STATUS                     = "status";
    public static final String MESSAGE                    = "message";

    public static final String ENVIRONMENT_NAME           = "environmentName";
    public static final String PUBLISH_CONFIG             = "publishConfig";

    /**
     * Keys of the four service lists (integration, orchestration, object and workflow) in service
     * metadata.
     */
    public static final String INTEGRATION_SVC            = "intSvcs";
    public static final String ORCHESTRATION_SVC          = "orchSvcs";
    public static final String OBJECT_SVC                 = "objectSvcs";
    public static final String WORKFLOW_SVC               = "workflowSvcs";

    public static final String ENV_GUID                   = "env_guid";
    public static final String ENV_NAME                   = "env_name";
    public static final String ACCOUNT_GUID               = "account_guid";
    public static final String AUTHSERVICE_URL            = "authService_url";
    public static final String ACCOUNTS_BASE_URL          = "accounts_base_url";
    public static final String WORKSPACE_URL              = "workspace_url";

    public static final String IS_CLOUD                   = "is_cloud";
    public static final String SAVE_PROFILE               = "save_profile";

    /**
     * Limits for reports: a wait value of 1000 and at most 5 retries; the unit is fixed by the
     * code that reads these values.
     */
    public static final Integer WAIT_TIME_SECONDS_FOR_REPORTS = 1000;
    public static final Integer MAX_RETRIALS_FOR_REPORTS = 5;

    public static final String META = "meta";

}
