/*
 * Loads the entry tree once and hands it on, giving AppImportZip when the root folder is Apps and
 * ServiceImportZip otherwise. Since loadZipEntries accepts only an Apps or Services root, the
 * second case means Services.
 */
package com.wellato.zipimport.util;

import static com.wellato.zipimport.util.ZipFolder.APPS_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.getLastFolderName;

import java.util.zip.ZipFile;

public final class ImportZipFactory {

	private ImportZipFactory() {}
	
	public static ImportZip newImportZip(ZipFile zipFile) {
		FileNode rootNode = ImportZip.loadZipEntries(zipFile);
		
		String rootFolderName = getLastFolderName(rootNode.getData());
		
		if (APPS_FOLDER_NAME.equals(rootFolderName)) {
			return new AppImportZip(zipFile, rootFolderName, rootNode);
		}
		
		return new ServiceImportZip(zipFile, rootFolderName, rootNode);
	}
}
