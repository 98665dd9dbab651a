/*
 * Imports a zip of per-table files into a schema. The stream is unpacked into a directory named
 * after the schema, keeping only files with the formatter's extension, and those files go to the
 * factory's importer-exporter, which loads them in one transaction.
 */
package com.wellato.console.storage.data;

import com.wellato.console.utilities.FileUtils;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.File;
import java.io.InputStream;

public class StorageDataImporter {
	private static final Logger LOGGER = Logger.getLogger(StorageDataImporter.class);
	
	public void importData( InputStream zipFilecontent, String dbName, String format ) throws Exception {

		LOGGER.D().debugLog(Logger.T, "Loading data into schema : {}", dbName);

		if (zipFilecontent == null ) {
			throw new Exception("Invalid File Content to Import");
		}
		try {
			DataFormatter formater = DataFormatterFactory.getResultWriter(format);
			File[] files = FileUtils.getFileListFromStream(zipFilecontent, dbName, formater.getFileExtention());
			// An archive with no matching files is rejected before any connection is opened.
			if((files == null) || (files.length<=0)) {
				throw new Exception("No files found to Import");
			}
			DataImportExporter importer = getDBImporterInstance();
			importer.importData(files, dbName, formater);
			
		} finally {
			// The unpacked directory is removed on success and on failure alike.
			FileUtils.deleteQuietly(new File(FileUtils.getPathAsString(dbName)));
		}
		
	}

	public DataImportExporter getDBImporterInstance() {
		return DataImportExporterFactory.getDBDataImportExporterInstance();
	}
}
