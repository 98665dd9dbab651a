/*
 * Adapts an opencsv reader to DataReader: each readData call returns the next row as a read-only
 * List view over the parsed array, or null once no rows remain.
 */
package com.wellato.console.storage.data;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.util.AbstractList;
import java.util.List;

/**
 * This class implements the DataReader
 *
 */
public class CSVDataReader implements DataReader {

	private final CSVReader reader;

	CSVDataReader(CSVReader reader) {
		this.reader = reader;
	}

	@Override
	public List<String> readData() throws IOException {
		final String[] data = reader.readNext();
		if (data != null) {
			// The list is backed by the row array; add and set are unsupported.
			return new AbstractList<String>() {
				@Override
				public String get(int index) {
					return data[index];
				}

				@Override
				public int size() {
					return data.length;
				}
			};
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		// Closes the file
		reader.close();
	}

}
