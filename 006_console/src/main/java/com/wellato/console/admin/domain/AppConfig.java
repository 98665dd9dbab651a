/*
 * JPA entity holding an app's configuration text and type in server_app_config. The app_id column
 * is written through the plain appId field, while appInfo maps the same column read-only and loads
 * lazily, so linking a config to an app means setting appId. Equality and hash code rest on the
 * configuration text alone.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "server_app_config")
public class AppConfig extends BaseEntity
{
	private static final long	serialVersionUID	= 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_SERVER_APP_CONFIG")
	@SequenceGenerator(name = "SEQ_SERVER_APP_CONFIG", sequenceName = "SEQ_SERVER_APP_CONFIG")
	@Column(name = "app_config_id")
	private long				id;

	@Column(name = "app_id", nullable = false)
	private long				appId;

	/**
	 * Mapped with Hibernate's TextType as a large nullable text column.
	 */
	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "configuration", nullable = true)
	private String				configuration;

	@Column(name = "config_type", nullable = true)
	private String				configType;

	/**
	 * Inverse end is AppInfo.appConfig; with insert and update switched off, setAppInfo alone
	 * never changes app_id.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "app_id", insertable = false, updatable = false)
	private AppInfo				appInfo;

	public String getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(String configuration)
	{
		this.configuration = configuration;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getAppId()
	{
		return appId;
	}

	public void setAppId(long appId)
	{
		this.appId = appId;
	}

	public String getConfigType()
	{
		return configType;
	}

	public void setConfigType(String configType)
	{
		this.configType = configType;
	}

	public AppInfo getAppInfo()
	{
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo)
	{
		this.appInfo = appInfo;
	}

	@Override
	public boolean equals(Object obj)
	{
		// A non-null verdict from the helper's pre-check is returned as is; only otherwise is obj
		// cast and compared.
		Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
		if (preCheck != null)
		{
			return preCheck.booleanValue();
		}
		AppConfig other = (AppConfig) obj;
		// Id, appId and configType are ignored, so two rows with the same text compare equal;
		// hashCode uses the same single field to stay consistent with equals.
		return EqualsHelper.checkEquals(true, new Object[] { configuration, other.configuration });
	}

	@Override
	public int hashCode()
	{
		return EqualsHelper.buildHashCode(new Object[] { configuration });
	}

}
