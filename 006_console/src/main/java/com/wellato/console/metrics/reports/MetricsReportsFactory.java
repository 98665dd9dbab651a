/*
 * Maps report type names to constructors of report classes and hands out new reports preloaded
 * with a query bundle and DatabaseQuery for one database type. The single factory reads the bundle
 * named by the database type plus "_queries", along with its DatabaseQuery, when it is first
 * created. Callers still have to set the DAO and timezone offset on each report before running it.
 */
package com.wellato.console.metrics.reports;

import com.wellato.console.metrics.database.DatabaseQuery;
import com.wellato.console.metrics.database.DatabaseQueryFactory;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public final class MetricsReportsFactory {

	private static final Logger LOGGER = Logger
			.getLogger(MetricsReportsFactory.class);
	private static final String APP_USAGE = "AppUsage";
	private static final String REQUESTS_PER_SERVICE = "RequestsPerService";
	private static final String REQUESTS_PER_FORM = "RequestsPerForm";
	private static final String SESSIONS_PER_DEVICE = "SessionsPerDevice";
	private static final String SERVICE_DURATION = "ServiceDuration";
	private static final String SERVICE_DURATION_DETAIL = "ServiceDurationDetail";

	private static final String TRAFFIC_REPORT_VISITORS_TC = "TrafficRepTCVisitors";
	private static final String TRAFFIC_REPORT_PAGEVIEW_TC = "TrafficRepTCPageView";

	/**
	 * Created lazily on the first getInstance call and kept for the life of the class.
	 */
	private static MetricsReportsFactory instance = null;
	private final Map<String, Supplier<? extends MetricsReport>> factoryMap;

	private ResourceBundle queryResource;
	private DatabaseQuery databaseQuery;

	private MetricsReportsFactory(String reportsDbType) {
		this.queryResource = ResourceBundle.getBundle(reportsDbType
				+ "_queries");
		this.databaseQuery = DatabaseQueryFactory.getDatabaseQuery(reportsDbType);
		this.factoryMap = initMap();
	}

	public static MetricsReportsFactory getInstance(String reportsDbType) {
		LOGGER.D().debugLog(Logger.T, "getting MetricsReportsFactory instance");
		// Only the first call's reportsDbType is used, and later calls return the same instance
		// whatever type they pass.
		if (instance == null) {
			instance=new MetricsReportsFactory(reportsDbType);
		}
		LOGGER.D().debugLog(Logger.T, "MetricsReportsFactory instance is {}", instance);
		return instance;
	}

	/**
	 * Each call builds a fresh report, so the column list of one report is not shared with
	 * another. Example: "AppUsage" yields a new AppUsageReport, while an unknown type returns
	 * null.
	 */
	public MetricsReport getMetricsReport(String reportType) {
		LOGGER.D().debugLog(Logger.T, "Entering getMetricsReport");
		MetricsReport report = null;
		Supplier<? extends MetricsReport> supplier = factoryMap.get(reportType);
		if (supplier != null) {
			report = supplier.get();
			// Every report from this factory shares the same bundle and DatabaseQuery objects.
			// Replacing them through the setters affects only reports handed out afterwards.
			report.setDatabaseQuery(databaseQuery);
			report.setQueryResource(queryResource);
		}
		LOGGER.D().debugLog(Logger.T, "Exiting getMetricsReport");
		return report;
	}

	public ResourceBundle getQueryResource() {
		return queryResource;
	}

	public void setQueryResource(ResourceBundle queryResource) {
		this.queryResource = queryResource;
	}

	public DatabaseQuery getDatabaseQuery() {
		return databaseQuery;
	}

	public void setDatabaseQuery(DatabaseQuery databaseQuery) {
		this.databaseQuery = databaseQuery;
	}

	/**
	 * Keys are case-sensitive report type names, and each value is a constructor reference.
	 */
	private static Map<String, Supplier<? extends MetricsReport>> initMap() {
		Map<String, Supplier<? extends MetricsReport>> map = new HashMap<>();
		map.put(APP_USAGE, AppUsageReport::new);
		map.put(REQUESTS_PER_SERVICE, RequestsPerServiceReport::new);
		map.put(REQUESTS_PER_FORM, RequestPerFormReport::new);
		map.put(SESSIONS_PER_DEVICE, SessionPerDeviceReport::new);
		map.put(SERVICE_DURATION, ServiceDurationReport::new);
		map.put(SERVICE_DURATION_DETAIL, ServiceDurationDetailReport::new);
		map.put(TRAFFIC_REPORT_VISITORS_TC, TrafficTCVisitorsReport::new);
		map.put(TRAFFIC_REPORT_PAGEVIEW_TC, TrafficTCPageViewReport::new);
		return map;
	}
}
