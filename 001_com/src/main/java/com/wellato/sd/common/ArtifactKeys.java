/*
 * Defines the artifact key strings used to name stored artifacts, plus helpers that build
 * composite keys and classify a key by its value or prefix. Composite keys join parts with "/",
 * for example "messaging/android", "bin/IOS_PHONE", "asset/<type>", "scope/<id>/datasource" and
 * "objects/<id>/index". The is... checks recognise these shapes either by a case-insensitive match
 * on a whole value or by a case-sensitive prefix. The service lists are delegated to ProjectType,
 * whose names use the same strings as the service keys here.
 */
package com.wellato.sd.common;

import com.wellato.sd.ProjectType;
import com.wellato.sd.util.ClientPlatform;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum ArtifactKeys {

	IDENTITY_SERVICE_KEY("idprovider"),
	SETTINGS_KEY("settings"),
	APP_KEY("microapp"),
	INTEGRATION_SERVICE_KEY("integration"),
	INTEGRATION_IDE_SERVICE_KEY("integration/ide"),
	ORCHESTRATION_IDE_SERVICE_KEY("orchestration/ide"),
	SERVICE_DEF_XML("servicedefxml"),
	JAR("jar"),
	ENDPOINT("endpoint"),
	OPERATION("operation"),
	ORCHESTRATION_SERVICE_KEY("orchestration"),
	OBJECT_SERVICE_KEY("objectSvc"),
	WORKFLOW_SERVICE_KEY("workflow"),
	MODEL_LAYOUT("modelLayout"),
	OBJECT_KEY("objects"),
	COMMON_MAPPING("commonmapping"),
	IDENTITY_KEY("identity"),
	INDEX("index"),
	SERVICE_CONFIG("serviceConfig"),
	SYNC_SERVICE_KEY("sync"),
	SYNC_SCOPE_KEY("syncscope"),
	SYNC_DATASOURCE_KEY("syncdatasource"),
	SYNC_META_KEY("syncMeta"),
	MESSAGING_KEY("messaging"),
	/**
	 * Built from MESSAGING_KEY's value, which toString supplies because that constant is already
	 * constructed, giving "messaging/ipadcertdev"; isMessagingArtifactKey relies on this prefix.
	 */
	MESSAGING_IPAD_DEV_KEY(MESSAGING_KEY + "/ipadcertdev"),
	MESSAGING_IPAD_PROD_KEY(MESSAGING_KEY + "/ipadcertprod"),
	MESSAGING_IPHONE_DEV_KEY(MESSAGING_KEY + "/iphonecertdev"),
	MESSAGING_IPHONE_PROD_KEY(MESSAGING_KEY + "/iphonecertprod"),
	MESSAGING_BB_KEY(MESSAGING_KEY + "/bb"),
	MESSAGING_ANDROID_KEY(MESSAGING_KEY + "/android"),
	MESSAGING_WINDOWS_KEY(MESSAGING_KEY + "/windows"),
	MESSAGING_JPUSH_KEY(MESSAGING_KEY + "/jpush"),
	MESSAGING_WEB_KEY(MESSAGING_KEY + "/web"),
	APP_INFO_ICON("icon"),
	APP_INFO_TYPE("type"),
	APP_INFO_STATUS("status"),
	APP_CREATED_AT("createdat"),
	APP_CREATED_BY("createdby"),
	APP_UPDATED_AT("updatedat"),
	APP_UPDATED_BY("updatedby"),
	SERVICE_JAR("servicejar"),
	SYNC_JAR("syncjar"),
	JS_FILE("jsfile"),
	DEPENDENT_JAR("dependentJar"),
	WSDL_FILE("wsdlFile"),
	RAML_FILE("ramlFile"),
	PROPERTIES_FILE("propertiesFile"),
	DSL_FILE("dslFile"),
	ZIP_FILE("zipFile"),
	CUSTOM_DATA_ADAPTER("customdataadapter"),
	OBJECTS("objects"),
	/**
	 * Platform names come from ClientPlatform constant names without validation, so this key is
	 * "bin/IOS_PHONE" in upper case; buildClientPlatformFromArtifactKey recovers "IOS_PHONE" from
	 * it.
	 */
	CLIENT_BIN_IOS_PHONE(buildClientBinaryArtifactKey(ClientPlatform.IOS_PHONE.name(), false)),
	CLIENT_BIN_IOS_TABLET(buildClientBinaryArtifactKey(ClientPlatform.IOS_TABLET.name(), false)),
	CLIENT_BIN_WINDOWS_PHONE(buildClientBinaryArtifactKey(ClientPlatform.WINDOWS_PHONE.name(), false)),
	CLIENT_BIN_WINDOWS_TABLET(buildClientBinaryArtifactKey(ClientPlatform.WINDOWS_TABLET.name(), false)),
	CLIENT_BIN_ANDROID_PHONE(buildClientBinaryArtifactKey(ClientPlatform.ANDROID_PHONE.name(), false)),
	CLIENT_BIN_ANDROID_TABLET(buildClientBinaryArtifactKey(ClientPlatform.ANDROID_TABLET.name(), false)),
	CLIENT_BIN_WEB_PHONE(buildClientBinaryArtifactKey(ClientPlatform.WEB_PHONE.name(), false)),
	CLIENT_BIN_WEB_TABLET(buildClientBinaryArtifactKey(ClientPlatform.WEB_TABLET.name(), false)),
	FLYWAY_SCRIPT("flyway"),
	NODEJS_PACKAGE("nodejsPackage"),
	NODEJS_API("nodejsApi"),
	NODEJS_APIREF("nodejsApiRef"),
	/**
	 * Shares the value "icon" with APP_INFO_ICON, so fromString("icon") returns APP_INFO_ICON, the
	 * earlier constant; OBJECTS and OBJECT_KEY share "objects" in the same way.
	 */
	DEV_PORTAL_ICON("icon"),
	DEV_PORTAL_PAGE("page"),
	DEV_PORTAL_PAGE_ORDER("pageOrder"),
	IDENTITY_CONFIG("identity_config"),
	IDENTITY_SAML("identity_saml"),
	IDENTITY_IMAGE("identity_image"),
	DEV_PORTAL_APP("app"),
	DEV_PORTAL_APPS("apps"),
	DEV_PORTAL_APP_SERVICES("appServices"),
	EXTEND_REF("extendref"),
	LOCK_CONFIG("lockConfig");

	public static final String ASSET = "asset";

	public static final String SEPARATOR = "/";
	
	/**
	 * Prefix "scope/" for per-scope sync keys; isSyncScopeDatasourceArtifactKey tests only this
	 * prefix.
	 */
	public static final String SCOPE = "scope" + SEPARATOR;

	private String val;

	ArtifactKeys(String value) {
		this.val = value;
	}

	/**
	 * Case-insensitive lookup by value in declaration order; null or unknown input returns null.
	 */
	public static ArtifactKeys fromString(String type) {
		if (type != null) {
			for (ArtifactKeys t : ArtifactKeys.values()) {
				if (type.equalsIgnoreCase(t.val)) {
					return t;
				}
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return this.val;
	}

	public boolean equalsVal(String otherVal) {
		return this.val.equalsIgnoreCase(otherVal);
	}

	public static String buildClientBinaryArtifactKey(String platform, boolean validatePlatform) throws IllegalArgumentException {
		if (platform == null) {
			return null;
		}

		// The platform is uppercased only for the lookup; the returned key keeps the caller's
		// case, e.g. "android_phone" gives "bin/android_phone".
		if (validatePlatform && (ClientPlatform.valueOf(platform.toUpperCase()) == null)) {
			return null;
		}

		return "bin" + SEPARATOR + platform;
	}

	public static String buildClientPlatformFromArtifactKey(String artifactKey) {
		if (artifactKey == null) {
			return null;
		}

		// Only a key with exactly two parts whose first part is exactly "bin" yields a platform:
		// "bin/WEB_PHONE" gives "WEB_PHONE", while "bin/a/b", "BIN/x" and "bin/" (split drops the
		// trailing empty part, leaving one token) give null.
		String[] tokens = artifactKey.split(SEPARATOR);
		if ((tokens.length == 2) && tokens[0].equals("bin")) {
			return tokens[1];
		}

		return null;
	}

	public static String buildClientArtifactKey(String artifactType, String platform, boolean validatePlatform) throws IllegalArgumentException {
		if (platform == null) {
			return null;
		}

		if (validatePlatform) {
			/*
			 * Called only for validation: ClientPlatform#valueOf throws an
			 * IllegalArgumentException for an unknown platform.
			 */
			ClientPlatform.valueOf(platform.toUpperCase());
		}

		// The artifact type is not checked, so any prefix is accepted, e.g. ("bin", "ios_phone")
		// gives "bin/ios_phone".
		return artifactType + SEPARATOR + platform;
	}

	public static String buildAssetArtifactKey(String assetType) throws IllegalArgumentException {
		if (StringUtils.isBlank(assetType)) {
			throw new IllegalArgumentException("Invalid asset type.");
		}

		return ASSET + SEPARATOR + assetType;
	}

	public static String buildSyncScopeDatasourceArtifactKey(Integer scopeArtifactId) {
		// The Integer is appended by string concatenation, so 7 gives "scope/7/datasource" and
		// null gives "scope/null/datasource".
		return SCOPE + scopeArtifactId + SEPARATOR + "datasource";
	}

	public static boolean isAssetArtifactKey(String artifactKey) {
		String prefix = getAssetArtifactKeyPrefix();
		// Case-sensitive prefix test on "asset/"; a null key throws NullPointerException, unlike
		// the equalsVal checks, which return false.
		return artifactKey.startsWith(prefix);
	}

	/**
	 * returns the prefix used for asset artifact key
	 * 
	 * @return
	 */
	public static String getAssetArtifactKeyPrefix() {
		return ASSET + SEPARATOR;
	}

	/**
	 * retrieve a list of all middleware service keys.
	 * 
	 * @return
	 */
	public static List<String> getAllMiddlewareServices() {
		return ProjectType.getAllMiddlewareServices();
	}

	public static List<String> getAllServices() {
		return ProjectType.getAllServices();
	}

	public static List<String> getAllIntegrationServices() {
		return ProjectType.getAllIntegrationServices();
	}

	public static List<String> getAllOrchestrationServices() {
		return ProjectType.getAllOrchestrationServices();
	}

	public static boolean isJarArtifactKey(String artifactKey) {
		// Case-insensitive match against the four jar kinds; "syncjar" is also reported by
		// isSyncArtifactKey.
		return JAR.equalsVal(artifactKey) || SERVICE_JAR.equalsVal(artifactKey) || DEPENDENT_JAR.equalsVal(artifactKey)
				|| SYNC_JAR.equalsVal(artifactKey);
	}

	public static boolean isJSArtifactKey(String artifactKey) {
		return JS_FILE.equalsVal(artifactKey);
	}
	
	public static boolean isJarOrJSArtifactKey(String artifactKey) {
		return isJarArtifactKey(artifactKey) || isJSArtifactKey(artifactKey);
	}

	public static boolean isMiddlewareServiceArtifactKey(String artifactKey) {
		// List.contains is case-sensitive, so "Integration" is not a middleware key even though
		// equalsVal would accept it.
		return getAllMiddlewareServices().contains(artifactKey);
	}

	public static boolean isServiceArtifactKey(String artifactKey) {
		return ProjectType.getAllServices().contains(artifactKey);
	}

	/**
	 * The prefix check is case-sensitive. A key qualifies when it starts with "bin/" and does not
	 * end with "web_phone" in any case.
	 */
	public static boolean isNativeBinaryArtifactKey(String artifactKey) {
		String prefix = "bin/";
		return artifactKey.startsWith(prefix) && !StringUtils.endsWithIgnoreCase(artifactKey, ClientPlatform.WEB_PHONE.name());
	}

	public static boolean isWebPhoneArtifactKey(String artifactKey) {
		// Compares against "bin/WEB_PHONE" ignoring case, so "bin/web_phone" matches and null
		// returns false.
		return CLIENT_BIN_WEB_PHONE.toString().equalsIgnoreCase(artifactKey);
	}

	public static boolean isMessagingArtifactKey(String artifactKey) {
		// The trailing separator means the bare "messaging" key is not matched, only platform
		// sub-keys such as "messaging/android".
		String prefix = MESSAGING_KEY.toString() + SEPARATOR;
		return artifactKey.startsWith(prefix);
	}

	public static boolean isSyncArtifactKey(String artifactKey) {
		// The equalsVal checks run first and return false for null, after which the prefix check
		// throws NullPointerException for a null key.
		return SYNC_SCOPE_KEY.equalsVal(artifactKey) || SYNC_DATASOURCE_KEY.equalsVal(artifactKey)
				|| SYNC_META_KEY.equalsVal(artifactKey) || SYNC_JAR.equalsVal(artifactKey)
				|| isSyncScopeDatasourceArtifactKey(artifactKey);
	}

	public static boolean isSyncScopeDatasourceArtifactKey(String artifactKey) {
		// Matches any key starting with "scope/", not only those ending in "/datasource".
		return artifactKey.startsWith(SCOPE);
	}

	public static String buildObjectCommonMappingArtifactKey(String objectArtifactId) {
		StringBuilder stringBuilder = new StringBuilder();
		// E.g. id "12" gives "objects/12/commonmapping"; every key built by these object helpers
		// starts with "objects/" and so passes isObjectArtifactKey.
		stringBuilder.append(OBJECT_KEY.toString()).append(SEPARATOR).append(objectArtifactId).append(SEPARATOR)
				.append(COMMON_MAPPING.toString());
		return stringBuilder.toString();
	}

	public static String buildObjectVerbMappingArtifactKey(String objectArtifactId, String verb) {
		StringBuilder stringBuilder = new StringBuilder();
		// E.g. ("12", "get") gives "objects/12/operation/get".
		stringBuilder.append(OBJECT_KEY.toString()).append(SEPARATOR).append(objectArtifactId).append(SEPARATOR)
				.append(OPERATION.toString()).append(SEPARATOR).append(verb);
		return stringBuilder.toString();
	}

	public static String buildObjectIndexArtifactKey(String objectArtifactId) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(OBJECT_KEY.toString()).append(SEPARATOR).append(objectArtifactId).append(SEPARATOR)
				.append(INDEX.toString());
		return stringBuilder.toString();
	}

	public static String buildServiceDrivenOperationArtifactKey(String referencingServiceId,
			String referencingOperationId) {
		StringBuilder stringBuilder = new StringBuilder();
		// E.g. ("svc1", "op2") gives "operation/svc1/op2", which
		// isServiceDrivenOperationArtifactKey accepts and isOperationArtifactKey rejects.
		stringBuilder.append(OPERATION.toString()).append(SEPARATOR).append(referencingServiceId).append(SEPARATOR)
				.append(referencingOperationId);
		return stringBuilder.toString();
	}

	public static boolean isObjectArtifactKey(String artifactKey) {
		String prefix = OBJECT_KEY.toString() + SEPARATOR;
		return artifactKey.startsWith(prefix);
	}

	public static boolean isEndpointArtifactKey(String artifactKey) {
		return ENDPOINT.equalsVal(artifactKey);
	}

	public static boolean isOperationArtifactKey(String artifactKey) {
		// Whole-value match only: "operation" in any case, not keys with sub-parts.
		return OPERATION.equalsVal(artifactKey);
	}

	public static boolean isServiceDrivenOperationArtifactKey(String artifactKey) {
		String prefix = OPERATION.toString() + SEPARATOR;
		return artifactKey.startsWith(prefix);
	}

}
