package com.wellato.console.storage.data;

import com.wellato.console.admin.bulkimport.ServiceDataStatus;

import java.io.File;

/**
 * This interface provides APIs to import and export the user data from the storage into external files
 * 
 */
public interface DataImportExporter {

	/**
	 * This method imports the user data from files into the storage of the service identified by
	 * {@code serviceId}
	 * 
	 * @param file
	 * @param serviceId - service id of the application version
	 * @param formatter - This provides the interface to read the data from the file
	 */
	void importData(final File[] file, final String serviceId, final DataFormatter formatter) throws Exception;

	/**
	 * This method exports the user data of the service identified by {@code serviceId} into files.
	 * 
	 * @param serviceId - service id of the application version
	 * @param formatter - This provides the interface to write data to a file
	 */
	void exportData(final String serviceId, final DataFormatter formatter) throws Exception;

	/**
	 * This method returns the data status of the object identified by {@code objectId} in the service
	 * identified by {@code serviceId}
	 * 
	 * @param serviceId - service id of the application version
	 * @param objectId
	 * @return
	 */
	ServiceDataStatus getStorageServiceDataStatus(final String serviceId, final String objectId) throws Exception;
}
