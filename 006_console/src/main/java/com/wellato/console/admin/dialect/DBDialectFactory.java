/*
 * Maps an admin database type name, matched case-insensitively, to the class name of one of the
 * custom Hibernate dialects above; "mysql" and "mariadb" both get the MySQL dialect.
 */
package com.wellato.console.admin.dialect;

public final class DBDialectFactory
{
	public static String getHibernateDialect(String adminDBType)
	{
		if("db2".equalsIgnoreCase(adminDBType))
		{
			return CustomDB2Dialect.class.getName();
		}
		else if("sqlserver".equalsIgnoreCase(adminDBType))
		{
			return CustomSQLServerDialect.class.getName();
		}
		else if("mysql".equalsIgnoreCase(adminDBType))
		{
			return CustomMySQLDialect.class.getName();
		}
		else if("mariadb".equalsIgnoreCase(adminDBType))
		{
			return CustomMySQLDialect.class.getName();
		}
		else if("oracle".equalsIgnoreCase(adminDBType))
		{
			return CustomOracleDialect.class.getName();
		}
		else
		{
			// A null or unrecognised type yields null, because equalsIgnoreCase on a literal
			// returns false for null.
			return null;
		}
	}
	
	/**
	 * Private so the class is used only through its static method.
	 */
	private DBDialectFactory()
	{
		
	}
}
