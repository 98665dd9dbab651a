/*
 * Sends the admin console's config-property requests over HTTP and holds no state, so its methods
 * can be called in any order. Export downloads the response into a local file. Import and validate
 * upload a local file as a multipart part named "config". Delete sends a JSON array in the body of
 * a DELETE request, and get returns the response text. Each method takes a full URL and an auth
 * token from its caller. Every call made through RestHelper gets a fresh random UUID and a short
 * description of the action.
 */
package com.wellato.console.tools.envconfig;

import com.wellato.console.tools.api.MobileFabricException;
import com.wellato.console.tools.util.APIHelper;
import com.wellato.console.tools.util.FileHelper;
import com.wellato.console.tools.util.HttpDeleteWithBody;
import com.wellato.console.tools.util.RestHelper;

import java.io.File;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;

public class ConfigAPIGateway 
{	
	public void exportConfigProperties(String fileName, 
									   String exportUrl,
									   String authToken) 
                                   throws MobileFabricException
	{		
		// The local file check runs before any request is built, so a failed check makes no
		// network call.
		FileHelper.verifyFileDoesNotExist(fileName);		
		
		HttpGet httpget = 
				new HttpGet(exportUrl);
		
		APIHelper.downloadFile(httpget,
							   authToken,
							   null, 
							   "export the Config Properties", 
							   fileName,
							   true);
	}
	
	public void importConfigProperties(String fileName,
										String importUrl,
										String authToken) 
                                    throws MobileFabricException 
	{
		// The file must pass this check before it is attached, because FileBody reads it only when
		// the request is sent.
		FileHelper.verifyFileExists(fileName);
		
		HttpPost reqPost = 
				new HttpPost(importUrl);
		
		MultipartEntityBuilder builder = 
				MultipartEntityBuilder.create();
		// Browser-compatible mode writes only the Content-Disposition and Content-Type headers for
		// each part, as a browser form upload would.
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("config", 
						new FileBody(
								new File(fileName)));
		
		HttpEntity entity = 
				builder.build();
		reqPost.setEntity(entity);
		
		// The response body is discarded, so import reports failure only through an exception.
		RestHelper.getContentOnSuccess(reqPost, 
									   authToken,
									   UUID.randomUUID().toString(), 
									   "import of configurable parameters");
	}

	public String validateConfigPropertiesFile(String fileName,
										String validateUrl,
										String authToken) 
                                    throws MobileFabricException 
	{
		FileHelper.verifyFileExists(fileName);
		
		HttpPost reqPost = 
				new HttpPost(validateUrl);
		
		MultipartEntityBuilder builder = 
				MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addPart("config", 
						new FileBody(
								new File(fileName)));
		
		HttpEntity entity = 
				builder.build();
		reqPost.setEntity(entity);
		
		// The raw response text is returned. ConfigPropertiesHelper.validateConfigProperties
		// parses it as a JSON object with a "message" field.
		return RestHelper.getContentOnSuccess(reqPost, 
									   authToken,
									   UUID.randomUUID().toString(), 
									   "validate of configurable parameters");
	}
	
	public void deleteConfigProperties(String authToken,
									   String deleteUrl,
									   JSONArray deleteProperties) 
			                    throws MobileFabricException 
	{		
		// HttpClient's plain HttpDelete cannot carry an entity, so a DELETE subclass that accepts
		// a body is used here.
		HttpDeleteWithBody reqDelete = 
					new HttpDeleteWithBody(deleteUrl);
		reqDelete.addHeader("Content-Type",
					"application/json");
		
		try 
		{
			// The body is the array's JSON text, such as [3,7] for the ids built by
			// DeletePropertiesConstructor. Any failure while building the body is rethrown with
			// its cause kept.
			reqDelete.setEntity(new StringEntity(deleteProperties.toString()));
		} 
		catch (Exception e) 
		{
			throw new MobileFabricException("Failed to delete properties",
									e);
		}
		RestHelper.getContentOnSuccess(reqDelete,
				  		   		authToken,
				  		   		UUID.randomUUID().toString(),
				  		   		"Delete Properties");
	}
	
	public String getConfigProperties(String authToken,
									 String getUrl) 
			                    throws MobileFabricException 
	{	
		HttpGet getReq = 
				new HttpGet(getUrl);
		// The text is expected to be a JSON array of property objects, which
		// ServerClientConfigFetcher parses.
		String configContent = RestHelper.getContentOnSuccess(getReq, 
									authToken,
									UUID.randomUUID().toString(), 
									"get of configurable parameters");
		
		return configContent;
	}
}
