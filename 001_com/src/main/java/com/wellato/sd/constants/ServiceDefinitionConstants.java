/*
 * String keys and fixed values for service definitions: endpoint and authentication settings,
 * processor names, execution modes, identity provider fields, connector type names, database and
 * gateway credential keys, security levels, HTTP method names and event topic keys. All are public
 * static final Strings, and the class keeps no state. Some keys share a name with an
 * IntegrationConstants field yet use a different spelling, such as dotted "server.auth.mode" here
 * against "serverAuthMode" there.
 */
package com.wellato.sd.constants;

public class ServiceDefinitionConstants {

	/**
	 * ENDPOINT_URL, USER_ID and PASSWORD match the like-named IntegrationConstants values, unlike
	 * the server auth keys that follow.
	 */
	public static final String ENDPOINT_URL = "endpointUrl";
	public static final String USER_ID = "userid";
	public static final String PASSWORD = "pwd";
	/**
	 * The three server auth keys use dots as separators, unlike the camelCase CLIENT_AUTH_MODE
	 * below.
	 */
	public static final String SERVER_AUTH_MODE = "server.auth.mode";
	public static final String SERVER_AUTH_HOST = "server.auth.host";
	public static final String SERVER_AUTH_NTLM_DOMAIN = "server.auth.ntlm.domain";
	public static final String CLIENT_AUTH_MODE = "clientAuthMode";
	public static final String POST_PROCESSOR_NAME="postprocessorname";
	public static final String PRE_PROCESSOR_NAME="preprocessorname";
	/**
	 * The request and response processor keys, like the pre and post processor keys, are lowercase
	 * with no separator.
	 */
	public static final String REQUEST_PROCESSOR_NAME="requestprocessorname";
	public static final String RESPONSE_PROCESSOR_NAME = "responseprocessorname";
	public static final String SOCKET_TIMEOUT = "sockettimeout";
	public static final String RESPONSE_ENCODING="responseEncoding";
	public static final String IS_EMBED_XML_PRESENT="isembedxmlpresent";
	/**
	 * This key is dotted "http.method" here but "httpMethod" in IntegrationConstants.
	 */
	public static final String HTTP_METHOD = "http.method";
	public static final String HTTP_SUPPORTED_METHODS = "kony_http_supported_methods";	
	public static final String MESSAGE = "message";
	public static final String SOAP_ACTION="soapAction";
	/**
	 * This key is hyphenated "soap-version", unlike "soapVersion" in IntegrationConstants.
	 */
	public static final String SOAP_VERSION="soap-version";
	public static final String PRE_PROCESSOR_JS="preprocessorJS";
	public static final String POST_PROCESSOR_JS = "postprocessorJS";
	public static final String PRE_PROCESSOR_RULES = "preprocessorRules";
	public static final String POST_PROCESSOR_RULES = "postprocessorRules";
	public static final String RETRY_COUNT = "retrycount";
	public static final String TOTAL_RATE_LIMIT = "totalRateLimit";
	public static final String RATE_LIMIT_PER_IP = "rateLimitPerIP";
	/**
	 * DATA_OBJECT_NAME, LIBRARY_NAME, VERSION and MESSAGE hold the same values as the like-named
	 * IntegrationConstants fields.
	 */
	public static final String DATA_OBJECT_NAME = "dataObjectName";
	public static final String LIBRARY_NAME = "libraryName";
	public static final String VERSION = "version";
	public static final String WSDL_URL = "wsdlurl";
	public static final String EXEC_TYPE="exec_type";
	public static final String SERVICE="service";
	/**
	 * SEQUENTIAL and CONCURRENT are capitalised, "Sequential" and "Concurrent", so an
	 * all-lowercase string equals neither.
	 */
	public static final String SEQUENTIAL="Sequential";
	public static final String CONCURRENT="Concurrent";
	
	//Constants for Looping Service Connector
	public static final String DEPENDENT_TAG="dependent_tag";
	public static final String DEPENDENT_VALUE="dependent_value";
	public static final String LOOP_COUNT="loop_count";
	public static final String LOOP_SEPARATOR="loop_separator";
	
	// Identity Provider related constants
	public static final String IDENTITY_PROVIDER = "identityProvider";
	public static final String SALESFORCE = "Salesforce";
	public static final String SKY = "sky";
	public static final String IDENTITY_PROVIDER_TYPE = "identityProviderType";
	public static final String LOGIN_URL = "loginUrl";
	
	// Java Service Connector
	public static final String CLASS_NAME="className";
	public static final String METHOD_NAME="methodName";
	
	public static final String JS_FUNCTION="javascript";
	public static final String WORKFLOW_NAME = "workflowName";
	public static final String IGNORE_HTTP_PROXY="ignorehttpproxy";

	/**
	 * These hold the same values as IntegrationConstants.RAML_FILENAME and API_DISCOVERY_TYPE.
	 */
	public static final String RAML_FILENAME="ramlFileName";
	public static final String API_DISCOVERY_TYPE="apiDiscoveryType";
	public static final String RULES_CONTENT="rulesContent";
	
	
	//Service Connector List Constants
	public static final String PLAIN_XML_SERVICE_CONNECTOR="plainxmlserviceConnector";
	/**
	 * Connector type names differ in case: most start lowercase, but COMPOSITE_SERVICE_CONNECTOR,
	 * LOOPING_SERVICE_CONNECTOR and API_PROXY_CONNECTOR start with a capital. Each must be matched
	 * exactly.
	 */
	public static final String SOAP_SERVICE_CONNECTOR="soapserviceConnector";
	public static final String JSON_SERVICE_CONNECTOR="jsonConnector";
	public static final String STUB_SERVICE_CONNECTOR="stubConnector";
	public static final String COMPOSITE_SERVICE_CONNECTOR="CompositeConnector";
	public static final String LOOPING_SERVICE_CONNECTOR="LoopingConnector";
	public static final String JAVA_SERVICE_CONNECTOR="javaConnector";
	public static final String JS_SERVICE_CONNECTOR="javaScriptConnector";
	public static final String API_PROXY_CONNECTOR = "APIProxyConnector";
	public static final String SCRAPPER_SERVICE_CONNECTOR="scraperConnector";
	public static final String SAP_SERVICE_CONNECTOR = "sapConnector";
	public static final String RULES_SERVICE_CONNECTOR = "rulesConnector";
	public static final String WORKFLOW_CONNECTOR="workflowConnector";
	/**
	 * JAR_NAME and DEFAULT_ENDPOINT_NAME hold the same values as the like-named
	 * IntegrationConstants fields.
	 */
	public static final String JAR_NAME = "jarName";
	public static final String DEFAULT_ENDPOINT_NAME = "default";
	public static final String DATA_ADAPTER_SERVICE_CONNECTOR="dataAdapterConnector";
	public static final String STORAGE_CONNECTOR = "storageConnector";
	
	//Constants for Tooling DB Service Connector and Generate Entity Model URL
	public static final String OP_CODE="opcode";
	public static final String DATA_ADAPTER_TYPE="adaptertype";
	public static final String ENTITY_META_DATA="entitymetadata";
	public static final String FULL_ENTITY_META_DATA="fullEntitymetadata";
	public static final String METADATA_FORMATTER_OBJECT="metadataformatterobject";
	public static final String SCHEMA_NAME="schemaName";
	public static final String TABLE_NAME="tableName";
	public static final String FIELD_META_DATA="fieldmetadata";
	
	//Service Definition Import & Export Constants	
	//Constants for RDBMS DB Types
	public static final String JDBC_DRIVER="jdbc_driver";
	public static final String JDBC_ADDRESS="jdbc_address";		
	/**
	 * These two database keys are plain "user" and "password". RDBMS_PASSWORD below is "Password"
	 * with a capital P, so they are distinct keys.
	 */
	public static final String DB_USER="user";
	public static final String DB_PASSWORD="password";
	
	//Constants for RDBMS 
	public static final String RDBMS_USER_ID="rdbmsUserId";
	public static final String RDBMS_PASSWORD="Password";
	
	//Constants for AWS API Gateway
	public static final String AWSAPI_GATEWAY_ACCESS_KEY_ID = "AWSAPIGatewayAccessKeyId";
	public static final String AWSAPI_GATEWAY_SECRET_KEY="AWSAPIGatewaySecretKey";
	
	//Add Operation in Mongo
	public static final String OBJECT_NAME="objectname";
	public static final String IDENTITY_SCOPE="identity";
	
	//Constants specific to AWS S3
	public static final String ODATA_FILTER="$filter";
	public static final String DESCRIPTION="description";
	
	//Constants specific to execute operation of RDBMS
	public static final String RDBMS_CONNECTION_URL="rdbmsConnectionUrl";
	
	//Volt MX Foundry Security Types
	public static final String SECURITY_PUBLIC = "public";
	/**
	 * The name and the value differ: SECURITY_ANONYMOUS holds "authorized_app", and
	 * SECURITY_AUTHENTICATED_APP_USER extends it to "authorized_app_user". A prefix test for the
	 * first therefore also matches the second.
	 */
	public static final String SECURITY_ANONYMOUS = "authorized_app";
	public static final String SECURITY_AUTHENTICATED_APP_USER = "authorized_app_user";
	public static final String SECURITY_PRIVATE = "private";
	
	//HTTP Methods supported in Integration Service.
	public static final String HTTP_GET = "GET";
	/**
	 * Method names are uppercase, so lowercase input such as "get" does not equal HTTP_GET unless
	 * case is ignored.
	 */
	public static final String HTTP_POST = "POST";
	public static final String HTTP_UPDATE = "UPDATE";
	public static final String HTTP_DELETE = "DELETE";
	public static final String HTTP_PATCH = "PATCH";
	public static final String HTTP_OPTIONS = "OPTIONS";
	
	/**
	 * These three keys hold the same values as the like-named IntegrationConstants fields.
	 */
	public static final String FRONTEND_URL = "frontend_url";
	public static final String FRONTEND_SUPPORTED_METHOD = "frontend_supported_method";
	public static final String JSON_PATH = "jsonpath";
	public static final String STUB_RESPONSE = "stub.response";
	
	//Constant for SAAS projects
	public static final String SAMPLEDATA_SAAS = "sampleData";
	
	// Constants for Event config operation map
	public static final String REQUEST_EVENT_TOPICS = "request.event.topics";
	/**
	 * The three event topic keys share the ".event.topics" suffix and differ only in their
	 * request, response or bind prefix.
	 */
	public static final String RESPONSE_EVENT_TOPICS = "response.event.topics";
	public static final String BIND_EVENT_TOPICS = "bind.event.topics";
	
	// Constants for custom query and is custom query checkbox
	public static final String CUSTOM_QUERY = "customQuery";
	public static final String IS_CUSTOM_QUERY = "isCustomQuery";
}
