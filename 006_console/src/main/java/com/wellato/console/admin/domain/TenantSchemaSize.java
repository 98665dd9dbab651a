/*
 * Pairs a schema name with its measured size as a serializable value. The size is a boxed Double
 * that stays null until set, and this class fixes no unit for it.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;

public class TenantSchemaSize implements Serializable {

	private static final long serialVersionUID = 1L;
	private String schemaName;
	private Double schemaSize;
	
	
	public String getSchemaName() {
		return schemaName;
	}
	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
	public Double getSchemaSize() {
		return schemaSize;
	}
	public void setSchemaSize(Double schemaSize) {
		this.schemaSize = schemaSize;
	}
	
}
