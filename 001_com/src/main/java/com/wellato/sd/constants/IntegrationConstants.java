/*
 * String keys and fixed values for integration services: service and operation fields, parameter
 * attributes, endpoint settings, cloned and linked asset info, data adapter ids and names, preview
 * request fields and import part names. Each is a public static final String, and the class holds
 * no state. Several values repeat under different names, such as "name", "jarName", "jar", "js",
 * "zip", "id", "version" and "description", so code that compares a value cannot tell which
 * constant supplied it.
 */
package com.wellato.sd.constants;

public class IntegrationConstants {

    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String FORMAT = "format";
    public static final String CONFIG = "config";
    public static final String API_THROTTLING = "apiThrottling";
    public static final String ETAG = "etag";
    /**
     * Keys in this class mix snake_case such as "http_auth_mode" with camelCase such as
     * "apiThrottling". Each key must be spelled exactly as written, because String equality
     * matches case and every character.
     */
    public static final String HTTP_AUTH_MODE = "http_auth_mode";
    public static final String HTTP_NTLM_HOST = "http_ntlm_host";
    public static final String HTTP_NTLM_DOMAIN = "http_ntlm_domain";
    public static final String AUTH_SERVICETYPE = "authservicetype";
	/**
	 * This has the same value as ServiceDefinitionConstants.IDENTITY_PROVIDER.
	 */
	public static final String IDENTITY_PROVIDER_NAME = "identityProvider";
    public static final String USE_PROXY = "use_proxy";
    public static final String SELF_LINK = "self_link";
    public static final String FRONTEND_URL = "frontend_url";
    public static final String FRONTEND_SUPPORTED_METHOD = "frontend_supported_method";
    public static final String JSON_PATH = "jsonpath";
    public static final String OPERATIONS = "operations";
    /**
     * NAME, OPERATION_NAME and DATA_ADAPTER_NAME all resolve to "name".
     */
    public static final String OPERATION_NAME = "name";
    public static final String OPERATION_ID = "operationId";
    public static final String OPERATION_META = "meta";
    public static final String CACHABLE = "cachable";
    public static final String CACHE_DURATION = "cacheDuration";
    public static final String SMS_CODE = "smsCode";
    public static final String SMS_ENABLED = "smsEnabled";    
    /**
     * "operationconfig" is all lowercase, while OPERATION_ID is camelCase.
     */
    public static final String OPERATION_CONFIG = "operationconfig";
    public static final String JAR_ID = "jarId";
    public static final String PRE_PROCESSOR_NAME = "preprocessorname";
    public static final String POST_PROCESSOR_NAME = "postprocessorname";
    public static final String SECURITY = "security";
    public static final String ENDPOINT_URL = "endpointUrl";
    /**
     * Here the server auth keys are camelCase, e.g. "serverAuthMode". The like-named constants in
     * ServiceDefinitionConstants use dots, e.g. "server.auth.mode", so the two sets of keys never
     * equal each other.
     */
    public static final String SERVER_AUTH_MODE = "serverAuthMode";
    public static final String USER_ID = "userid";
    /**
     * The key is the short form "pwd", not "password".
     */
    public static final String PASSWORD = "pwd";
    public static final String SERVER_AUTH_HOST = "serverAuthHost";
    public static final String SERVER_AUTH_NTLM_DOMAIN = "serverAuthNtlmDomain";
    /**
     * The value is all lowercase "sockettimeout", unlike the camelCase keys around it.
     */
    public static final String SOCKET_TIME_OUT = "sockettimeout";
    public static final String RESPONSE_ENCODING = "responseEncoding";
    /**
     * ServiceDefinitionConstants.HTTP_METHOD is "http.method" and its SOAP_VERSION is
     * "soap-version", so these camelCase keys differ from them even though the names match.
     */
    public static final String HTTP_METHOD = "httpMethod";
    public static final String SOAP_ACTION = "soapAction";
    public static final String SOAP_VERSION = "soapVersion";
    public static final String DATA_OBJECT_NAME = "dataObjectName";
    public static final String LIBRARY_NAME = "libraryName";
    public static final String BUSINESS_OBJECT_NAME = "businessObjectName";
    public static final String VERSION = "version";
    public static final String MESSAGE = "message";
    public static final String DECODE_RESPONSE_BODY = "decodeResponseBody";
    public static final String OPERATION_PATH = "operationPath";
    public static final String CONTENT_LINK = "content_link";
    public static final String OPERATION_LIST = "operation_list";
    public static final String MAPPED_TO = "mapped_to";
    public static final String INPUTS = "inputs";
    public static final String OUTPUTS = "outputs";
    public static final String HEADERS = "headers";
    /**
     * TEST_HEADER_JSON_KEY holds this same value.
     */
    public static final String ID = "id";
    public static final String TEST_VALUE = "testValue";
    public static final String DEFAULT_VALUE = "defaultValue";
    public static final String SOURCE_VALUE = "sourceValue";
    public static final String SCOPE = "scope";
    public static final String DATA_TYPE = "dataType";
    public static final String ENCODE = "encode";
    public static final String PASS_NULL = "passNull";
    public static final String DESCRIPTION = "description";
    public static final String PATH = "path";
    /**
     * Both of these keys end in uppercase "ID", unlike "serviceId" and "jarId".
     */
    public static final String COLLECTION_ID = "collectionID";
    public static final String RECORD_ID = "recordID";
    public static final String FORMAT_TYPE = "formatType";
    public static final String FORMAT_VALUE = "formatValue";
    public static final String PARAM_ORDER = "paramOrder";
    public static final String PARENT_ORDER = "parentOrder";
    public static final String SERVICE_ID = "serviceId";
	public static final String CURRENT_NAME = "currentName";
	public static final String DEPENDENT_JAR="dependentJar";
	public static final String WSDL_FILENAME="wsdlFileName";
	public static final String WSDL_TYPE="wsdlType";
	public static final String CLONED_SERVICE_ID="clonedServiceId";
	public static final String RAML_FILENAME = "ramlFileName";
	public static final String API_DISCOVERY_TYPE= "apiDiscoveryType";
	public static final String UPDATED_AT = "updated_at";
	public static final String SERVICE_DEFN = "servicedefn";
	public static final String CONTENT = "content";
	public static final String WSDL_FILE = "wsdlfile";
	public static final String CLONE = "clone";
	public static final String RAML_FILE = "ramlfile";
	public static final String IS_EXTENDED = "isExtended";
	/**
	 * Asset type values are lowercase, and "nonshared" has no hyphen.
	 */
	public static final String ASSET_TYPE_NON_SHARED = "nonshared";
	public static final String ASSET_TYPE_SHARED = "shared";
	public static final String LINKED_ASSETS_INFO = "linkedAssetsInfo";
	/**
	 * The value is uppercase "FILE", unlike the lowercase values near it, so comparisons must keep
	 * the case.
	 */
	public static final String LINKED_FILE = "FILE";
	public static final String JAR_NAME = "jarName";
	public static final String LINKED_JAR_INFO="linkedJarInfo";
	/**
	 * These hold the same values as EXT_JAR and EXT_JS below. The extensions carry no leading dot,
	 * e.g. "jar" rather than ".jar".
	 */
	public static final String EXTENSION_JAR = "jar";
	public static final String EXTENSION_JS = "js";
	public static final String DEFAULT_ENDPOINT_NAME = "default";
	public static final String ODATA = "odata";
	public static final String IS_DELETABLE = "isDeletable";
	public static final String URL_PROVIDER = "urlprovider";
	public static final String DATA_PROVIDER = "dataprovider";
	/**
	 * The name and the value differ: the key string is "includecookies".
	 */
	public static final String ENTERPRISE_COOKIE ="includecookies";
	public static final String PASSTHROUGH_INPUTS = "passThroughForInputs";
	public static final String PASSTHROUGH_OUTPUTS = "passThroughForOutputs";
	public static final String PASSTHROUGH_HEADERS = "passThroughForHeaders";
	
	//Volt MX Foundry Static Type Values
	public static final String LOB = "lob";
	public static final String SVC_DRIVEN = "svcdriven";
	public static final String APP_MODEL = "appmodel";
	public static final String SAAS = "saas";
	public static final String DATA_ADAPTER_ID = "dataAdapterId";
	public static final String QUALIFIED_OBJECT_NAME = "qualifiedObjectName";
	public static final String BACKEND_OBJECT_NAME = "backendObjectName";
	
	//Constants for Preview
	public static final String TEST_SERVICE_URL = "testServiceURL";
	public static final String TEST_OPERATION_NAME = "testOperationName";
	public static final String TEST_QUERY_PARAMS = "testQueryParams";
	public static final String TEST_HEADERS = "testHeaders";
	public static final String TEST_PAY_LOAD = "testPayLoad";
	public static final String TEST_OBJECT_ID = "testObjectId";
	public static final String TEST_SERVICE_ID = "testServiceId";
	/**
	 * Leading and trailing slashes are part of the value, so text appended directly lands after a
	 * separator, e.g. "/api/v1/test/service/" + id.
	 */
	public static final String TEST_SERVICE_URL_PATH = "/api/v1/test/service/";
	public static final String TEST_SERVICE_FILE_PARAM_NAME = "serviceconfig";
	/**
	 * TEST_HEADER_JSON_KEY reuses "id", the same value as ID, and TEST_HEADER_JSON_VALUE is its
	 * paired "value" field name.
	 */
	public static final String TEST_HEADER_JSON_KEY = "id";
	public static final String TEST_HEADER_JSON_VALUE = "value";
	
	//Constants for Data Adapters
	
	//Extension constants for data adapters
	public static final String EXT_JAR = "jar";
	public static final String EXT_JS = "js";
	public static final String EXT_ZIP = "zip";
	
	
	//Data adapter properties, ids and names.
	public static final String DATA_ADAPTER_BASE_PACKAGE = "basePackage";
	public static final String DATA_ADAPTER_NAME = "name";
	public static final String DATA_ADAPTER_DISPLAY_NAME = "displayName";
	public static final String DATA_ADAPTER_JAR_NAME = "jarName";
	public static final String DATA_ADAPTER_DEPENDENT_JARS = "dependentJars";
	public static final String DATA_ADAPTER_DESCRIPTION = "description";
	/**
	 * The name says revision, but the value is "version", the same as VERSION.
	 */
	public static final String DATA_ADAPTER_REVISION = "version";
	/**
	 * Adapter ids are decimal strings from "1" to "16", so they compare as text. A numeric 10
	 * never equals "10", and a text sort puts "10" before "2".
	 */
	public static final String DATA_ADAPTER_ID_RDBMS ="1";
	public static final String DATA_ADAPTER_ID_MONGO ="2";
	public static final String DATA_ADAPTER_ID_RAML = "3";
	public static final String DATA_ADAPTER_ID_SWAGGER = "4";
	public static final String DATA_ADAPTER_ID_SALESFORCE = "5";
	public static final String DATA_ADAPTER_ID_IBM_MQ = "6";
	public static final String DATA_ADAPTER_ID_SAPJCO = "7";
	public static final String DATA_ADAPTER_ID_FSA = "8";
	public static final String DATA_ADAPTER_ID_EMAIL = "9";
	public static final String DATA_ADAPTER_ID_AWSS3 = "10";
	public static final String DATA_ADAPTER_ID_CLOUDIAN = "11";
	public static final String DATA_ADAPTER_ID_INBUILT_CLOUDFSA="12";
	public static final String DATA_ADAPTER_ID_FABRIC_ADMIN_API="13";
	public static final String DATA_ADAPTER_ID_OPEN_API_SWAGGER = "14";
	public static final String DATA_ADAPTER_ID_RED_HAT = "15";
	/**
	 * Id "16" pairs with the name constant DATA_ADAPTER_FENDENOR_MICROSERVICES, declared further
	 * down.
	 */
	public static final String DATA_ADAPTER_ID_FENDENOR_MICROSERVICES = "16";
	/**
	 * Adapter name values vary in case and spacing, so matches must use them exactly. For example,
	 * DATA_ADAPTER_RDBMS is one lowercase word, while DATA_ADAPTER_FABRIC_ADMIN_API is two
	 * capitalised words with a space.
	 */
	public static final String DATA_ADAPTER_SAPJCO = "sapjco";
	public static final String DATA_ADAPTER_RDBMS = "rdbms";
	//Keyword for mongo db is mongodb and not mongo.
	public static final String DATA_ADAPTER_MONGO = "mongodb";
	public static final String DATA_ADAPTER_RAML = "raml";
	public static final String DATA_ADAPTER_SWAGGER = "swagger";
	public static final String DATA_ADAPTER_SALESFORCE = "salesforce";
	public static final String DATA_ADAPTER_EMAIL = "email";
	public static final String DATA_ADAPTER_AWSS3 = "awss3";
	public static final String DATA_ADAPTER_CLOUDIAN = "cloudian";
	public static final String DATA_ADAPTER_INBUILT_CLOUDFSA="cloudfsa";
	public static final String DATA_ADAPTER_FABRIC_ADMIN_API="Foundry Admin";
	/**
	 * The value ends with a space that is part of the string, so an exact comparison needs that
	 * trailing space too.
	 */
	public static final String DATA_ADAPTER_OPEN_API_SWAGGER="open api 3.0 swagger ";
	public static final String DATA_ADAPTER_RED_HAT = "Red Hat PAM";
	
	//Constants for data adapters
	public static final String DATA_ADAPTER_SERVICE_DEF_PROPS="serviceDefProps";
	public static final String DATA_ADAPTER_ODATA_PARAMS="supportedOdataCriteriaParams";
	public static final String DATA_ADAPTER_BATCHING_TYPE="preferredBatchingType";
	/**
	 * This is the name counterpart of DATA_ADAPTER_ID_FENDENOR_MICROSERVICES, and it contains
	 * spaces and capitals.
	 */
	public static final String DATA_ADAPTER_FENDENOR_MICROSERVICES = "Volt MX Microservices";
	
	public static final String DATA_ADAPTER_SUPPORTED_FEATURE_TYPES = "supportedFeatureTypes";
	
	//For Integration Service importing.
	public static final String MULTIPART_ZIP = "zip";
	/**
	 * MULTIPART_ZIP shares "zip" with EXT_ZIP, so a part-name check and an extension check read
	 * the same string.
	 */
	public static final String MULTIPART_ICON = "icon";
	public static final String MULTIPART_ZIP_META = "zipMeta";
	
	public static final String ARE_RULES_CONFIGURED = "areRulesConfigured";
}
