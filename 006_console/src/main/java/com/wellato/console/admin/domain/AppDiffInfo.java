/*
 * JPA entity storing a binary diff object for an app in server_app_diff_info, linked by a plain
 * app id column rather than an association.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "server_app_diff_info")
public class AppDiffInfo extends BaseEntity
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Held as int: getId widens it to long while setId still takes int, so ids must stay within
	 * int range.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_app_diff_info")
	@SequenceGenerator(name = "SEQ_app_diff_info", sequenceName = "SEQ_app_diff_info")
	@Column(name = "app_diff_id")
	private int				id;

	@Type(type = "com.wellato.console.admin.domain.GZIPBlobType")
	@Column(name = "app_diff_object", nullable = true)
	private BinaryData			binaryData;

	@Column(name = "app_id")
	private long				appId;

	public long getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public BinaryData getBinaryData()
	{
		return binaryData;
	}

	public void setBinaryData(BinaryData binaryData)
	{
		this.binaryData = binaryData;
	}

	public long getAppId()
	{
		return appId;
	}

	public void setAppId(long appId)
	{
		this.appId = appId;
	}

}
