/*
 * Maps one row of tenant_mappings, linking a tenant identifier to its database schema, environment
 * and account identifiers, plus an optional storage cap. The id is generated by the database and
 * has no setter, so callers can only read it.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="tenant_mappings")
public class TenantDetails extends BaseEntity{

	private static final long serialVersionUID = 1L;
	
	/**
	 * IDENTITY lets the database assign the key on insert. Until then the primitive int id reads
	 * 0.
	 */
	@Id
	@Column(name="id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private int id;
	
	@Column(name = "tenant_identifier")
	private String tenantIdentifier;
	
	@Column(name = "environment_guid")
	private String environmentGuid;
	
	@Column(name = "schema_name")
	private String schemaName;
	
	@Column(name = "account_guid")
	private String accountGuid;
	
	@Column(name = "account_id")
	private String accountId;
	
	public int getId() {
		return id;
	}
	
	public String getTenantIdentifier() {
		return tenantIdentifier;
	}
	
	public void setTenantIdentifier(String tenantId) {
		this.tenantIdentifier = tenantId;
	}
	
	public String getSchemaName() {
		return schemaName;
	}
	
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	
	/**
	 * The cap is a boxed Double, so a missing cap reads as null rather than 0.
	 */
	@Column(name = "max_allowed_storage_size")
	private Double storageSizeLimit;
	
	public void setStorageSizeLimit(Double storageSizeLimit){
		this.storageSizeLimit=storageSizeLimit;
	}
	
	public Double getStorageSizeLimit(){
		return this.storageSizeLimit;
	}
	
	public String getAccountGuid() {
		return accountGuid;
	}
	
	public void setAccountGuid(String accountGuid) {
		this.accountGuid = accountGuid;
	}
	
	public String getAccountId() {
		return accountId;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public String getEnvironmentGuid() {
		return environmentGuid;
	}
	
	public void setEnvironmentGuid(String environmentGuid) {
		this.environmentGuid = environmentGuid;
	}
	
	/**
	 * Includes only the id, tenant identifier and schema name; the account and environment values
	 * are left out.
	 */
	public String toString() {
		return "id=" + id + ", name=" + tenantIdentifier + ", schema=" + schemaName;
	}
}
