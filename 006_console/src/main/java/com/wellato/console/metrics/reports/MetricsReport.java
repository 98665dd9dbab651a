/*
 * Contract whose setters a report factory or caller fills before asking getReportData for rows,
 * given JSON filters, sort settings and an aggregation type.
 */
package com.wellato.console.metrics.reports;

import com.google.gson.JsonArray;
import com.wellato.console.metrics.dao.MetricsDAO;
import com.wellato.console.metrics.database.DatabaseQuery;

import java.util.ResourceBundle;

public interface MetricsReport {

	JsonArray getReportData(final String filters, final String sortCol,
			final String sortDir, final String aggType);

	void setQueryResource(ResourceBundle queryResource);

	void setDatabaseQuery(DatabaseQuery databaseQuery);

	void setMetricsDao(MetricsDAO metricsDao);

	void setServerTimezoneOffset(int serverTimezoneOffset);

}
