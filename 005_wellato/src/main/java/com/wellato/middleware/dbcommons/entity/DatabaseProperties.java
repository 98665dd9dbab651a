package com.wellato.middleware.dbcommons.entity;

/**
 * One configuration property as stored in the database: a server_configuration row.
 */
public class DatabaseProperties {

	private final String propertyName;
	private final String propertyValue;

	public DatabaseProperties(final String propertyName, final String propertyValue) {
		this.propertyName = propertyName;
		this.propertyValue = propertyValue;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
