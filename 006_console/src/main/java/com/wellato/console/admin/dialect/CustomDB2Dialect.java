/*
 * Hibernate DB2 dialect with no overrides; DBDialectFactory returns its class name for "db2".
 */
package com.wellato.console.admin.dialect;

import org.hibernate.dialect.DB2Dialect;

public class CustomDB2Dialect extends DB2Dialect
{
	
}
