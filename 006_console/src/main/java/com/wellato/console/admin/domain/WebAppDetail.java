/*
 * Read-only view of a WebApp combined with values from the tenant's environment properties, built
 * entirely in the constructor. Environment id, tenant id and URL are copied, and the app URL is
 * derived from the environment URL and the web app name. Process status and guid, the channel list
 * and formatted timestamps are filled inside a try block: on an exception the error is logged and
 * the remaining fields stay null. Only extension can change after construction.
 */
package com.wellato.console.admin.domain;

import com.wellato.console.utilities.PublishHelper;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.DateUtils;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WebAppDetail {

	private static final Logger LOGGER = Logger.getLogger(WebAppDetail.class);

	private final String envName;
	private final String envUrl;
	private final String appUrl;
	private final String webAppName;
	private final String envGuid;
	private String status;
	private String webAppGuid;
	private String extension;
	private List<String> channels;

	private String createdDate;

	private String modifiedDate;

	/**
	 * The final fields are set before the try, so a failure there propagates to the caller. A
	 * failure inside the try leaves every later field null; for example, a date formatting error
	 * leaves both dates null while status is already set.
	 */
	public WebAppDetail(WebApp webApp, TenantBean<AppCache> tenantBean) {
		envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		envName = tenantBean.getEnvProperty(EnvironmentProperties.TENANT_ID.name());
		envUrl = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_URL.name());
		webAppName = webApp.getWebAppName();
		appUrl = PublishHelper.getAppUrl(envUrl, webAppName);
		// Defaults to "zip" and can be changed through setExtension.
		extension = "zip";
		try {
			if (webApp.getProcessInfo() != null) {
				status = webApp.getProcessInfo().getProcessStatus();
				webAppGuid = webApp.getProcessInfo().getProcessGuid();
			}
			String channel = webApp.getWebAppChannel();
			if (StringUtils.isNotBlank(channel)) {
				// The fixed-size list is split without trimming, so "web, mobile" yields "web" and
				// " mobile". A blank channel leaves channels null rather than empty.
				channels = Arrays.asList(channel.split(","));
			}

			// One formatter, built without a timezone, is used for both timestamps.
			final DateFormat df = DateUtils.getDateFormatWithoutTimezone();
			if (webApp.getCreatedTimestamp() != null) {
				createdDate = df.format(webApp.getCreatedTimestamp());
			}
			if (webApp.getLastUpdatedTimestamp() != null) {
				modifiedDate = df.format(webApp.getLastUpdatedTimestamp());
			}
		} catch (Exception e) {

			LOGGER.E().errorLog(Logger.T, "Exception occurred while fetching the webapp content", e);
		}
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getEnvGuid() {
		return envGuid;
	}

	public String getEnvName() {
		return envName;
	}

	public String getStatus() {
		return status;
	}

	public String getEnvUrl() {
		return envUrl;
	}

	public String getWebAppName() {
		return webAppName;
	}

	public List<String> getChannels() {
		return channels;
	}

	public String getWebAppGuid() {
		return webAppGuid;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String type) {
		this.extension = type;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

}
