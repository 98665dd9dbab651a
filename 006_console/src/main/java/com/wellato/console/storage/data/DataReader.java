package com.wellato.console.storage.data;

import java.io.Closeable;
import java.util.List;

/**
 * Interface to read the data from file
 * 
 */
public interface DataReader extends Closeable {
	/**
	 * Use this method to read a single line from file
	 * 
	 * @return
	 * @throws Exception
	 */
	List<String> readData() throws Exception;
}
