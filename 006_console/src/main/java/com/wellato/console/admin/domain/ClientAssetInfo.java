/*
 * Persists a client asset as a row of server_client_asset_info, with an id from the SEQ_asset_info
 * sequence, a required name, type and parent type, and an optional description and binary content.
 * The content and its type travel together as one BinaryData value, written to two columns through
 * a custom Hibernate type. Links to apps go through the server_app_client_asset_info join table
 * and are loaded lazily. Equality and hashing look at name and type alone.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import java.sql.Blob;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Columns;
import org.hibernate.annotations.Type;

@Entity
@Table(name = "server_client_asset_info")
public class ClientAssetInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_asset_info")
	@SequenceGenerator(name = "SEQ_asset_info", sequenceName = "SEQ_asset_info")
	@Column(name = "client_asset_id")
	private long customassetId;
	@Column(name = "client_asset_name", nullable = false)
	private String customAssetName;
	/**
	 * The two listed columns together hold one BinaryData value, which the named custom type reads
	 * and writes as a unit.
	 */
	@Type(type = "com.wellato.console.admin.domain.CustomBlobType")
	@Columns(columns = { @Column(name = "client_asset_content", nullable = true),
			@Column(name = "col1", nullable = true) })
	private BinaryData binaryData;
	@Column(name = "client_asset_type", nullable = false)
	private String customAssetType;
	@Column(name = "client_asset_parent_type", nullable = false)
	private String customAssetParentType;
	@Column(name = "client_asset_description", nullable = true)
	private String customAssetDescription;
	/**
	 * This side owns the join table: client_asset_id points at this asset and app_id at the linked
	 * app.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "server_app_client_asset_info", joinColumns = @JoinColumn(name = "client_asset_id"), inverseJoinColumns = @JoinColumn(name = "app_id"))
	private Set<AppInfo> appInfo = new HashSet<AppInfo>();

	public ClientAssetInfo() {
	}

	public ClientAssetInfo(String customAssetName, BinaryData binaryData) {
		setAssetName(customAssetName);
		setBinaryData(binaryData);
	}

	public long getAssetId() {
		return customassetId;
	}

	public void setAssetId(long assetId) {
		this.customassetId = assetId;
	}

	public String getAssetName() {
		return customAssetName;
	}

	public void setAssetName(String assetName) {
		this.customAssetName = assetName;
	}

	public BinaryData getBinaryData() {
		return binaryData;
	}

	public void setBinaryData(BinaryData binaryData) {
		this.binaryData = binaryData;
	}

	
	public String getAssetType() {
		return customAssetType;
	}

	public void setAssetType(String assetType) {
		this.customAssetType = assetType;
	}

	public String getParentAssetType() {
		return customAssetParentType;
	}

	public void setParentAssetType(String customAssetParentTypeInput) {
		this.customAssetParentType = customAssetParentTypeInput;
	}

	public String getAssetDescription() {
		return customAssetDescription;
	}

	public void setAssetDescription(String assetDescription) {
		this.customAssetDescription = assetDescription;
	}

	/**
	 * Returns null when no BinaryData has been set, instead of failing on the missing holder.
	 */
	public Blob getAssetContent() {
		return binaryData != null ? binaryData.getBinaryContent() : null;
	}

	public void setAssetContent(Blob assetContent) {
		// Creates an empty holder on demand, so content can be set before any content type; the
		// type then stays null until set.
		if(binaryData == null){
			setBinaryData(new BinaryData());
		}
		getBinaryData().setBinaryContent(assetContent);
	}

	public Set<AppInfo> getAppInfo() {
		return appInfo;
	}

	/**
	 * Replaces the whole set reference rather than copying entries into the current set.
	 */
	public void setApps(Set<AppInfo> appsInfo) {
		this.appInfo = appsInfo;
	}

	/**
	 * The generated id is not compared, so two assets with the same name and type are treated as
	 * equal even before either has been saved.
	 */
	@Override
	public boolean equals(Object obj) {

		Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
		if (preCheck != null) {
			return preCheck;
		}

		ClientAssetInfo other = (ClientAssetInfo) obj;
		return EqualsHelper.checkEquals(true, new Object[]{customAssetName, other.customAssetName, 
				customAssetType,other.customAssetType});
	}

	@Override
	public int hashCode() {
		return EqualsHelper.buildHashCode(new Object[]{customAssetName,customAssetType});
	}
}
