/*
 * JPA entity for an asset in asset_info with name, type, optional description and binary content,
 * linked to apps through the app_asset_info join table. Content goes through a BinaryData holder
 * created on demand, and equality rests on name and type rather than the key.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "asset_info")
public class AssetInfo extends BaseEntity
{
	private static final long	serialVersionUID	= 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_asset_info")
	@SequenceGenerator(name = "SEQ_asset_info", sequenceName = "SEQ_asset_info")
	@Column(name = "asset_id")
	private long			assetId;

	@Column(name = "asset_name", nullable = false)
	private String				assetName;

	/**
	 * CustomBlobType maps the holder across asset_content and col1, both nullable.
	 */
	@Type(type = "com.wellato.console.admin.domain.CustomBlobType")
	@Columns(columns = {
			@Column(name = "asset_content", nullable = true),
			@Column(name = "col1", nullable = true)
	})
	private BinaryData binaryData;

	/**
	 * Required, and together with assetName it decides equality below.
	 */
	@Column(name = "asset_type", nullable = false)
	private String				assetType;

	@Column(name = "asset_description", nullable = true)
	private String				assetDescription;

	public long getAssetId()
	{
		return assetId;
	}

	public void setAssetId(long assetId)
	{
		this.assetId = assetId;
	}

	public String getAssetName()
	{
		return assetName;
	}

	public void setAssetName(String assetName)
	{
		this.assetName = assetName;
	}

	public BinaryData getBinaryData()
	{
		return binaryData;
	}

	public void setBinaryData(BinaryData binaryData)
	{
		this.binaryData = binaryData;
	}

	public String getAssetType()
	{
		return assetType;
	}

	public void setAssetType(String assetType)
	{
		this.assetType = assetType;
	}

	public String getAssetDescription()
	{
		return assetDescription;
	}

	public void setAssetDescription(String assetDescription)
	{
		this.assetDescription = assetDescription;
	}

	public Blob getAssetContent()
	{
		// Null when no holder has been attached.
		return (this.binaryData != null) ? this.binaryData.getBinaryContent() : null;
	}

	public void setAssetContent(Blob assetContent)
	{
		// Creates the holder on first use; later calls swap only the blob.
		if (this.binaryData == null)
		{
			setBinaryData( new BinaryData() );
		}
		getBinaryData().setBinaryContent( assetContent );
	}

	@Override
	public boolean equals(Object obj)
	{
		// A non-null verdict from the helper's pre-check is returned directly; otherwise obj is
		// cast and its name and type compared.
		Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
		if (preCheck != null)
		{
			return preCheck.booleanValue();
		}
		AssetInfo other = (AssetInfo) obj;
		// assetId and description are ignored, so two stored assets with the same name and type
		// are equal.
		return EqualsHelper.checkEquals( true, new Object[] { assetName, other.assetName, assetType, other.assetType } );
	}

	@Override
	public int hashCode()
	{
		// Hash uses the same name and type; changing either while the asset sits in a HashSet
		// leaves it in the wrong bucket, so contains and remove stop finding it.
		return EqualsHelper.buildHashCode( new Object[] { assetName, assetType } );
	}

}
