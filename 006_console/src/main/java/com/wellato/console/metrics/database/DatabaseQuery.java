/*
 * Contract for database-specific SQL fragment builders: WHERE, ORDER BY and GROUP BY text from a
 * MetricsFilter, plus mapping-table insert statements.
 */
package com.wellato.console.metrics.database;

import com.wellato.console.metrics.reports.MetricsFilter;

public interface DatabaseQuery {
	public String buildWhereClause(MetricsFilter metricsFilter, int serverTimezoneOffset);

	public String buildOrderBy(String sortCol, String sortDir);

	public String buildGroupBy(MetricsFilter metricsFilter);

	public String getServiceMappingInsertQuery();

	public String getFormMappingInsertQuery();
}
