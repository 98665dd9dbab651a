/*
 * Resolves an environment's admin console base URL through the accounts environment API, then runs
 * config export, validate, import, delete and read operations against paths under that base. Every
 * remote operation calls getAdminConsoleUrl first. ConfigAPIGateway makes the HTTP calls.
 * ServerClientConfigFetcher turns the environment's current client or server config into maps.
 * DeletePropertiesConstructor maps the property names listed in an uploaded zip to ids for
 * deletion. The constructor creates the three collaborators, and setters can replace them.
 * apiHelper has no setter and is always the instance created here.
 */
package com.wellato.console.tools.envconfig;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.APIHelper;
import com.wellato.console.tools.util.ValidateParam;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigPropertiesHelper 
{
	
	private ConfigAPIGateway configAPIGateway;
	private ServerClientConfigFetcher fetcher;
	private DeletePropertiesConstructor constructor;
	
	
	private APIHelper apiHelper = 
			new APIHelper();
	
	
	public ConfigPropertiesHelper()
	{
		this.configAPIGateway = new ConfigAPIGateway();
		this.fetcher = new ServerClientConfigFetcher();
		this.constructor = new DeletePropertiesConstructor();
	}
	
	
	public void exportConfigProperties(String fileName,String environmentName,
			String accountsEnvironmentApiUrl, String authToken) throws MobileFabricException
	{
		
		// A blank file name is rejected before any network call is made.
		ValidateParam.notBlank(fileName, "fileName");
		
		// The base URL never ends in a slash, so a base of .../console becomes
		// .../console/api/config/export.
		String exportUrl=getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken)+ "/api/config/export";
		
		configAPIGateway.exportConfigProperties(fileName, 
				exportUrl, authToken);	
	}
	
	
	public void validateConfigProperties(String fileName, String environmentName,
			String accountsEnvironmentApiUrl, String authToken) throws MobileFabricException
	{

		ValidateParam.notBlank(fileName, "fileName");
		
		String validateUrl=getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken)+ "/api/config/validate";
		
		
		String validationResult= configAPIGateway.validateConfigPropertiesFile(fileName, validateUrl, authToken);
		
		// The "message" field holds JSON as a string, so it is parsed a second time. For example,
		// a message of {"errorCode":"1","errorMsg":"bad row"} throws "bad row". A blank message,
		// or any other errorCode, returns normally.
		JSONObject resultJSON=new JSONObject(validationResult);
		String message=resultJSON.optString("message");
		
		if(StringUtils.isNotBlank(message))
		{
			if(new JSONObject(message).optString("errorCode").equals("1"))
			{
				throw new MobileFabricException(new JSONObject(message).optString("errorMsg"));
			}
			else
			{
				return;
			}
		}
	}
	
	
	public void importConfigProperties(String fileName, String environmentName,
			String accountsEnvironmentApiUrl, String authToken) throws MobileFabricException
	{

		ValidateParam.notBlank(fileName, "fileName");
		
		String importUrl=getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken)+ "/api/config/import";
		
		configAPIGateway.importConfigProperties(fileName, 
				importUrl, authToken);	
	}

	
	public void deleteConfigProperties(String fileName, String environmentName,
									   String accountsEnvironmentApiUrl, String authToken)
											   throws MobileFabricException
	{
		ValidateParam.notBlank(fileName, "fileName");
		
		// Both arrays start empty, so a config type the server has no properties for contributes
		// no deletions.
		JSONArray clientDeleteProperties = new JSONArray();
		JSONArray serverDeleteProperties = new JSONArray();
		
		String adminConsoleUrl = getAdminConsoleUrl(environmentName,
				accountsEnvironmentApiUrl, authToken);
		
		String getUrl=adminConsoleUrl + "/api/config/clientconfig";
		Map<String,Integer> clientPropertiesMap = fetcher.getServerOrClientConfig(getUrl, authToken);
		
		// The zip is read only for a type that has properties on the server. Every name in
		// clientAppProperties.csv must exist in that map, or the constructor throws before any
		// deletion is sent.
		if(!clientPropertiesMap.isEmpty())
			clientDeleteProperties = constructor.validateAndGetPropertiesFromZip(fileName,clientPropertiesMap,"clientAppProperties.csv");

		getUrl=adminConsoleUrl + "/api/config/serverconfig";
		Map<String,Integer> serverPropertiesMap = fetcher.getServerOrClientConfig(getUrl, authToken);
		if(!serverPropertiesMap.isEmpty())																		
					serverDeleteProperties = constructor.validateAndGetPropertiesFromZip(fileName,serverPropertiesMap,"serverProperties.csv");
		
		// This is checked only after both fetches, so the call fails only when neither type has
		// anything configured.
		if(clientPropertiesMap.isEmpty() && serverPropertiesMap.isEmpty())
			throw new MobileFabricException("There are no server/client properties configured for this environment");
		
		// This is reached when the matching CSV entries have no data rows, or are missing from the
		// zip.
		if(clientDeleteProperties.length()<=0 && serverDeleteProperties.length()<=0) 
			throw new MobileFabricException("Input files are empty");

		
		// Client deletions are sent before server deletions. If the server request fails, the
		// client properties have already been deleted.
		if(clientDeleteProperties.length()>0) { 
			String deleteUrl=getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken)+ "/api/config/clientconfig/bulkDelete";
			configAPIGateway.deleteConfigProperties(authToken,deleteUrl, clientDeleteProperties);
		}
		if(serverDeleteProperties.length()>0) { 
			String deleteUrl=getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken)+ "/api/config/serverconfig/bulkDelete"; 
			configAPIGateway.deleteConfigProperties(authToken,deleteUrl, serverDeleteProperties);
		}
	}
	
	
	
	/**
	 * Looks up the environment by name and reads admin_consoles.server from its details.
	 * org.json's getJSONObject throws if admin_consoles is absent, and a blank server value raises
	 * a MobileFabricException. stripEnd removes every trailing slash, so ".../admin//" becomes
	 * ".../admin".
	 */
	public String getAdminConsoleUrl(String environmentName, String accountsEnvironmentApiUrl, String authToken) throws MobileFabricException 
	{
		JSONObject envDetails = apiHelper
				.fetchEnvDetailsFromName(authToken, accountsEnvironmentApiUrl,
						environmentName);
		
		JSONObject adminConsoles=envDetails.getJSONObject("admin_consoles");
		
		String consoleUrl =  adminConsoles.optString("server");
		
		if(StringUtils.isBlank(consoleUrl))
			throw new MobileFabricException("This command is not supported for this environment as server is not configured.");
		
		consoleUrl=StringUtils.stripEnd(consoleUrl, "/");
		
		return consoleUrl;
	}
	
	
	public Map<String,String> getConfigProperties(String environmentName, String accountsEnvironmentApiUrl,
			String authToken, String configType) throws MobileFabricException 
	{
		String adminConsoleUrl = getAdminConsoleUrl(environmentName, accountsEnvironmentApiUrl, authToken);
		
		// Any configType other than exactly "client", including "Client", selects the server
		// config.
		String getUrl = configType.equals("client")?adminConsoleUrl + "/api/config/clientconfig":adminConsoleUrl + "/api/config/serverconfig";
		
		// The map holds name-to-value pairs, unlike the name-to-id map used for deletion.
		Map<String, String> propertiesMap=fetcher.getServerOrClientConfigMapForTest(getUrl, authToken);

		return propertiesMap;
	}
	
	/**
	 * Reads every entry whose name exactly matches configFileName and treats its first CSV row as
	 * a header. Rows with fewer than two columns are skipped, and columns after the second are
	 * ignored. For a duplicate name, the later row wins. If the zip has no such entry, the result
	 * is an empty map.
	 */
	public Map<String,String> getConfigPropertiesFromZip(String fileName,String configFileName) throws MobileFabricException 
	{
		Map<String, String> propertiesMapFromZip = new HashMap<String, String>();
		
		CSVReader reader=null;
		InputStream stream=null;
		ZipFile zipFile=null;
		try 
		{
			zipFile=new ZipFile(fileName);
		
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while(entries.hasMoreElements())
			{
				ZipEntry zipEntry = entries.nextElement();
				if(configFileName.equals(zipEntry.getName()))
				{
					stream=zipFile.getInputStream(zipEntry);
					
					InputStreamReader inputReader = new InputStreamReader(stream, "UTF-8");
					
					reader= new CSVReader(inputReader);
					 String [] nextRecord;
					 // skip the header row
					 nextRecord= reader.readNext();
					 
					 while ((nextRecord = reader.readNext()) != null)
					 {
						 	if (nextRecord.length < 2)
						 		continue;
						 	propertiesMapFromZip.put(nextRecord[0], nextRecord[1]);
					 }
				}
			}
		}
		catch (IOException e)
		{
			// Only the message of the IOException is kept. The original exception is not attached
			// as a cause.
			throw new MobileFabricException
				("Error occured while reading zip file: " + e.getMessage());
		}
		finally
		{
			// Each resource is closed only if it was opened. An IOException from closing is
			// ignored, so the result or the earlier exception still stands.
			try
			{
				if(reader!=null) reader.close();
				if(stream!=null) stream.close();
				if(zipFile!=null) zipFile.close();
			}
			catch (IOException e) {}
		}
		
		return propertiesMapFromZip;
	}
	
	
	/**
	 * Setters replace the collaborators created in the constructor. They affect only calls made
	 * afterwards.
	 */
	public void setConfigAPIGateway(ConfigAPIGateway configAPIGateway) {
		this.configAPIGateway = configAPIGateway;
	}
	
	
	public void setServerClientConfigFetcher(ServerClientConfigFetcher fetcher) {
		this.fetcher = fetcher;
	}
	
	
	public void setDeletePropertiesConstructor(DeletePropertiesConstructor constructor) {
		this.constructor = constructor;
	}


}
