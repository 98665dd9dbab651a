/*
 * Turns a CSV stored inside a zip into a JSON array of property ids for bulk deletion. It looks up
 * the first-column name of each data row in a name-to-id map that ServerClientConfigFetcher
 * builds. For example, with the map {A=3, B=7}, rows A and B give [3,7], and a row C throws before
 * any ids are returned. If the zip has no matching entry, the array is empty.
 */
package com.wellato.console.tools.envconfig;

import com.wellato.console.tools.api.MobileFabricException;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

public class DeletePropertiesConstructor {
	
	public JSONArray validateAndGetPropertiesFromZip(String fileName,Map<String,Integer> propertiesMap,String configFileName) throws MobileFabricException 
	{
		
		JSONArray deleteProperties = new JSONArray();
		
		CSVReader csvReader=null;
		InputStream stream=null;
		ZipFile zipFile=null;
		try 
		{
			zipFile=new ZipFile(fileName);
		
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				if(configFileName.equals(entry.getName()))
				{
					stream=zipFile.getInputStream(entry);
					
					InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
					
					csvReader= new CSVReader(isr);
					 String [] nextRecord;
					 // skip the header row
					 nextRecord= csvReader.readNext();
					 
					 while ((nextRecord = csvReader.readNext()) != null)
					 {
						 // Names are matched exactly and case-sensitively. Duplicate rows add the
						 // same id more than once.
						 if(!propertiesMap.containsKey(nextRecord[0])) 
						 {	
							 	throw new MobileFabricException("Delete failed as "+nextRecord[0]+" is not present in that environment.");
						 }
						 else 
						 {
							 deleteProperties.put(propertiesMap.get(nextRecord[0]));
						 }
					 }
				}
			}
		}
		catch (IOException e)
		{
			throw new MobileFabricException
				("Error occured while reading zip file: " + e.getMessage());
		}
		finally
		{
			try
			{
				if(csvReader!=null) csvReader.close();
				if(stream!=null) stream.close();
				if(zipFile!=null) zipFile.close();
			}
			catch (IOException e) {}
		}
	
		return deleteProperties;
	}
}
