package com.wellato.console.storage.data;

import java.io.File;
import java.sql.ResultSet;
import java.util.List;

/**
 * This interface provides APIs to write the data into a file in a particular format
 * and to read it back
 *
 */
public interface DataFormatter {

    /**
     * This method writes the data present in the ResultSet object into a file {@code fileName} in a particular format
     * @param fileName - name of the file to be created
     * @param rs - object containing data to be written into file
     * @throws Exception
     */
    void writeToFile(String fileName, ResultSet rs) throws Exception;
    
    /**
     * This method returns a DataReader object which is used to read data from a file line by line.
     * 
     * @param file
     * @throws Exception
     * @return
     */
    DataReader getDataReader(File file) throws Exception;

    /**
     * This method returns the File extension like .csv etc.
     * 
     * @return
     */
    String getFileExtention();

	/**
	 * Writes header as the first row, then each entry of data as one row in list order.
	 */
	void writeToFile(String fileName, String[] header, List<String[]> data) throws Exception;
}
