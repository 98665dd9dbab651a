package com.wellato.middleware.dbcommons.entity;

import java.io.Serializable;

/**
 * The storage use of a tenant's environment as the distributed cache holds it: used and allowed
 * size (GB) under the environment guid.
 */
public class TenantStorageDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String environmentGuid;
	private double storageSize;
	private double sizeLimit;

	public String getEnvironmentGuid() {
		return environmentGuid;
	}

	public void setEnvironmentGuid(final String environmentGuid) {
		this.environmentGuid = environmentGuid;
	}

	public void setStorageSize(final double storageSize) {
		this.storageSize = storageSize;
	}

	public void setSizeLimit(final double sizeLimit) {
		this.sizeLimit = sizeLimit;
	}
}
