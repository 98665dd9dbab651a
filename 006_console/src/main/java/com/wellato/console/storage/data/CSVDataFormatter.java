package com.wellato.console.storage.data;

import com.solvavo.middleware.utilities.ConfigUtility;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.ICSVParser;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * This class implements the DataFormatter
 *
 */
public class CSVDataFormatter implements DataFormatter {

	// Used when no separator is configured
	private static final String DEFAULT_DATA_SEPERATOR = ",";

	@Override
	public void writeToFile(String fileName, ResultSet rs) throws IOException, SQLException {
		FileWriter fw = null;
		CSVWriter writer = null;
		try {
			fw = new FileWriter(fileName);
			// The separator is read from configuration on every call. '"' is used as both quote
			// and escape, so an embedded quote is doubled. Lines end with "\n" on every platform.
			writer = new CSVWriter(fw, getDataSeperator(), '"', '"', "\n");
			// Customized Result Set Helper class that writes timestamps as text
			writer.setResultService(new DateCustomizedResultSetHelperService());
			// true writes the column names as the first row.
			writer.writeAll(rs, true);
			writer.close();
		} finally {
			// writer is listed before fw, so buffered output is flushed through the writer before
			// the underlying file is closed. Errors from closing again here are swallowed.
			IOUtils.closeQuietly(new Closeable[]{writer, fw});
		}
	}

	@Override
	public void writeToFile(String fileName, String[] header, List<String[]> data) throws IOException {
		FileWriter fw = null;
		CSVWriter writer = null;
		try {
			fw = new FileWriter(fileName);
			writer = new CSVWriter(fw, getDataSeperator(), '"', '"', "\n");
			writer.writeNext(header);
			writer.writeAll(data);
			writer.close();
		} finally {
			IOUtils.closeQuietly(new Closeable[]{writer, fw});
		}
	}

	@Override
	public DataReader getDataReader(File fileName) throws FileNotFoundException {
		// The reader uses the same configured separator, so a file must be read with the setting
		// it was written with.
		final ICSVParser csvParser = new CSVParserBuilder().withSeparator(getDataSeperator()).build();
		return new CSVDataReader(new CSVReaderBuilder(new FileReader(fileName)).withCSVParser(csvParser).build());
	}

	private char getDataSeperator() {
		// Only the first character is used; "|;" gives '|'. The configured value must be
		// non-empty, because charAt(0) throws on an empty string.
		String dataSeperator = ConfigUtility.getProperty("KONY_SERVER_STORAGE_DATA_SEPERATOR",
				DEFAULT_DATA_SEPERATOR);
		return dataSeperator.charAt(0);
	}

	@Override
	public String getFileExtention() {
		return ".csv";
	}

}
