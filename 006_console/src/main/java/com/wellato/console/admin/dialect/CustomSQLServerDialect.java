/*
 * SQL Server dialect that changes only the cast type name for a single JDBC type code.
 */
package com.wellato.console.admin.dialect;

import org.hibernate.dialect.SQLServerDialect;

public class CustomSQLServerDialect extends SQLServerDialect
{
	@Override
	public String getCastTypeName(int code)
	{
		// Code 91 casts to "date"; every other code keeps the parent mapping.
		if (code == 91) {
			return "date";
		}
		else {
			return super.getCastTypeName(code);
		}
	}
}
