/*
 * Maps a format name to a DataFormatter; only "csv", in any letter case, is accepted, and anything
 * else, null included, throws.
 */
package com.wellato.console.storage.data;

/**
 * This Factory class returns a DataFormatter object
 * 
 */
public final class DataFormatterFactory {
    public static DataFormatter getResultWriter(String format) {
        if ("csv".equalsIgnoreCase(format)) {
            return new CSVDataFormatter();
        } else {
            throw new IllegalArgumentException("Invalid File Format");
        }
    }

	private DataFormatterFactory() {
	}
}
