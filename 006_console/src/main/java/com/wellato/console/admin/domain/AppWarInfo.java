/*
 * JPA entity for a packaged war in app_war_info, holding its unique name, binary content and links
 * to the process and app it belongs to. Content access goes through a BinaryData holder created on
 * demand, as AppInfo does for app content.
 */
package com.wellato.console.admin.domain;

import java.sql.Blob;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "app_war_info")
public class AppWarInfo extends BaseEntity
{
	private static final long	serialVersionUID	= 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_app_war_info")
	@SequenceGenerator(name = "SEQ_app_war_info", sequenceName = "SEQ_app_war_info")
	@Column(name = "app_war_id")
	private long				appWarId;

	/**
	 * Names are unique across the table, so saving a second war with an existing name fails at the
	 * database.
	 */
	@Column(name = "war_name", unique = true)
	private String				appWarName;

	@Type(type = "com.wellato.console.admin.domain.CustomBlobType")
	@Columns(columns = {
			@Column(name = "war_content", nullable = true),
			@Column(name = "col1", nullable = true)
	})
	private BinaryData binaryData;

	/**
	 * CascadeType.ALL includes remove, so deleting a war also deletes its ProcessInfo, and
	 * persisting or merging a war carries over to it.
	 */
	@ManyToOne(cascade = {CascadeType.ALL })
	@JoinColumn(name = "process_id", nullable = true)
	private ProcessInfo			processInfo;

	/**
	 * Likewise cascades every operation to the AppInfo; removing a war removes the referenced app
	 * row as well.
	 */
	@ManyToOne(cascade = {CascadeType.ALL })
	@JoinColumn(name = "app_id", nullable = true)
	private AppInfo				appInfo;

	public long getAppWarId()
	{
		return appWarId;
	}

	public void setAppWarId(long appWarId)
	{
		this.appWarId = appWarId;
	}

	public Blob getWarContent()
	{
		// Null when no holder exists; ApplicationResponseDetails reads this to size the war.
		return (this.binaryData != null) ? this.binaryData.getBinaryContent() : null;
	}

	public void setWarContent(Blob warContent)
	{
		// Creates the holder on first use; later calls replace only the blob.
		if (this.binaryData == null)
		{
			setBinaryData(new BinaryData());
		}
		
		getBinaryData().setBinaryContent(warContent);
	}

	public String getAppWarName()
	{
		return appWarName;
	}

	public void setAppWarName(String appWarName)
	{
		this.appWarName = appWarName;
	}

	public BinaryData getBinaryData()
	{
		return binaryData;
	}

	public void setBinaryData(BinaryData binaryData)
	{
		this.binaryData = binaryData;
	}

	public ProcessInfo getProcessInfo()
	{
		return processInfo;
	}

	public void setProcessInfo(ProcessInfo processInfo)
	{
		this.processInfo = processInfo;
	}

	public AppInfo getAppInfo()
	{
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo)
	{
		this.appInfo = appInfo;
	}

}
