/*
 * Hibernate Oracle 10g dialect with no overrides; DBDialectFactory returns its class name for
 * "oracle".
 */
package com.wellato.console.admin.dialect;

import org.hibernate.dialect.Oracle10gDialect;

public class CustomOracleDialect extends Oracle10gDialect
{
	
}
