/*
 * Hibernate MySQL 5 dialect with no overrides; DBDialectFactory returns it for both "mysql" and
 * "mariadb".
 */
package com.wellato.console.admin.dialect;

import org.hibernate.dialect.MySQL5Dialect;

public class CustomMySQLDialect extends MySQL5Dialect
{
	
}
