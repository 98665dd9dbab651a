package com.wellato.console.admin.domain;

import com.wellato.console.utilities.GeneralUtils;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.DateUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A published service as the services list returns it (serialized by Gson from these fields),
 * built from the service's AppInfo, the environment of the tenant and the service's status.
 */
public class ServiceDetails {

	private final String status;

	private final String name;

	private final String application_id;

	private final String api_version;

	private final String service_type;

	private final String description;

	private final String environment_guid;

	private final String url;

	private String date_created;

	private String modified_date;

	private final List<String> jars;

	/**
	 * The jars are those attached to the AppInfo; none when it has none.
	 */
	public ServiceDetails(AppInfo info, TenantBean<AppCache> tenantBean, String status) {
		this.status = status;
		this.name = info.getAppName();
		this.application_id = info.getAppId();
		this.api_version = info.getAppVersion();
		this.service_type = info.getServiceType();
		this.description = info.getDescription();
		this.environment_guid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
		this.url = GeneralUtils.getAppUrl(info.getAppName(), tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_URL.name()), true);
		DateFormat df = DateUtils.getDateFormatWithoutTimezone();
		if (info.getCreatedTimestamp() != null) {
			date_created = df.format(info.getCreatedTimestamp());
		}
		if (info.getLastUpdatedTimestamp() != null) {
			modified_date = df.format(info.getLastUpdatedTimestamp());
		}
		this.jars = info.getJars() == null ? null
				: info.getJars().stream().map(JarInfo::getJarName).collect(Collectors.toList());
	}
}
