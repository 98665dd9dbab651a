/*
 * Runs a report as SQL and returns its rows as a Gson JsonArray. getReportData looks up a query
 * template in the ResourceBundle under the subclass prefix plus aggType. It fills the template
 * with a WHERE fragment built from the JSON filters and the server timezone offset, then runs it
 * on the DAO's reports JdbcTemplate. The DAO, bundle and DatabaseQuery setters must be called
 * before getReportData, since all three are used there; the offset defaults to 0. Each run also
 * records the result's column names for getColumnList.
 */
package com.wellato.console.metrics.reports;

import com.google.gson.JsonArray;
import com.wellato.console.metrics.dao.MetricsDAO;
import com.wellato.console.metrics.database.DatabaseQuery;
import com.wellato.console.metrics.database.MetricsRowMapper;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.JdbcUtils;

public abstract class AbstractMetricsReport implements MetricsReport {

	private MetricsDAO metricsDao;
	private int serverTimezoneOffset;
	private ResourceBundle queryResource;
	private DatabaseQuery databaseQuery;
	/**
	 * Replaced on every getReportData run with that result's column names, and empty until the
	 * first run.
	 */
	private List<String> columns = new ArrayList<>();

	private static final Logger LOGGER = Logger
			.getLogger(AbstractMetricsReport.class);

	@Override
	public JsonArray getReportData(final String filters, final String sortCol,
			final String sortDir, final String aggType) {

		LOGGER.D().debugLog(Logger.T, "Entering getReportData");
		final String query = getReportQuery(filters, sortCol, sortDir, aggType);
		
		final MetricsRowMapper rowMapper = new MetricsRowMapper();
		long startTime = System.currentTimeMillis();
		LOGGER.D().debugLog(Logger.T, "{} ({}) Query  : {}",
				getClass().getSimpleName(),aggType, query);
		
		LOGGER.D().debugLog(Logger.T, "Execution started at {}", startTime);

		// The extractor reads column names from the metadata before reading rows, so even a query
		// with no rows updates the column list. JdbcUtils.lookupColumnName prefers the column
		// label, so SQL aliases appear in it.
		JsonArray result = metricsDao.getReportsJdbcTemplate().query(query,
				new ResultSetExtractor<JsonArray>() {
					@Override
					public JsonArray extractData(ResultSet resultSet)
							throws SQLException, DataAccessException {
						ResultSetMetaData rsmd = resultSet.getMetaData();
						int columnCount = rsmd.getColumnCount();
						List<String> colNames = new ArrayList<>();
						for (int i = 1; i <= columnCount; i++) {
							String column = JdbcUtils.lookupColumnName(rsmd, i);
							colNames.add(column);
						}
						columns = colNames;
						JsonArray result = new JsonArray();
						int index = 0;
						while (resultSet.next()) {
							// The running index is passed as the row number, and mapped rows are
							// appended in result-set order.
							result.add(rowMapper.mapRow(resultSet, index));
							index++;
						}

						LOGGER.D().debugLog(Logger.T, "Results are {}", result);
						return result;
					}
				});
		long endTime = System.currentTimeMillis();
		LOGGER.D().debugLog(Logger.T,
				"Actual time took to execute query {} : {}", query,
				(endTime - startTime));
		LOGGER.D().debugLog(Logger.T, "Exiting getReportData");
		
		return result;
	}

	public ResourceBundle getQueryResource() {
		return queryResource;
	}

	@Override
	public void setQueryResource(ResourceBundle queryResource) {
		this.queryResource = queryResource;
	}

	public DatabaseQuery getDatabaseQuery() {
		return databaseQuery;
	}

	@Override
	public void setDatabaseQuery(DatabaseQuery databaseQuery) {
		this.databaseQuery = databaseQuery;
	}

	public MetricsDAO getMetricsDao() {
		return metricsDao;
	}

	@Override
	public void setMetricsDao(MetricsDAO metricsDao) {
		this.metricsDao = metricsDao;
	}

	public int getServerTimezoneOffset() {
		return serverTimezoneOffset;
	}

	@Override
	public void setServerTimezoneOffset(int serverTimezoneOffset) {
		this.serverTimezoneOffset = serverTimezoneOffset;
	}

	/**
	 * Returns the list held from the latest getReportData call on this instance.
	 */
	public List<String> getColumnList() {
		return columns;
	}

	/**
	 * Subclasses supply the bundle key prefix to which aggType is appended.
	 */
	public abstract String getQueryKeyPrefix();

	public String getReportQuery(String filters, String sortCol,
			String sortDir, String aggType) {
		LOGGER.D().debugLog(Logger.T, "Entering getReportQuery {} aggtype {}",
				filters, aggType);
		// Example: prefix "APP_USAGE_QUERY_" with aggType "Daily" looks up the key
		// "APP_USAGE_QUERY_Daily". A missing key makes getString throw MissingResourceException.
		String queryKey = getQueryKeyPrefix() + aggType;
		// without filter rules the report covers all rows
		String filtersQuery = "TRUE";
		if (StringUtils.isNotBlank(filters)) {
			MetricsFilter metricsFilter = MetricsObjectMapper.map(filters);
			// Filters that build a blank WHERE clause keep the TRUE default, while invalid JSON
			// throws from MetricsObjectMapper.
			filtersQuery = StringUtils.defaultIfBlank(buildWhereClause(metricsFilter, sortCol, sortDir), filtersQuery);
		}
		String query = getQueryResource().getString(queryKey);
		// MessageFormat puts the filter SQL at {0} and the offset at {1}. The offset is formatted
		// as a locale number, so 19800 becomes "19,800" in an English locale. Single quotes in the
		// template act as quoting and must be doubled to appear literally.
		query = MetricsUtil.formatMessage(query, filtersQuery,
				getServerTimezoneOffset());
		LOGGER.D().debugLog(Logger.T, "Exiting getReportQuery");
		return query;
	}

	/**
	 * Delegates to the shared DatabaseQuery with the server offset, and subclasses may override
	 * it.
	 */
	public String buildWhereClause(MetricsFilter metricsFilter, String sortCol,
			String sortDir) {
		return getDatabaseQuery().buildWhereClause(metricsFilter,
				getServerTimezoneOffset());
	}

}
