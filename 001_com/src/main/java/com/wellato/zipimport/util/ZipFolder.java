/*
 * Holds the folder and file names that mark the layout of exported archives, together with helpers
 * for their slash-separated entry paths. isAppName tells an app folder apart from the reserved
 * folders. The import classes use joinPath, makePath and getLastFolderName to build and inspect
 * entry names.
 */
package com.wellato.zipimport.util;

import org.apache.commons.lang3.StringUtils;

public final class ZipFolder {
	public static final String APPS_FOLDER_NAME = "Apps";
	public static final String SERVICES_FOLDER_NAME = "Services";
	public static final String EXTENDED_FOLDER_NAME = "_Extended";
	public static final String SEPARATOR = "/";
	public static final String META_JSON = "Meta.json";
	public static final String MODULAR_APP_META = "childAppMeta.json";
	public static final String SERVICE_DEF = "servicedef.xml";
	public static final String IDENTITY = "_Identity";
	public static final String INTEGRATION = "_Integration";
	public static final String ORCHESTRATION = "_Orchestration";
	public static final String OBJECT_SERVICES = "_ObjectServices";
	public static final String WORKFLOW_SERVICES = "_WorkflowServices";
	public static final String SYNC = "_Sync";
	public static final String MESSAGING = "_Messaging";
	public static final String IDE_SERVICES = "_IDEServices";
	public static final String JARS = "_JARs";
	public static final String LOGIC_PACKAGES = "_LogicPackages";
	public static final String DATA_ADAPTERS = "_DataAdapters";
	public static final String INTEGRATION_END_POINTS = "Endpoints";
	public static final String OPERATIONS = "Operations";
	public static final String OBJECT_SERVICE_END_POINTS = "_Endpoints";
	public static final String CLIENT_BINS = "_Clientbins";
	public static final String FLYWAY = "_Flyway";
	public static final String CONFIG = "_Config";
	public static final String WORKFLOW_END_POINTS = "Endpoints";
	public static final String MODEL_LAYOUT = "ModelLayout";
	
	private static final String[] RESERVED_NAMES = {
		IDENTITY,		// 0
		INTEGRATION,	// 1
		ORCHESTRATION,	// 2
		OBJECT_SERVICES,// 3
		WORKFLOW_SERVICES,// 4
		SYNC,			// 5
		MESSAGING,		// 6
		IDE_SERVICES,	// 7
		JARS,			// 8
		LOGIC_PACKAGES,	// 9
		DATA_ADAPTERS,	// 10
		EXTENDED_FOLDER_NAME	// 11
	};
	
	/**
	 * Exact, case-sensitive match against the reserved list; every other name, null included,
	 * counts as an app name.
	 */
	public static boolean isAppName(String name) {
		for (String reservedName : RESERVED_NAMES) {
			if (reservedName.equals(name)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * No trailing slash is trimmed here: ("Apps", "MyApp", "Meta.json") gives
	 * Apps/MyApp/Meta.json.
	 */
	public static String makePath(String routePath, String... subPaths) {
		return routePath + SEPARATOR + StringUtils.join(subPaths, SEPARATOR);
	}

	/**
	 * One trailing slash is removed from path before each segment is appended after a slash, so
	 * ("export/Apps/", "MyApp") gives export/Apps/MyApp.
	 */
	public static String joinPath(String path, String... subPaths) {
		if (path.endsWith(SEPARATOR)) {
			path = path.substring(0, path.length() - 1);
		}
		if (subPaths != null) {
			for (String subPath : subPaths) {
				path += SEPARATOR + subPath;
			}
		}
		return path;
	}

	/**
	 * Returns the text after the last slash, or the whole string when there is no slash:
	 * export/Apps gives Apps.
	 */
	public static String getLastFolderName(String folderTreePath) {
		return folderTreePath.substring(folderTreePath.lastIndexOf("/") + 1);
	}
	
	private ZipFolder() {}
}
