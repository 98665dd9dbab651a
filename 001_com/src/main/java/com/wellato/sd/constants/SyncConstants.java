package com.wellato.sd.constants;

/**
 * The default is upper-case MYSQL, and comparisons with equals are case-sensitive.
 */
public class SyncConstants {
	
	//Sync Server specific constants
	//Default persistent DB type
	public static final String PERSISTENT_DB_TYPE_DEFAULT = "MYSQL";
}
