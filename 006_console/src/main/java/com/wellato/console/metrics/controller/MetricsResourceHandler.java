/*
 * Backs the metrics controller with report JSON, the basic-reports page model and per-application
 * service lists. A report is chosen by the configured reports database type through
 * MetricsReportsFactory, given the DAO and server timezone offset, then asked for its rows. The
 * page model is filled from the settings service.
 */
package com.wellato.console.metrics.controller;

import com.google.gson.JsonArray;
import com.wellato.console.admin.domain.ReportsSettings;
import com.wellato.console.admin.service.ReportsSettingsOp;
import com.wellato.console.admin.service.ServerConsoleProperties;
import com.wellato.console.metrics.dao.MetricsDAO;
import com.wellato.console.metrics.reports.MetricsReport;
import com.wellato.console.metrics.reports.MetricsReportsFactory;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.ModelAndView;

@Component
public class MetricsResourceHandler {
	@Autowired
	private MetricsDAO metricsDao;
	@Autowired
	private ReportsSettingsOp settingsOp;
	@Autowired
	private ServerConsoleProperties consoleProperties;

	private static final String AGGREGATE_OPTIONS = "aggregateOptions";
	private static final String APPLICATION_TYPES = "applicationTypes";
	private static final String CHANNELS = "channels";
	private static final String PLATFORMS = "platforms";
	private static final String APP_NAMES = "appNames";
	private static final String ALL = "All";
	private static final Logger LOGGER = Logger.getLogger(MetricsResource.class);

	/**
	 * Returns the report rows serialized as a JSON array string and logs the elapsed milliseconds
	 * between entry and exit.
	 */
	String getReport(String reportType, String sortCol, String sortDir, String filters, String aggType) {
		long startTime = System.currentTimeMillis();
		LOGGER.D().debugLog(Logger.T, "Entering getReport with params {} filters {} aggType {}. "
				+ "execution started at {}", reportType, filters, aggType, startTime);
		// default aggType to MONTH
		if (StringUtils.isBlank(aggType)) {
			// A null, empty or whitespace-only aggType, for example "  ", becomes "MONTH" before
			// it reaches the report.
			aggType = "MONTH";
		}

		// The report implementation depends on both the reports database type and the requested
		// reportType, and it receives the DAO and timezone offset before any data is requested.
		final MetricsReport report = MetricsReportsFactory.getInstance(consoleProperties.getReportsDBType())
				.getMetricsReport(reportType);
		report.setMetricsDao(metricsDao);
		report.setServerTimezoneOffset(settingsOp.getServerTimezoneOffset());

		// Filters, sort column and direction pass through unchanged, and a missing value stays
		// null.
		final JsonArray result = report.getReportData(filters, sortCol, sortDir, aggType);
		long endTime = System.currentTimeMillis();
		LOGGER.D().debugLog(Logger.T, "Actual time took to execute {} ::: {}", reportType, (endTime - startTime));
		LOGGER.D().debugLog(Logger.T, "Exiting getReport");
		return result.toString();
	}

	/**
	 * Basic Reports.
	 * 
	 * @return returns the view of Basic Reports page.
	 */
	ModelAndView loadBasicReports() {
		final ModelAndView mav = new ModelAndView("basicreports");
		LOGGER.D().debugLog(Logger.T, "Entering loadBasicReports");
		// Any exception stops filling the model. The view is still returned, holding only the
		// objects added before the failure.
		try {
			final Map<String, String> aggregateOpt = settingsOp.getAggregateOptions();
			mav.addObject(AGGREGATE_OPTIONS, aggregateOpt);

			final Map<String, String> appTypeOpt = settingsOp.getApplicationTypeOption();
			// "All" is added as both key and value so the page can offer an all-values choice for
			// application type, channel and platform.
			appTypeOpt.put(ALL, ALL);
			mav.addObject(APPLICATION_TYPES, appTypeOpt);

			final Map<String, String> channelOpt = settingsOp.getChannelOption();
			channelOpt.put(ALL, ALL);
			mav.addObject(CHANNELS, channelOpt);

			final Map<String, String> platformOpt = settingsOp.getPlatformOption();
			platformOpt.put(ALL, ALL);
			mav.addObject(PLATFORMS, platformOpt);

			final Map<String, String> appNames = settingsOp.getAllApplicationNames();
			mav.addObject(APP_NAMES, appNames);
			ReportsSettings setting = settingsOp.getConfigByName("servertimezone");
			// A missing "servertimezone" setting puts an empty string in the model, so the page
			// always receives the attribute.
			mav.addObject("servertimezone",
					(setting != null) ? GeneralUtils.getTimezoneName(setting.getConfig_value()) : "");
			LOGGER.D().debugLog(Logger.T, "After Loading Basic Reports");
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "error while loading basic reports options ", e);
		}
		LOGGER.D().debugLog(Logger.T, "Exiting loadBasicReports");
		return mav;
	}

	/**
	 * Get List Of services Id And Names By AppId.
	 *
	 * @param appID
	 *            Application ID.
	 * @return returns the List of Service Ids and Names
	 */
	JsonResponse getAllServiceForAppId(String appID) {
		JsonResponse json = new JsonResponse();
		// The service list from the settings service is wrapped unchanged as the result of the
		// JSON response.
		json.setResult(settingsOp.getServiceIdsByAppId(appID));
		return json;
	}

	boolean isCloudMode() {
		// When this is true, the controller answers 404 for the basic-reports page and the service
		// list.
		return MiddlewareUtils.isAmazonS3Support();
	}

}
