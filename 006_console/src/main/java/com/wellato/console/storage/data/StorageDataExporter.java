/*
 * Exports a schema to an in-memory zip. The factory's importer-exporter writes one file per table
 * into a directory named after the schema, and the files with the formatter's extension are
 * zipped. The directory is deleted in the finally block, so it is removed whether the export
 * succeeds or fails.
 */
package com.wellato.console.storage.data;

import com.wellato.console.utilities.FileUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class StorageDataExporter {

	private static final Logger LOGGER = Logger.getLogger(StorageDataExporter.class);

	public ByteArrayOutputStream exportData(String dbName, String format) throws Exception {

		LOGGER.D().debugLog(Logger.T, "Started Exporting tables for database : {}", dbName);
		try {

			DataImportExporter exporter = getDBExporterInstance();
			DataFormatter dataFormater = DataFormatterFactory.getResultWriter(format);
			exporter.exportData(dbName, dataFormater);
			// Zipping has to happen before the finally block deletes the directory that holds the
			// files.
			ByteArrayOutputStream zipStream = zipFolder(dbName, dataFormater);
			return zipStream;
		}  finally {
			FileUtils.deleteQuietly(new File(FileUtils.getPathAsString(dbName)));
		}
	}

	public ByteArrayOutputStream zipFolder(String dbName, DataFormatter dataFormater) throws Exception {
		return ZipHelper.zip(FileUtils.getPathAsString(dbName), dataFormater.getFileExtention());
	}

	public DataImportExporter getDBExporterInstance() {
		return DataImportExporterFactory.getDBDataImportExporterInstance();
	}

}
