/*
 * Holds three sync settings for an app as getter and setter pairs: the persistent database type,
 * the sync app name and the sync app id. Jackson ignores unknown JSON properties when it reads
 * this type.
 */
package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncConfigMeta extends JSONObject{

	private String persistentDBType;
	private String syncAppName;
	private String syncAppId;
	
	public String getPersistentDBType() {
		return persistentDBType;
	}
	public void setPersistentDBType(String persistentDBType) {
		this.persistentDBType = persistentDBType;
	}
	public String getSyncAppName() {
		return syncAppName;
	}
	public void setSyncAppName(String syncAppName) {
		this.syncAppName = syncAppName;
	}
	public String getSyncAppId() {
		return syncAppId;
	}
	public void setSyncAppId(String syncAppId) {
		this.syncAppId = syncAppId;
	}

}
