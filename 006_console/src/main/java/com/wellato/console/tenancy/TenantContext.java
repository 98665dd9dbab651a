/*
 * Mutable per-tenant holder for the database schema name and the publish temp path.
 * TenantSchemaNameResolver and FileUtils read it through TenantThreadLocal.
 */
package com.wellato.console.tenancy;

public class TenantContext {

	private String schemaName;
	private String publishTempPath;

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(final String tenantIdentifier) {
		this.schemaName = tenantIdentifier;
	}

	public String getPublishTempPath() {
		return publishTempPath;
	}

	public void setPublishTempPath(final String publishFilesPath) {
		this.publishTempPath = publishFilesPath;
	}

}
