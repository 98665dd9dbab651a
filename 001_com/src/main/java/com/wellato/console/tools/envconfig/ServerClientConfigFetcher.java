/*
 * Fetches an environment's current client or server config through ConfigAPIGateway and parses the
 * returned JSON array of property objects into maps. One map links names to ids for deletion, and
 * the other links names to values for reads. The gateway defaults to a new instance, and the
 * setter can replace it.
 */
package com.wellato.console.tools.envconfig;

import com.wellato.console.tools.api.MobileFabricException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerClientConfigFetcher 
{
	ConfigAPIGateway configAPIGateway=new ConfigAPIGateway();
	
	public Map<String,Integer> getServerOrClientConfig(String getUrl, String authToken) throws MobileFabricException 
	{	
		
		String configContent = configAPIGateway.getConfigProperties(authToken,getUrl);
		JSONArray fetchedContent=new JSONArray(configContent);
		
		Map<String,Integer> propertiesMap = new HashMap<>();
		
		if(fetchedContent.length()>0) 
		{
			for(int i=0;i<fetchedContent.length();i++) 
			{
				JSONObject propertyJSON=fetchedContent.getJSONObject(i);
				// optString turns a numeric id of 42 into "42" before it is parsed. A missing id
				// gives "", and parseInt then throws NumberFormatException. For a duplicate
				// prop_name, the later id wins.
				Integer id=Integer.parseInt(propertyJSON.optString("id"));
				String propName=propertyJSON.optString("prop_name");
				propertiesMap.put(propName, id);
			}
		}
		return propertiesMap;
	}
	
	public Map<String,String> getServerOrClientConfigMapForTest(String getUrl, String authToken) throws MobileFabricException 
	{	
		
		String configContent = configAPIGateway.getConfigProperties(authToken,getUrl);
		JSONArray fetchedContent=new JSONArray(configContent);
		
		Map<String,String> propertiesMap = new HashMap<>();
		
		if(fetchedContent.length()>0) 
		{
			for(int i=0;i<fetchedContent.length();i++) 
			{
				JSONObject propertyJSON=fetchedContent.getJSONObject(i);
				// A missing field becomes an empty string instead of null.
				String propName=propertyJSON.optString("prop_name");
				String propValue=propertyJSON.optString("prop_value");
				
				propertiesMap.put(propName, propValue);
			}
		}
		return propertiesMap;
	}
	
	
	public void setConfigAPIGateway(ConfigAPIGateway gateway) {
		configAPIGateway = gateway;
	}
}
