/*
 * Tracks per-tenant storage use in server_tenant_storage_details: current and maximum size, a
 * notification flag with its type, and the last update time. addStorageSize accumulates usage, and
 * getPercentage compares that usage with the limit.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "server_tenant_storage_details")
public class TenantStorageData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The primary key field is named environmentGuid but is mapped to the tenant_identifier
	 * column.
	 */
	@Id
	@Column(name = "tenant_identifier")
	private String environmentGuid;

	@Column(name = "current_storage_size")
	private double storageSize;

	@Column(name = "max_storage_size")
	private double sizeLimit;

	@Column(name = "notification_flag_status")
	private boolean notificationFlag;

	@Column(name = "notification_flag_type")
	private String flagType;

	@Column(name = "updated_date")
	private Date lastUpdatedTimestamp;

	public TenantStorageData() {

	}

	/**
	 * Starts a record with zero size, zero limit and a cleared flag, because primitive fields
	 * default to 0 and false.
	 */
	public TenantStorageData(String environmentGuid) {
		this.environmentGuid = environmentGuid;
	}

	/**
	 * Adds to the running total instead of replacing it; a negative size lowers the total.
	 */
	public void addStorageSize(double size) {
		this.storageSize += size;
	}

	// Setters and Getters....

	public String getEnvironmentGuid() {
		return environmentGuid;
	}

	public void setEnvironmentGuid(String environmentGuid) {
		this.environmentGuid = environmentGuid;
	}

	public double getStorageSize() {
		return storageSize;
	}

	public void setStorageSize(double storageSize) {
		this.storageSize = storageSize;
	}

	public double getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(double sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public boolean isNotificationFlag() {
		return notificationFlag;
	}

	public void setNotificationFlag(boolean notificationFlag) {
		this.notificationFlag = notificationFlag;
	}

	public String getFlagType() {
		return flagType;
	}

	public void setFlagType(String flagType) {
		this.flagType = flagType;
	}

	public Date getLastUpdatedTimestamp() {
		return lastUpdatedTimestamp;
	}

	public void setLastUpdatedTimestamp(Date lastUpdatedTimestamp) {
		this.lastUpdatedTimestamp = lastUpdatedTimestamp;
	}

	/**
	 * Divides in double arithmetic, so 250 used of a 1000 limit gives 25.0. A zero limit yields
	 * Infinity, or NaN when the size is also 0; it does not throw.
	 */
	public double getPercentage() {
		return (this.getStorageSize() / this.getSizeLimit() )* 100.0;
	}
}
