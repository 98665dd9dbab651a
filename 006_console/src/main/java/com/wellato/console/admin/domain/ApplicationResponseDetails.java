/*
 * Flattens an app, its war and tenant environment settings into a response object whose getters
 * use snake_case names. The constructor fills app fields from AppInfo and the tenant, then war
 * fields from AppWarInfo; either source may be null, leaving its fields null.
 */
package com.wellato.console.admin.domain;

import com.wellato.console.utilities.GeneralUtils;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.DateUtils;

import java.sql.SQLException;
import java.text.DateFormat;

public class ApplicationResponseDetails {
	
	private static final Logger LOGGER = Logger.getLogger(ApplicationResponseDetails.class);

	private String status;
	
	private String url;
	
	private String environment_guid;
	
	private String description;
	
	private boolean is_admin;
	
	private String name;
	
	private String application_id;
	
	private String api_version;
	
	private String application_guid;
	
	private String date_created;
	
	private String size;
	
	private String modified_date;
	
	private String env_name;
	
	private String env_url;
	
	public ApplicationResponseDetails(AppInfo info, AppWarInfo warInfo, TenantBean<AppCache> tenantBean, boolean isGetAllApps)
	{
		if(info != null)
		{
			// tenantBean is used only on this path, so it must be non-null whenever info is.
			initAppInfo(info, tenantBean, isGetAllApps);
		}
		try{
			if(warInfo != null){
				if(warInfo.getProcessInfo() != null)
				{
					// Status and GUID come from the war's process, not from the app.
					status = warInfo.getProcessInfo().getProcessStatus();
					application_guid = warInfo.getProcessInfo().getProcessGuid();
				}
				// If reading the blob length throws, the catch below leaves size and name null
				// while status and GUID, already set, stay.
				size = String.valueOf(getWarFileMB(warInfo));
				// The name is always the war name; the app's own name is used only to build url.
				name = warInfo.getAppWarName();
			}
		}
		catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "Caught Error fetching the war content", e);
		}
	}
	
	public String getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getEnvironment_guid() {
		return environment_guid;
	}

	public String getDescription() {
		return description;
	}

	public boolean getIs_admin() {
		return is_admin;
	}

	public String getName() {
		return name;
	}

	public String getApplication_id() {
		return application_id;
	}

	public String getApplication_guid() {
		return application_guid;
	}

	public String getDate_created() {
		return date_created;
	}

	public String getSize() {
		return size;
	}

	public String getModified_date() {
		return modified_date;
	}

	public String getEnv_name() {
		return env_name;
	}

	public String getEnv_url() {
		return env_url;
	}
	
	public String getApi_version() {
		return api_version;
	}

	private void initAppInfo(AppInfo info, TenantBean<AppCache> tenantBean, boolean isGetAllApps)
	{
		// The app name builds url, while the application id builds env_url below.
		url = GeneralUtils.getAppUrl(info.getAppName(), tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_URL.name()), true);
		environment_guid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		description = info.getDescription();
		is_admin = false;
		application_id = info.getAppId();
		api_version = info.getAppVersion();
		// Timestamps are formatted only when present; a null leaves its date field null.
		DateFormat df = DateUtils.getDateFormatWithoutTimezone();
		if(info.getCreatedTimestamp() != null) {
			date_created = df.format(info.getCreatedTimestamp());
		}
		if(info.getLastUpdatedTimestamp() != null) {
			modified_date = df.format(info.getLastUpdatedTimestamp());
		}
		
		// Only the all-apps listing adds the tenant id as env_name and the id-based env_url.
		if(isGetAllApps){
			env_name = tenantBean.getEnvProperty(EnvironmentProperties.TENANT_ID.name());
			env_url = GeneralUtils.getAppUrl(info.getAppId(), tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_URL.name()), true);
		}
	}
	
	/**
	 * Whole mebibytes by integer division: 5,500,000 bytes gives 5, anything under 1,048,576 gives
	 * 0, and missing content gives -1, which the constructor turns into "-1".
	 */
	private long getWarFileMB(AppWarInfo warInfo) throws SQLException
	{
		final long megaByte = 1024 * 1024;
		if (warInfo.getWarContent() != null)
		{
			return warInfo.getWarContent().length() / megaByte;
		}
		return -1;
	}
}
