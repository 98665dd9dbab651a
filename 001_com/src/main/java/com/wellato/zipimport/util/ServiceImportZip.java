/*
 * Wraps an exported services archive whose root folder ends in Services, with Meta.json directly
 * in that folder and extended metadata in its _Extended subfolder.
 */
package com.wellato.zipimport.util;

import static com.wellato.zipimport.util.ZipFolder.EXTENDED_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.SERVICES_FOLDER_NAME;
import static com.wellato.zipimport.util.ZipFolder.joinPath;

import java.util.zip.ZipFile;

public class ServiceImportZip extends ImportZip {
	
	public ServiceImportZip(ZipFile serviceZipFile) {
		super(serviceZipFile, SERVICES_FOLDER_NAME);
	}

	protected ServiceImportZip(ZipFile serviceZipFile, String rootFolderName, FileNode rootNode) {
		super(serviceZipFile, rootFolderName, rootNode);
	}

	@Override
	public String getZipMetaFolderPath() {
		// The root node's name is the full path, such as export/Services, which matches the zip's
		// entry names.
		return getRootNode().getData();
	}
	
	@Override
	public String getExtendedZipMetaFolderPath() {
		return joinPath(getRootNode().getData(), EXTENDED_FOLDER_NAME);
	}
}
