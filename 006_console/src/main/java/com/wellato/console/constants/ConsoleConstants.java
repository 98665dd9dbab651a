/*
 * Collects the console's shared constants: request and JSON parameter names, service type labels,
 * response header keys, file names and markup used in deployment, publish-lock messages and
 * states, and workflow attribute names. All members are static, and the private constructor blocks
 * instantiation from outside the class.
 */
package com.wellato.console.constants;

import javax.xml.namespace.QName;

/**
 * Constants specific to Server Console.
 *
 */
public final class ConsoleConstants {

    /**
     * Private so no instances are created from outside; every member is static.
     */
    private ConsoleConstants() {
    }

    public static final String USERNAME = "userName";
    /**
     * The values are identifier strings such as "accessToken", not tokens themselves.
     */
    public static final String OAUTH_KONY_SERVICE = "konyService";
    public static final String OAUTH_REQUEST_TOKEN = "requestToken";
    public static final String OAUTH_ACCESS_TOKEN = "accessToken";
    public static final String OAUTH_CLAIMS_TOKEN = "oauthClaimsToken";
    
    //Waiting time for OPS logs snapshot in milli seconds
    public static final long SNAPSHOT_LOGS_WAIT_TIME = 5000;
    
    //Fabric object service request params
    public static final String COMPOSITE_CONNECTOR = "CompositeConnector";
    /**
     * The abbreviated values here ("intSer", "objSer" and so on) differ from the full labels under
     * Service types, so a comparison must use the matching set.
     */
    public static final String SERVICE = "service";
    public static final String INT_SERVICES = "intSer";
    public static final String OBJ_SERVICES = "objSer";
    public static final String ORCH_SERVICES = "orchSer";
    public static final String RULES_SERVICES = "rulesSer";
    public static final String LOOPING_CONNECTOR = "LoopingConnector";
    public static final String LOOPING_TYPE = "Looping";
    public static final String USER_ID = "userId";
    public static final String WHOAMI_OAUTH_HEADER = "whoami_signed_oauth_header";

    // Service types
    public static final String INTEGRATION_SERVICE = "IntegrationService";
    public static final String OBJECT_SERVICE = "ObjectService";
    public static final String ORCHESTRATION_SERVICE = "OrchestrationService";
    /**
     * RULES_SERVICE is "Rules" without the Service suffix the other labels carry, so building a
     * label by appending "Service" would not produce it.
     */
    public static final String RULES_SERVICE = "Rules";
    public static final String STUDIO_SERVICE = "StudioService";
    public static final String FROM = "from";
    
    public static final String KONY_SAP_SESSION_KEY = "KonySAP-Session-Key";
    /**
     * With EQUALS these build query strings of the form ?a=1&b=2.
     */
    public static final String QUESTION_MARK = "?";
    public static final String AMPERSAND = "&";

    public static final String OPERATION = "operation";
    public static final String PARAM_NAMES = "paramnames";
    public static final String PAYLOAD = "payload";
    public static final String POSTDATA = "postData";
    public static final String OPERATION_TYPE = "operationType";
    public static final String OBJECT_TYPE = "objectType";
    public static final String REQ_PASSTHROUGH = "requestPassThrough";
    public static final String OPERATION_SECURITY_LEVEL = "SecurityLevel";
    public static final String SERVICE_AUTH_INFORMATION = "serviceAuthInfo";
    public static final String GATEWAY_SERVICE_TYPE = "gatewayServiceType";
    public static final String GATEWAY_LOGIN_TYPE = "loginType";
    public static final String GET_BINARY_NAME = "name";
    public static final String EQUALS = "=";
    /**
     * ERROR and SUCCESS carry the words "FAILED" and "PASSED", so text checks must use these
     * values rather than the constant names.
     */
    public static final String ERROR = "FAILED";
    public static final String SUCCESS = "PASSED";
    public static final String PARAM_PATH_INFO = "pathinfo";
    /**
     * The two values form the pair view=runtime when joined with EQUALS.
     */
    public static final String PARAM_KEY_FROM_MBAAS = "view";
    public static final String PARAM_VALUE_FROM_MBAAS = "runtime";

    // Constants for json format header
    public static final String INSTANCE_URL = "instance_url";
    public static final String OAUTH_TOKEN = "access_token";
    public static final String X_KONY_SERVER_CONSOLE_VALUE = "ADMIN-PORTAL-LOGICAL-URL-CHANGE";
    public static final String MOBFAB_MOBILE_FABRIC_VERSION = "mobile_fabric_version";
    public static final String MOBFAB_ACCOUNT_GUID = "account_guid";
    public static final String MOBFAB_ACCOUNT_ID = "account_id";
    public static final String MOBFAB_ENVIRONMENT_GUID = "environment_guid";
    public static final String MOBFAB_ENVIRONMENT_NAME = "environment_name";
    public static final String MOBFAB_ENVIRONMENT_SERVICE_URL = "environment_service_url";
    public static final String MOBFAB_ACCOUNT_AUTH_URL = "account_auth_url";
    public static final String MOBFAB_ENVIRONMENT_AUTH_URL = "environment_auth_url";
    /**
     * Both version values are strings, so they match only by exact text: "1.10" does not equal
     * "1.1".
     */
    public static final String MOBFAB_VERSION_SUPPORTED = "1.1";
    public static final String MOBFAB_ACCOUNT_API_BASE_URL = "account_api_base_url";
    public static final String MOBFAB_ACCOUNT_UI_BASE_URL = "account_ui_base_url";
    /**
     * Given without a leading slash, unlike WEB_INF, so a path built from it needs the separator
     * added.
     */
    public static final String SERVERCONSOLE_CONTEXTPATH = "admin";
    public static final String MOBFAB_ADMIN_CONSOLE_URL = "admin_console_url";
    public static final String MOBFAB_VERSION = "version";
    public static final String MOBFAB_VERSION_VALUE = "6.0";

    // console constant data
    public static final String WEB_INF = "/WEB-INF";
    public static final String APPS = "apps";
    public static final String MIDDLEWARE_LIBRARIES_ZIP = "middleware-libraries.zip";
    public static final String SERVICES_WAR = "services.war";
    /**
     * The stored file name differs from SERVICES_WAR only in its .kwar extension.
     */
    public static final String SERVICES_WAR_ORIGINAL_FILE_NAME = "services.kwar";
    /**
     * Typed Object rather than String, so passing it where a String is expected needs a cast or
     * toString().
     */
    public static final Object WEB_CONF_FILE = "web.xml";
    public static final String WEB_APP_END_TAG = "</web-app>";

    // jboss 6.2 constants
    public static final String ADMIN_JBOSS62_DEFAULT_MAPPINGS = "jboss62-default-mappings.txt";
    public static final String JBOSS62_DEPLOYMENT_FILE = "jboss-deployment-structure.xml";
    public static final String JBOSS62_WEB_FILE = "jboss-web.xml";

    // generic constants
    public static final String REQUEST_SERVICES_JSON_NAME = "services";
    public static final String REQUEST_APPLICATION_JSON_NAME = "applications";
    /**
     * A status code kept as text; 202 is the HTTP Accepted status, so it matches a numeric status
     * only after conversion to a string.
     */
    public static final String APP_DELETE_SUCCESS_STATUS = "202";
    public static final String EXCLUSION_TAG = "</exclusions>";
    /**
     * The escaped quotes give the literal text <module name="com.wellato.middleware" />.
     */
    public static final String EXCLUDE_MID_LIB = "<module name=\"com.wellato.middleware\" />";
    public static final String WAR_EXTENSION = ".war";
    /**
     * The generic binary media type.
     */
    public static final String WAR_CONTENT_TYPE = "application/octet-stream";
    public static final String AUTHORIZATION = "Authorization";
    /**
     * Ends in a space so encoded credentials can be appended directly to form an HTTP Basic
     * Authorization value.
     */
    public static final String BASIC_STRING = "Basic ";
    public static final String MIDDLEWARE_NAME = "middleware";

    // deploy services constants
    public static final String EXEC_TYPE = "exec_type";

    //delete services constants
    public static final String REQUEST_DELETED_SERVICES_JSON_NAME = "deletedServices";

    // jboss specific constants
    public static final String JBOSS_CLIENT_JAR = "jboss-client.jar";
    public static final String JMS_JAR = "jms.jar";

    //console custom header setting constants
    public static final String CONSOLE_CUSTOM_HEADER_SETTING = "CONSOLE_CUSTOM_HEADER_SETTING";

    public static final String SCOPE_EXPRESSION = "expression";
    public static final String SCOPE_SESSION = "session";
    public static final String SCOPE_CONSTANT = "constant";

    // Constants for IDE app flow
    public static final String XSSERR = "xsserror";
    public static final String PUBLISHABLE = "publishable";
    public static final String IS_IDE_APP = "isIDEApp";

    // Constants for IDE bundle flow
    public static final String PARAM_SESSION_VALUE = "Value retrieved from session";

    // Constants for service type None
    public static final String DEFAULT_SERVICE_TYPE = "None";
    public static final String QUERY_PARAMS = "queryParams";
    public static final String HEADERS = "headers";
    
    public static final String SHARED_ASSETS_PATH_IN_TESTFLOW = "/sharedAssets";
    public static final String ASSETS_FOLDERNAME_IN_TESTFLOW = "assets";
    public static final String SERVICES_FOLDERNAME_IN_TESTFLOW = "services";
    public static final String SHARED_SERVICES_PATH_IN_TESTFLOW="/sharedServices";
    
    /**
     * A date pattern whose Z prints the zone as a numeric offset such as +0530, so parsing needs
     * the offset present.
     */
    public static final String FILTER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
    
    public static final String ADMIN_DATA_SOURCE = "adminDataSource";
    /**
     * These hold property key names, not the settings' values.
     */
    public static final String KONY_SERVER_TENANCY = "kony_server_tenancy";
    public static final String TEST_RESPONSE_SIZE_LIMIT = "test_response_size_limit";
    public static final String JSON_RESPONSE_TYPE = "JSON";

    /**
     * The pipe is a regular expression metacharacter, so String.split needs it quoted, for example
     * with Pattern.quote.
     */
    public static final String DEFAULT_CSV_SEPARATOR = "|";
    
    /**
     * A single line feed on every platform, unlike System.lineSeparator().
     */
    public static final String NEWLINE="\n";
    public static final String QUERY_PARAMS_STR="Query Params :";
    public static final String REQUEST_URL="Request URL :";
    public static final String TRACE_LOG_DETAILS="Trace Log Details";
    public static final String BODY="Body :";
    public static final String HEADERS_STR="Headers :";
    public static final String HTTP_RESPONSE="Http Response";
    public static final String HTTP_REQUEST="Http Request";
    public static final String TRACE_LOGS="TraceLogs";
    public static final String SPACE=" ";
    
    //node status resource
    public static final String NODES_UPDATE_STATUS = "nodesUpdateStatus";
    
    //default time stamp filter
	public static final int WEEK_IN_MILLS = 604800000;
	
	//Constants for api-doc-generator-adapter-names
	public static final String SWAGGER_ADAPTER_BASE_PACKAGE = "com.wellato.adapter.swagger";
	public static final String OPENAPI_ADAPTER_BASE_PACKAGE = "com.wellato.adapter.openapi.v3";
	public static final String BASE_PACKAGE = "basepackage";
	/**
	 * These hold property names, not the flag values read from them.
	 */
	public static final String SKIP_SERVICE_CATAGORY_NAMES_EXTRACTION = "KONY_SERVER_SKIP_SERVICE_CATAGORY_NAMES_EXTRACTION";
	public static final String SKIP_OPERATION_NAMES_EXTRACTION = "KONY_SERVER_SKIP_OPERATION_NAMES_EXTRACTION";
	
    // Constants to represent various environment states
    public static final String STORAGE_PUBLISHABLE = "storage_publishable";
    public static final String WEBCLIENT_PUBLISHABLE = "webclient_publishable";
    // Publish lock error messages
    public static final String SERVER_NOT_READY_FOR_PUBLISH = "Server is not in publishable state";
    public static final String PUBLISH_LOCK_ALREADY_LOCKED = "Publish lock is already acquired";
    public static final String ERROR_IN_ACQUIRING_PUBLISH_LOCK
            = "Exception while obtaining publish lock";
    public static final String ERROR_IN_VALIDATING_ENVIRONMENT
            = "Exception while validating environment id";
    /**
     * 423 is the HTTP Locked status from WebDAV.
     */
    public static final int PUBLISH_LOCK_NOT_AVAILABLE = 423;
    public static final String LOCKED = "locked";
    public static final String UNLOCKED = "unlocked";
    public static final String LOCK_TYPE = "lockType";

    public static final String PUBLISH = "publish";
    // 20 minutes
    public static final long PUBLISH_LOCK_TIMEOUT_MILLIS = 20 * 60 * 1000;
    public static final String DEPLOYED_STATUS = "deployed";
    public static final String MARKED_FOR_REMOVAL = "marked_for_removal";

    // BPM engine constants.
    public static final String TRIGGER_TYPE = "triggerType";
    /**
     * The same attribute appears as triggerType in camel case and trigger_type as a column name,
     * so neither form can stand in for the other.
     */
    public static final String TRIGGER_TYPE_COLUMN_NAME = "trigger_type";
    public static final String STATUS = "status";
    public static final String PROCESS_ID = "processId";
    public static final String MANAGED_VERSION = "managedVersion";
    public static final String NAME = "name";
    public static final String VERSION = "version";
    public static final String WORKFLOW_NAME = "workflowName";
    // configuration constants for Linked Services
    public static final String LINKED_SERVICES_DELIMITER = ";";
    /**
     * With the ";" delimiter, three keys join as a;b;c; splitting that string on ";" gives three
     * parts, and the semicolon needs no regex quoting.
     */
    public static final int NUM_OF_LINKED_SERVICES_KEYS = 3;
    /**
     * Typed long so it compares with long values with no cast, as 0L.
     */
    public static final long ZERO = 0;
    // Qualified names of the "type" and "mode" workflow attributes
    public static final QName WORKFLOW_TYPE_QUALIFIED_NAME = new QName("type");
    /**
     * Both names have no namespace, and QName equality compares namespace URI and local part, so
     * an attribute in any namespace does not match them; the prefix is ignored.
     */
    public static final QName WORKFLOW_MODE_QUALIFIED_NAME = new QName("mode");
}
