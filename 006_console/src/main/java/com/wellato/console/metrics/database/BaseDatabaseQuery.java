package com.wellato.console.metrics.database;

import com.wellato.console.metrics.reports.MetricsFilter;
import com.wellato.console.metrics.reports.Rule;
import com.wellato.mobilefabric.fendenor.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseDatabaseQuery implements DatabaseQuery {
	
	private static final Logger LOGGER = Logger.getLogger(BaseDatabaseQuery.class);

	private static final String SERVICE_MAPPING_INSERT_QUERY = "insert into service_mapping(aid,serviceid,servicename,menuname,eventname) VALUES (?,?,?,?,?)";

	private static final String FORM_MAPPING_INSERT_QUERY = "insert into form_mapping(aid,formid,formname,menuname,eventname) VALUES (?,?,?,?,?)";

	/**
	 * It returns timetsmap with server timezone
	 * 
	 * @param tsColumn
	 *            it constains column name of timestamp on which you want to
	 *            apply addition of serverTimezoneOffset
	 * @param serverTimezoneOffset
	 *            server timezone offset with sign
	 * @return SQL expression of the timestamp shifted by the offset
	 */
	protected abstract String getTimestampWithTimezone(String tsColumn, int serverTimezoneOffset);

	/**
	 * Escapes a value so it can be embedded in a single-quoted SQL literal.
	 * 
	 * @param value
	 *            raw value, may be null
	 * @return escaped value, or null if value is null
	 */
	protected String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	
	/**
	 * Builds the WHERE clause to be used in queries. This method first checks
	 * for common conditions represented by field named defined in
	 * COMMON_COLUMN_NAMES and then builds secondary filter clause by checking
	 * remaining fields.
	 * 
	 * @param metricsFilter
	 * @param serverTimezoneOffset
	 * @return the WHERE clause without the WHERE keyword
	 */
	@Override
	public String buildWhereClause(MetricsFilter metricsFilter, int serverTimezoneOffset) {
		LOGGER.D().debugLog(Logger.T, "Building WHERE clause");
		StringBuilder filtersQuery = new StringBuilder();

		String commonWc = buildCommonConditions(metricsFilter.getRules(), serverTimezoneOffset);

		if (!StringUtils.isBlank(commonWc)) {
			filtersQuery.append(commonWc);
		}

		String wcs = buildWcs(metricsFilter.getRules());

		if (!StringUtils.isBlank(wcs)) {
			addAND(filtersQuery);
			filtersQuery.append(wcs);
		}
		LOGGER.D().debugLog(Logger.T, "Building WHERE clause");
		return filtersQuery.toString();
	}

	/**
	 * It is used to get other than common conditions and builds the query based
	 * on it and returns query string as response
	 * 
	 * @param rules
	 * @return the conditions for the non-common fields
	 */
	protected String buildWcs(List<Rule> rules) {
		LOGGER.D().debugLog(Logger.T, "Building Wcs method");
		StringBuilder filtersQuery = new StringBuilder();
		for (Rule rule : rules) {

			String fieldName = rule.getField();

			if (!COMMON_COLUMN_NAMES.contains(fieldName) && ("=".equalsIgnoreCase(rule.getOp()))) {
				addAND(filtersQuery);
				filtersQuery.append(fieldName + " " + rule.getOp() + "'" + escapeLiteral(rule.getData()) + "'");
			}
		}
		return filtersQuery.toString();
	}

	private static final List<String> COMMON_COLUMN_NAMES = new ArrayList<>(
			Arrays.asList("ts", "aname", "plat", "chnl", "atype", "m.aname", "svcid"));

	/**
	 * Used to buildCommonConditions like ts,m.aname etc from rules and returns
	 * the query as string value .Based on Rule object data return
	 * 
	 * @param rules
	 * @param serverTimezoneOffset
	 * @return the conditions for the common fields
	 */
	protected String buildCommonConditions(List<Rule> rules, int serverTimezoneOffset) {
		LOGGER.D().debugLog(Logger.T,"Before Building Common Conditions");
		StringBuilder wcs = new StringBuilder();
		for (Rule rule : rules) {
			StringBuilder condition = new StringBuilder();
			buildCondition(condition, rule.getField(), rule.getData(), serverTimezoneOffset);
			if (condition.length() > 0) {
				addAND(wcs);
				wcs.append(condition);
			}
		}
		LOGGER.D().debugLog(Logger.T,"After Building Common Conditions");
		return wcs.toString();
	}

	@Override
	public String buildOrderBy(String sortCol, String sortDir) {
		LOGGER.D().debugLog(Logger.T,"In build order by method");
		return (sortCol + " " + sortDir);
	}

	@Override
	public String buildGroupBy(MetricsFilter metricsFilter) {
		LOGGER.D().debugLog(Logger.T,"Before  Building Group By ");
		String groupBy = ",";
		List<Rule> rules = metricsFilter.getRules();
		for (Rule rule : rules) {
			String fieldName = rule.getField();
			if (!"ts".equalsIgnoreCase(fieldName)) {
				groupBy += (fieldName + ",");
			}
		}

		LOGGER.D().debugLog(Logger.T,"After  Building Group By ");
		return groupBy;
	}

	public static Class<?> getPropertyType(String propertyName, Class<?> objectClass) {
		LOGGER.D().debugLog(Logger.T," Before Get  Property Type");
		Class<?> retVal = null;
		Field[] methodList = objectClass.getDeclaredFields();
		for (Field key : methodList) {

			boolean isTransient = false;
			for (Annotation ann : key.getAnnotations()) {
				if (ann.annotationType() == Transient.class) {
					isTransient = true;
					break;
				}
			}

			if (!isTransient && propertyName.equalsIgnoreCase(key.getName())) {
				retVal = key.getType();
				break;
			}

		}
		LOGGER.D().debugLog(Logger.T," After Get  Property Type");
		return retVal;

	}

	@Override
	public String getServiceMappingInsertQuery() {
		return SERVICE_MAPPING_INSERT_QUERY;
	}

	@Override
	public String getFormMappingInsertQuery() {
		return FORM_MAPPING_INSERT_QUERY;
	}
	/***
	 * It used to build the query based on field name(or Key) and value of field
	 * 
	 * @param wcs
	 * @param fieldName
	 * @param fieldValue
	 * @param serverTimezoneOffset
	 */
	private void buildCondition(StringBuilder wcs, String fieldName, String fieldValue, int serverTimezoneOffset) {

		if ("ts".equalsIgnoreCase(fieldName)) {
			addTimeRangeCondition(wcs, fieldValue, serverTimezoneOffset);
		} else if ("m.aname".equalsIgnoreCase(fieldName) && fieldValue != null) {
			wcs.append("m.aname = '" + escapeLiteral(fieldValue) + "'");
		} else if ("plat".equalsIgnoreCase(fieldName)) {
			addCondition(wcs, "plat", fieldValue,
					Arrays.asList("BlackBerry", "iPad", "iPod", "iPhone", "Android", "WebOS", "Symbian",
							"SymbOS", "J2ME", "Windows"));
		} else if ("chnl".equalsIgnoreCase(fieldName)) {
			addCondition(wcs, "chnl", fieldValue,
					Arrays.asList("mobile", "desktop", "tablet"));
		} else if ("atype".equalsIgnoreCase(fieldName)) {
			addCondition(wcs, "atype", fieldValue,
					Arrays.asList("native", "spa", "mobileweb", "hybrid"));
		} else if ("svcid".equalsIgnoreCase(fieldName)) {
			wcs.append("svcid" + " = '" + escapeLiteral(fieldValue) + "'");
		}
	}
	
	/***
	 * It will add 'AND' clause if StringBuilder object contain some details
	 * @param wcs
	 */
	private void addAND(StringBuilder wcs) {
		if (wcs.length() > 0) {
			wcs.append(" AND ");
		}
	}

	/**
	 * It is used to add time range condition to query
	 * 
	 * @param wcs
	 *            Query string builder
	 * @param fieldValue
	 *            timerange string with 'to' keyword in between dates
	 * @param serverTimezoneOffset
	 *            value of serverTimezoneOffset
	 */
	private void addTimeRangeCondition(StringBuilder wcs, String fieldValue, int serverTimezoneOffset) {

		final String[] dateStrArray = fieldValue.split("to");
		if (dateStrArray.length > 1) {
			String startDate = dateStrArray[0].trim(), endDate = dateStrArray[1].trim();
			if (!startDate.contains(":")) {
				startDate += " 00:00:00";
			}
			if (!endDate.contains(":")) {
				endDate += " 23:59:59";
			}
			startDate = getTimestampWithTimezone("'" + escapeLiteral(startDate) + "'", -serverTimezoneOffset);
			endDate = getTimestampWithTimezone("'" + escapeLiteral(endDate) + "'", -serverTimezoneOffset);
			wcs.append("ts >= " + startDate + " AND  ts <= " + endDate);

		}
	}

	/***
	 * It will add condition between key and value. If value is "ALL" then it
	 * adds validValues as IN clause
	 * 
	 * @param wcs
	 * @param fieldName
	 * @param fieldValue
	 * @param validValues
	 */
	private void addCondition(StringBuilder wcs, String fieldName, String fieldValue, List<String> validValues) {

		if ("ALL".equalsIgnoreCase(fieldValue)) {
			wcs.append(fieldName);// append fieldName
			wcs.append(" IN (");// append in and openBrackets
			// append all validValues in IN caluse with comma separated and
			// closed with closeBrackets
			boolean first = true;
			for (String validValue : validValues) {
				if (!first) {
					wcs.append(",");
				}
				first = false;
				wcs.append("'");
				wcs.append(validValue);
				wcs.append("'");
			}
			wcs.append(")");// append close brackets
		} else {
			// add fieldName and fieldValue by adding '=' in between
			wcs.append(fieldName);
			wcs.append(" = '");
			wcs.append(escapeLiteral(fieldValue));
			wcs.append("'");
		}
	}

}
