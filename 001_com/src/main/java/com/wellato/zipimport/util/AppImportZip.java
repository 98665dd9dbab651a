/*
 * Wraps an exported app archive whose root folder ends in Apps. It names the app after the first
 * non-reserved folder under that root and finds the app's metadata folders from that name. Both
 * constructors resolve appName once, after the superclass has fixed the root node, and the path
 * getters and getAppVersion build on it.
 */
package com.wellato.zipimport.util;

import static com.wellato.zipimport.util.ZipFolder.APPS_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.EXTENDED_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.META_JSON;
import static com.wellato.zipimport.util.ZipFolder.isAppName;
import static com.wellato.zipimport.util.ZipFolder.joinPath;

import com.wellato.sd.constants.EncodingConstants;

import java.io.InputStream;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class AppImportZip extends ImportZip {
	private final String appName;
	
	public AppImportZip(ZipFile appZipFile) {
		super(appZipFile, APPS_FOLDER_NAME);
		this.appName = extractAppName(this.getRootNode());
	}

	protected AppImportZip(ZipFile appZipFile, String rootFolderName, FileNode rootNode) {
		super(appZipFile, rootFolderName, rootNode);
		appName = extractAppName(rootNode);
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getAppVersion() throws Exception {
		String filePath = joinPath(getZipMetaFolderPath(), META_JSON);
		// One String argument binds to the non-varargs getZipEntryCore, so filePath is used as a
		// full entry name, such as export/Apps/MyApp/Meta.json, with no second root prefix.
		try (InputStream entryStream = getZipEntryCore(filePath)) {
			JSONObject appMetaJson = new JSONObject(IOUtils.toString(entryStream, EncodingConstants.UTF_8));
			// A Meta.json with no version key gives 1.0.
			return appMetaJson.optString("version", "1.0");
		}
	}
	
	/**
	 * Children are scanned in insertion order, which follows the order of the zip entries, and
	 * reserved names are skipped; null comes back when there are no children or all of them are
	 * reserved.
	 */
	private static String extractAppName(FileNode root) {
		for (FileNode childNode : root.getChildren()) {
			if (isAppName(childNode.getData())) {
				return childNode.getData();
			}
		}
		return null;
	}

	@Override
	public String getZipMetaFolderPath() {
		return joinPath(getRootNode().getData(), appName);
	}

	@Override
	public String getExtendedZipMetaFolderPath() {
		return joinPath(getRootNode().getData(), EXTENDED_FOLDER_NAME, appName);
	}
}
