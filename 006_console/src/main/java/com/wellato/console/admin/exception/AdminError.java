/*
 * Catalogue of admin console errors, each pairing a numeric code, a message template and an HTTP
 * status that AdminException and its subclasses read when they are built and logged. Entries
 * declared without a status get 400 through the two-argument constructor, and the rest set 409,
 * 404, 403, 412 or 500 explicitly. Templates containing %s or %1$s are filled in by getMessage
 * from caller parameters, and the others are returned as written.
 */
package com.wellato.console.admin.exception;

public enum AdminError {

    VALIDATION_EXCEPTION_CONVERTING_MULTIPART(1002, "Exception occurred while converting multipart request"),
    VALIDATION_JAR_NOT_PRESENT(1004, "Jar not found in the request"),
    VALIDATION_ENVIRONMENT_ID_NOT_FOUND(1005, "Environment id not found for the request"),
    VALIDATION_ENVIRONMENT_DOES_NOT_EXIST(1006, "Environment '%s' does not exist"),
    VALIDATION_SERVICE_DEF_NOT_FOUND(1007, "Service def not found in the request"),
    VALIDATION_SERVICES_PAYLOAD_EMPTY(1008, "Json payload is empty or services key is not found in the json request"),
    VALIDATION_WEBAPP_PAYLOAD_EMPTY(1009, "Request payload is empty or invalid"),
    VALIDATION_WEBAPP_IS_EMPTY(1010, "Webapp is empty"),
    VALIDATION_WAR_OR_SERVICE_DEF_NOT_PRESENT(1011, "application war and service def both should not be empty"),
    /**
     * Uses 409 so callers can tell a conflicting in-progress deployment apart from ordinary 400
     * validation failures.
     */
    VALIDATION_ANOTHER_DEPLOYMENT_IS_INPROGRESS(1012,
	    "Request conflict Another deployment/environment request is in progress", 409),
    VALIDATION_INTERNAL_ERROR(1014, "Internal error occurred while validating the data"),
    VALIDATION_ERROR_PARSING_INPUT(1015, "Error while parsing input payload"),
    VALIDATION_APPLICATION_GUID_NOT_FOUND(1016, "Given application guid not found", 404),
    VALIDATION_DATABASE_NOT_SUPPORTED(1018, "Configured database is not supported"),
    /**
     * The indexed %1$s specifier means getMessage inserts the first parameter, and String.format
     * ignores any further parameters.
     */
    VALIDATION_ASSET_NOT_FOUND(1019, "Asset '%1$s' mentioned in payload is not found in the serviceconfig", 404),
    VALIDATION_CUSTOM_CODE_NOT_SUPPORTED(1020,
	    "Test operation with custom code is not allowed in Community Edition.", 403),
    APPLICATION_WAR_PUBLISH_NOT_SUPPORTED(1021,
		    "Publish of web applications in .war format is no longer supported. Either remove the .war file from Client App Assets or rebuild the web application in .zip format."),
    PUBLISH_BINARY_STREAM_ERROR(1101, "Unable to get binary stream"),
    PUBLISH_BUILD_APPLICATION_ERROR(1102, "Unable to build application"),
    PUBLISH_OFFLINE_OBJECTS_VALIDATION_ERROR(1103, "Primary key is not defined for below offline objects %s."),
	PUBLISH_WORKFLOW_DEF_NOT_FOUND(1104, "Workflow def not found in the request"),
	PUBLISH_WORKFLOW_ASSOCIATION_NOT_FOUND(1105, "Workflow association is not found"),
	PUBLISH_EVENT_DRIVEN_WORKFLOW_DB_EXCEPTION(1106, "Error while inserting workflow info in db"),
	PUBLISH_EXCEPTION_SETTING_WORKFLOW_TYPE_AND_MODE(1107, "Error while setting workflow type and mode"),
    DOWNLOAD_ASSET_ERROR(1113, "Unable to download client assets", 500),
    SPA_WEB_RESOURCE_NOT_FOUND(1114, "Web app with given guid %s is not found", 404),
    SPA_SUB_RESOURCE_NOT_FOUND(1115, "Request sub resource not found", 404),
    /**
     * The two literals are joined at compile time into one message, with a single space between
     * "artefacts" and "to".
     */
    VALIDATION_STORAGE_LIMIT_EXCEEDED(1116, "Server Storage Limit exceeded. Please remove unused web artefacts " +
	    "to reduce storage usage and republish the app"),
    EAS_MOUNT_PATH_NOT_FOUND(1117, "'Mount Path' has not been defined in App Server settings.", 412),
    RULES_ASSET_NOT_FOUND(1118, "Unable to find rule for specified rule set."),
	RULES_ASSET_EMPTY(1119, "Rule should not be empty."),
	RULES_ASSET_NOT_BASE64_ENCODED(1120, "Rule is not base64 encoded."),
	RULES_INTERNAL_SERVER_ERROR(1121, "Internal server error.", 500),
	WORKFLOW_INSTANCE_NOT_FOUND(1122, "Workflow Instance not found with id %s."),
	WORKFLOW_TASK_NOT_FOUND(1123, "Workflow Task not found with id %s."),
	WORKFLOW_NAMESPACES_UPDATE_NOT_ALLOWED(1124, "Workflow Namespace update not allowed for %s task"),
	WORKFLOW_NAMESPACES_INVALID_PAYLOAD(1125, "Invalid payload to update namespaces for id %s"),
	/**
	 * Unlike RULES_INTERNAL_SERVER_ERROR, this entry has no explicit status, so it reports 400.
	 */
	WORKFLOW_INTERNAL_SERVER_ERROR(1126, "Internal server error.");


    private final int code;
    private final String message;
    private final int httpStatusCode;

    /**
     * Delegates with 400, so every entry without an explicit status counts as a bad request.
     */
    private AdminError(int errorCode, String message) {
	this(errorCode, message, 400);
    }

    private AdminError(int errorCode, String message, int httpStatusCode) {
	this.code = errorCode;
	this.message = message;
	this.httpStatusCode = httpStatusCode;
    }

    public int getCode() {
	return this.code;
    }

    /**
     * With no parameters or a null array, the template comes back unchanged and any %s stays
     * literal. Otherwise String.format fills it, so WORKFLOW_TASK_NOT_FOUND.getMessage("42") gives
     * "Workflow Task not found with id 42.". If a template has more specifiers than the parameters
     * given, String.format throws MissingFormatArgumentException.
     */
    public String getMessage(Object... params) {
	return (params == null || params.length == 0 ? this.message : String.format(this.message, params));
    }

    public int getHttpStatusCode() {
	return httpStatusCode;
    }
}
