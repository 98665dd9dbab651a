/*
 * JPA entity over app_asset_info, the same table AppInfo uses as its join table between apps and
 * assets. Each row pairs one app id with one asset id and carries its own key from
 * seq_app_asset_info.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "app_asset_info")
public class AppAssetInfo extends ParentBaseEntity
{
	private static final long serialVersionUID = 954837374665883408L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "seq_app_asset_info")
	@SequenceGenerator(name = "seq_app_asset_info", sequenceName = "seq_app_asset_info")
	@Column(name = "id")
	private long			id;

	/**
	 * Both ids are required columns; as primitives they default to 0 if never set.
	 */
	@Column(name = "app_id", nullable = false)
	private long			appId;

	@Column(name = "asset_id", nullable = false)
	private long			assetId;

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

	public long getAssetId()
	{
		return assetId;
	}

	public void setAssetId(long assetId)
	{
		this.assetId = assetId;
	}

}
