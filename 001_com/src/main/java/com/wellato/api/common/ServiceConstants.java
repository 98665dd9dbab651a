/*
 * Central set of header names, service-type names, URL paths, permission codes, regex fragments,
 * encryption tags and configuration keys, all held as compile-time constants. Every member is a
 * String except ENCODING, which is a Charset. The class is final with a private constructor, so it
 * holds no state and cannot be instantiated.
 */
package com.wellato.api.common;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ServiceConstants {
	/**
	 * HTTP header names match case-insensitively, so incoming headers may differ in case from
	 * these texts.
	 */
	public static final String APP_KEY_HEADER = "X-Voltmx-App-Key";
	public static final String APP_SECRET_HEADER = "X-Voltmx-App-Secret";
	public static final String APP_VERSION_HEADER = "X-Voltmx-App-Version";
	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String X_HTTP_METHOD_OVERRIDE_HEADER = "X-HTTP-Method-Override";
	public static final String X_KONY_AUTHORIZATION_HEADER = "X-Voltmx-Authorization";
	public static final String X_KONY_SERVICE_TO_IDENTITY_AUTH_HEADER = "X-Voltmx-Service-To-Identity-Auth";
	public static final String X_SKIP_AUTHORIZATION = "X-Skip-Authorization";
	public static final String SERVICE_TO_IDENTITY_SECRET = "SERVICE_TO_IDENTITY_SECRET";
	public static final String X_KONY_MF_CODE = "X-Voltmx-MFCode";

	public static final String AUTH = "auth";
	public static final String WORKSPACE = "workspace";
	public static final String INTEGRATION = "integration";
	public static final String KMS = "kms";
	public static final String SYNC = "sync";
	public static final String ACCOUNTS = "accounts";

	public static final String TOKEN_KEY = "Token";

	/**
	 * INTEGRATION_LOGOUT is built by concatenation when the class loads, giving /IST/logout, so
	 * changing IST_ENDPOINT changes both constants.
	 */
	public static final String LOGOUT = "/logout";
	public static final String IST_ENDPOINT = "/IST";
	public static final String INTEGRATION_LOGOUT = IST_ENDPOINT + "/logout";
	public static final String IST_SESSION_LOGOUT_KEY = "_internal_logout";

	/**
	 * These capitalised service-type names differ from the SVCDOC_ texts below, for example
	 * Integration here against integsvc there, so the two sets cannot be compared by text.
	 */
	public static final String SVC_TYPE_INTG = "Integration";
	public static final String SVC_TYPE_LOGIC = "Logic";
	public static final String SVC_TYPE_MSG = "Messaging";
	public static final String SVC_TYPE_ORCHESTRATION = "Orchestration";
	public static final String SVC_TYPE_IDENTITY = "Identity";
	public static final String SVC_TYPE_SYNC = "Sync";
	public static final String SVC_TYPE_REPORTING = "Reporting";
	public static final String SVC_TYPE_PUBLISH = "Publish";
	public static final String SVC_TYPE_WEBAPP = "Webapp";
	public static final String SVC_TYPE_OBJECT_SERVICE = "ObjectService";

	// Service type names as used in the ServiceDoc
	public static final String SVCDOC_SVC_TYPE_AUTH = "login";
	public static final String SVCDOC_SVC_TYPE_INTG = "integsvc";
	public static final String SVCDOC_SVC_TYPE_LOGIC = "logicsvc";
	public static final String SVCDOC_SVC_TYPE_MSG = "messagingsvc";
	/**
	 * The text sync is shared with SYNC and ENV_FEATURE_ACCESS_SYNC, so a bare sync string does
	 * not tell which constant it came from.
	 */
	public static final String SVCDOC_SVC_TYPE_SYNC = "sync";
	public static final String SVCDOC_SVC_TYPE_REPORTING = "reportingsvc";
    public static final String SVCDOC_SVC_TYPE_OBJECT_SERVICE= "objectsvc";

	public static final String USER_ID = "userid";
	public static final String PASSWORD = "password";

	/**
	 * DEFAULT_SCOPE and DEFAULT_RESOURCE_NAMESPACE share the text g but are separate constants, so
	 * changing one leaves the other unchanged.
	 */
	public static final String DEFAULT_SCOPE = "g";

	public static final String X_Kony_RequestId = "X-Voltmx-RequestId";
	
	/**
	 * This constant has the same text as ACCOUNTS above.
	 */
	public static final String ACCOUNTS_TENANTID = "accounts";

	public static final String CONSUMER_KEY = "CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "CONSUMER_SECRET";
	public static final String CLOUD_PROPERTIES_PATH_PARAM = "cloudPropertiesPath";


	public static final String DEFAULT_RESOURCE_NAMESPACE = "g";
	public static final String DEFAULT_PERMISSION_C = "c";
	public static final String DEFAULT_PERMISSION_R = "r";
	public static final String DEFAULT_PERMISSION_U = "u";
	public static final String DEFAULT_PERMISSION_D = "d";

	public static final String WILDCARD_STAR = "*";
	public static final String WILDCARD_DOT_STAR = ".*";
	public static final String REGEX_CARET = "^";
	/**
	 * REGEX_ESCAPE_DOT holds a backslash followed by a dot, which as a regex matches a literal
	 * dot, while REGEX_DOT is a bare dot that matches any character.
	 */
	public static final String REGEX_ESCAPE_DOT = "\\.";
	public static final String REGEX_DOLLAR = "$";
	public static final String REGEX_EXCLAMATION = "!";
	public static final String REGEX_F_SLASH = "/";
	public static final String REGEX_DOT = ".";
	public static final String REGEX_COLON = ":";

	/**
	 * Accepts one or more letters, digits or asterisks, then any number of groups, each made of
	 * one separator from _ . - / and one or more such characters. For example, a.b/c* matches,
	 * while a..b, an empty string, or a leading or trailing separator do not. The lazy quantifiers
	 * change only the backtracking order, not which strings match.
	 */
	public static final String REGEX_RESOURCENS_VALIDATOR = "^[0-9a-zA-Z\\*]+([_\\.\\-/][0-9a-zA-Z\\*]+?)*?$";

	// Hashing
	public static final String HASHING_ALG = "hash_alg";
	public static final String KEY = "key";
	public static final String ALG = "alg";
	public static final String MASTER_KEY_ID = "master_key_id";
	public static final String KEY_SIZE = "key_size";
	/**
	 * The four tags are distinct colon-wrapped markers, and none of them is contained in another,
	 * so a substring search finds exactly one of them.
	 */
	public static final String BASIC_TENANT_ENC_TAG = ":tenc:";
	public static final String BASIC_MASTER_ENC_TAG = ":menc:";
	public static final String AWS_ENC_TAG = ":awskms:";
	public static final String AZURE_ENC_TAG = ":azurekv:";
	/**
	 * SHA-1 is a standard MessageDigest algorithm name that every Java platform must support.
	 */
	public static final String HASHING_ALG_VAL = "SHA-1";
	public static final String ROTATE = "rotate";
	public static final String AES_ALG = "aes";
	public static final String DES_ALG = "des";

	/**
	 * Taken from StandardCharsets, so converting bytes with it needs no lookup by name and cannot
	 * raise UnsupportedEncodingException.
	 */
	public static final Charset ENCODING = StandardCharsets.UTF_8;

	// Keys
	public static final String KEY_ID = "key_id";

	public static final String ALLOW_SSO = "allow_sso";
	public static final String OAUTH2_SUCCESS_URL_CONFIG = "oauth2_success_url_config";
	public static final String IDENTITY_META = "identity_meta";
	public static final String SUCCESS_URL_ALLOW_ANY = "allow_any";
	public static final String SUCCESS_URL_ALLOW_CUSTOM = "allow_custom";

	public static final String X_KONY_INTEGRITY = "X-Voltmx-Integrity";
	public static final String X_KONY_PASSTHROUGH = "X-Voltmx-Passthrough";
	public static final String X_KONY_API_VERSION = "X-Voltmx-API-Version";
	public static final String AUTO_EXTEND = "auto_extend";
	public static final String SESSION_IDLE_TIMEOUT_MINS = "session_idle_timeout_mins";
	public static final String SESSION_MAX_DURATION_MINS = "session_max_duration_mins";
	public static final String IS_INTEGRITY_ENABLED = "is_integrity_enabled";
	public static final String INTEGRITY_KEY_TYPE = "integrity_key_type";
	public static final String INTEGRITY_KEY = "integrity_key";
	public static final String CUSTOM_INTEGRITY_KEY_TYPE = "custom";
	public static final String DEFAULT_INTEGRITY_KEY_TYPE = "default";
	public static final String IS_INTEGRITY_ENCRYPTED = "is_integrity_encrypted";
	public static final String INTEGRITY_CHECK_REQUIRED= "integrity_check_required";
	public static final String IS_RESPONSE_SECURITY_HEADERS_ENABLED = "is_response_security_headers_enabled";
	public static final String SHOW_SECURITY_ATTRIBUTES = "show_security_attributes";
	public static final String SERVICE_AUTH_HEADER = "service-auth-header";
	
	/**
	 * VERSION and VERSIONS differ by one letter, and DEFAULT_VERSION is default_version, whereas
	 * CommonsConstants.APP_DEFAULT_VERSION is app_default_version.
	 */
	public static final String VERSION = "version";
	public static final String VERSIONS = "versions";
	public static final String DEFAULT_VERSION = "default_version";
	/**
	 * NAME and TYPE are the plain words name and type, and name is also the text of
	 * CommonsConstants.TSG_NAME.
	 */
	public static final String PROVIDER_METADATA_NAME = "name";
	public static final String PROVIDER_METADATA_DISPLAY_NAME = "display_name";
	public static final String PROVIDER_METADATA_PROVIDER_GUID = "provider_guid";
	public static final String PROVIDER_METADATA_LOGIN_TYPE = "login_type";
	public static final String PROVIDER_METADATA_TYPE = "type";
	public static final String PROVIDER_METADATA_SUB_TYPE = "sub_type";
	public static final String PROVIDER_METADATA_DEEPLINK_REQUIRED = "is_deeplink_required";
	public static final String PROVIDER_METADATA_OPTIONAL_PARAMS = "optional_params";
	public static final String PROVIDER_METADATA_MANDATORY_PARAMS = "mandatory_params";
	public static final String PROVIDERS_METADATA = "providers_metadata";
	public static final String PROVIDERS_METADATA_CHILDREN = "children";
	public static final String AWS_KMS_ALIAS = "AWS_KMS_ALIAS";
	public static final String AZURE_KEY_VAULT_ALIAS = "AZURE_KEY_VAULT_ALIAS";
	
	public static final String IS_MFA_ENABLED = "is_mfa_enabled";
	public static final String MFA_METADATA = "mfa_meta";
	
	public static final String SESSION_ID = "session_id";
	
	// Environement Feature Access constants
	public static final String ENV_FEATURE_ACCESS_SERVER = "server";
	public static final String ENV_FEATURE_ACCESS_EMM = "emm";
	public static final String ENV_FEATURE_ACCESS_LOGIC = "logic";
	public static final String ENV_FEATURE_ACCESS_SYNC = "sync";
	public static final String ENV_FEATURE_ACCESS_KPNS = "kpns";
	public static final String ENV_FEATURE_ACCESS_BUILD_CLIENT_APP = "build_client_app";
	public static final String ENV_FEATURE_ACCESS_LOGGING = "logging";
	
	public static final String AUTH_REFRESH_TOKEN = "auth_refresh_token";
	public static final String BACKEND_REFRESH_TOKEN = "backend_refresh_token";
	public static final String GRANT_TYPE = "grant_type";
	/**
	 * This has the same text, refresh_token, as CommonsConstants.REFRESH_TOKEN.
	 */
	public static final String REFRESH_TOKEN = "refresh_token";
	public static final String ENABLE_REFRESH_LOGIN = "enable_refresh_login";
	public static final String IS_ACTIVE_SESSION = "is_active_session";
	public static final String AUTH_REFRESH_TOKEN_SESSION_ID = "auth_refresh_token_session_id";
	
	public static final String APP_VERIFIER= "app_verifier";
	public static final String APP_CHALLENGE = "app_challenge";
	public static final String ENABLE_IDENTITY_PKCE = "enable_identity_pkce";
	
	public static final String OAUTH_SESSION_RESPONSE_TYPE = "oauth_session_response_type";
	/**
	 * The _QUERY and _COOKIE_HEADER constants hold only the texts query and header.
	 */
	public static final String OAUTH_SESSION_RESPONSE_TYPE_QUERY = "query";
	public static final String OAUTH_SESSION_RESPONSE_TYPE_COOKIE_HEADER = "header";
	public static final String OAUTH_SESSION_ID = "oauth_session_id";

	/**
	 * The private constructor blocks instances, since every member is a static constant.
	 */
	private ServiceConstants() {
	}

}
