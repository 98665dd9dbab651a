/*
 * Static helpers for the legacy report views. They map enum names to report labels, turn JSON
 * filter rules into a flat map, parse dates, count days in a range, and derive an app-type label
 * from app type, platform and channel.
 */
package com.wellato.console.metrics.reports;

import com.wellato.mobilefabric.fendenor.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class ReportsUtil {

	private static final Logger LOGGER = Logger.getLogger(ReportsUtil.class);

	private static final int MILLISECONDS_IN_A_DAY = 86400000;

	/**
	 * Constant names are the lookup keys and are case-sensitive, and reportMode holds the label
	 * that getValue returns.
	 */
	public enum LegacyReportEnum {
		Daily("Daily"), Month("Monthly"), Year("Yearly"), HOUR("Hourly"), android(
				"Android"), blackberry("BlackBerry"), ios("iPhone"), j2me(
				"j2me"), windows("Windows"), SPA("Spa"), MobileWeb("Thin"), Tablet(
				"Tab"), Desktop("Desktop");

		private final String reportMode;

		LegacyReportEnum(String reportMode) {
			this.reportMode = reportMode;
		}

	}

	/**
	 * Null gives an empty string, and an unknown name makes valueOf throw
	 * IllegalArgumentException. Example: "ios" gives "iPhone" and "Month" gives "Monthly".
	 */
	public static String getValue(String reportMode) {
		String retVal = "";
		if (reportMode != null) {
			retVal = LegacyReportEnum.valueOf(reportMode).reportMode;
		}
		return retVal;
	}

	/**
	 * Needs a non-null filter string, since a null one maps to null and the getRules call then
	 * fails. Rules with other field names are skipped.
	 */
	public static Map<String, String> buildFilterMap(String filters) {
		Map<String, String> filterMap = new HashMap<>();
		MetricsFilter metricsFilter = MetricsObjectMapper.map(filters);
		metricsFilter.getRules().forEach(
				rule -> setFilterValue(filterMap, rule));

		return filterMap;
	}

	/**
	 * Returns null, after logging, when the text cannot be parsed.
	 */
	public static Date getDate(String dateStr, DateFormat formatter) {
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (ParseException e) {
			LOGGER.E().errorLog(Logger.T, "error while parsing the date", e);
		}
		return date;
	}

	/**
	 * Yearly mode returns 12 without reading the dates. Other modes need both dates and truncate
	 * the difference to whole days, so a 36-hour span counts as 1.
	 */
	public static int getTotalDays(String reportMode, Date startDt, Date endDt) {
		int dayCnt = 0;
		int dayCountInYearlyMode = 12;
		if (reportMode != null && "Yearly".equalsIgnoreCase(reportMode)) {
			dayCnt = dayCountInYearlyMode;
		} else {
			dayCnt = (int) ((endDt.getTime() - startDt.getTime()) / MILLISECONDS_IN_A_DAY);
		}
		return dayCnt;
	}

	public static String getSelAppType(String appType, String platform,
			String channel) {
		LOGGER.D().debugLog(Logger.T,
				"Entering getSelAppType {} platform {} channel {}", appType,
				platform, channel);

		String appTypeName = "";

		// Example: SPA with platform iOS and channel Tablet gives "SpaIpad". Types other than SPA
		// and mobileweb fall back to getValue on the platform, so "android" gives "Android".
		if ("SPA".equalsIgnoreCase(appType)) {
			appTypeName = "Spa" + getActualPlatform(platform, channel);
		} else if ("mobileweb".equalsIgnoreCase(appType)) {
			appTypeName = "Thin";
		} else {
			appTypeName = ReportsUtil.getValue(platform);
		}

		LOGGER.D().debugLog(Logger.T, "Exiting getSelAppType {}", appTypeName);
		return appTypeName;
	}

	private static String getActualPlatform(String platform, String channel) {
		if ("iOS".equalsIgnoreCase(platform)) {
			platform = "Tablet".equalsIgnoreCase(channel) ? "Ipad" : "Iphone";
		} else if ("Android".equalsIgnoreCase(platform)) {
			platform = "Tablet".equalsIgnoreCase(channel) ? "AndroidTab"
					: "Android";
		} else if ("Desktop".equalsIgnoreCase(channel)) {
			platform = "DesktopWeb";
		}
		return platform;
	}

	private static void setFilterValue(Map<String, String> filterMap, Rule rule) {
		String fieldValue = rule.getData();
		String field = rule.getField();
		if ("ts".equalsIgnoreCase(field)) {
			// String.split treats "to" as a regex and splits at every occurrence, so "AtoB" gives
			// A and B. Spaces around "to" stay in the values, and a value without "to" adds
			// nothing.
			String[] dateStrArray = fieldValue.split("to");
			if (dateStrArray != null && dateStrArray.length > 1) {
				filterMap.put("startDate", dateStrArray[0]);
				filterMap.put("endDate", dateStrArray[1]);
			}
		} else if ("selApp".equalsIgnoreCase(field)) {
			filterMap.put("selApp", fieldValue);
		} else if ("atype".equalsIgnoreCase(field)) {
			filterMap.put("atype", fieldValue);
		} else if ("plat".equalsIgnoreCase(field)) {
			filterMap.put("plat", fieldValue);
		} else if ("chnl".equalsIgnoreCase(field)) {
			// Stored under the key "channel", while selApp, atype and plat keep their field names.
			filterMap.put("channel", fieldValue);
		}
	}

	private ReportsUtil() {

	}
}
