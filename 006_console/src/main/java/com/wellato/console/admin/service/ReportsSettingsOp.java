/*
 * Reads and updates report configuration rows in the reports_settings table, and lists application
 * names and service ids from the middleware tables, all through the JdbcTemplate supplied by
 * MetadataDAO. Rows are grouped by config_type, using the type constants declared at the end of
 * the class, and flagged by a selected column. Typed helpers turn the selected rows of a type into
 * a map from name to value. Updates stamp each row with the current date and the logged-in user,
 * and the server timezone setting is converted into a raw offset in minutes.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.domain.ReportsSettings;
import com.wellato.console.admin.util.AdminUtil;
import com.wellato.console.metrics.dao.MetadataDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service("ReportsSettingsOp")
public class ReportsSettingsOp {

	/**
	 * Each query binds its values through ? placeholders, in the order the values are passed to
	 * executeQuery.
	 */
	private static final String GET_CONFIG_BY_NAME = "select * from reports_settings c where config_name=?";
	private static final String GET_CONFIG_BY_TYPE = "select * from reports_settings c where config_type=?";
	private static final String GET_CONFIG_BY_SELECTED_TYPE = "select * from reports_settings c where selected = ? AND config_type=?";	
	private static final String UPDATE_SELECTED_QUERY = "UPDATE reports_settings SET selected=?, updated_date=?, updated_by=? WHERE config_name=?";
	private static final String UPDATE_CONFIG_QUERY = "UPDATE reports_settings SET config_value=?, selected=?, updated_date=?, updated_by=? WHERE config_name=?";
	private static final String GET_APPS_FRM_MIDDLEWARE_SESSIONS = "select distinct aname from middleware_sessions";
	private static final String GET_SERVICE_IDS_BY_APPID_MIDDLEWARE_REQUESTS = "select distinct svcid from middleware_requests where aname = ?";
	
	@Autowired
	private MetadataDAO metadataDao;

	/**
	 * The template is fetched from MetadataDAO on each call rather than stored in a field.
	 */
	JdbcTemplate getMetadataJdbcTemplate() {
		return metadataDao.getMetadataJdbcTemplate();
	}

	/**
	 * BeanPropertyRowMapper fills a ReportsSettings for each row by matching column names to bean
	 * properties.
	 */
	List<ReportsSettings> executeQuery(String query, Object... paramArray) {
		return getMetadataJdbcTemplate().query(query, paramArray,
				new BeanPropertyRowMapper<ReportsSettings>(
						ReportsSettings.class));
	}

	public ReportsSettings getConfigByName(String configName) {
		List<ReportsSettings> configList = executeQuery(
				GET_CONFIG_BY_NAME, configName);
		// Only the first row is used if several share the name, and null is returned when none
		// match.
		if (configList != null && configList.size() > 0) {
			ReportsSettings config = configList.get(0);
			return config;
		}
		return null;
	}

	public List<ReportsSettings> getAllOptions(String configType) {
		List<ReportsSettings> configList = executeQuery(
				GET_CONFIG_BY_TYPE, configType);
		return configList;
	}

	public List<ReportsSettings> getOptions(String configType, boolean selected) {
		List<ReportsSettings> configList = executeQuery(
				GET_CONFIG_BY_SELECTED_TYPE, selected, configType);
		return configList;
	}

	public List<ReportsSettings> getSelectedOptions(String configType) {
		List<ReportsSettings> configList = executeQuery(
				GET_CONFIG_BY_SELECTED_TYPE, true, configType);
		return configList;
	}

	public List<ReportsSettings> getAllPlatforms() {
		return getAllOptions(PLATFORM);
	}

	public List<ReportsSettings> getAllChannels() {
		return getAllOptions(CHANNEL);
	}

	public List<ReportsSettings> getAllApplicationTypes() {
		return getAllOptions(APPLICATION_TYPE);
	}

	public Map<String, String> getPlatformOption() {
		List<ReportsSettings> platformOptions = getSelectedOptions(PLATFORM);
		Map<String, String> platformOptionsMap = buildMapFromList(platformOptions);
		return platformOptionsMap;
	}

	private Map<String, String> buildMapFromList(List<ReportsSettings> options) {
		// A TreeMap keeps the entries sorted by config name; if two rows have the same name, the
		// later row's value replaces the earlier one.
		Map<String, String> optionsMap = new TreeMap<String, String>();
		for (ReportsSettings config : options) {
			optionsMap.put(config.getConfig_name(), config.getConfig_value());
		}
		return optionsMap;
	}

	public Map<String, String> getChannelOption() {
		List<ReportsSettings> optList = getSelectedOptions(CHANNEL);
		Map<String, String> optMap = buildMapFromList(optList);
		return optMap;
	}

	public Map<String, String> getApplicationTypeOption() {
		List<ReportsSettings> optList = getSelectedOptions(APPLICATION_TYPE);
		Map<String, String> optMap = buildMapFromList(optList);
		return optMap;
	}

	public Map<String, String> getAggregateOptions() {
		List<ReportsSettings> optList = getSelectedOptions(AGGREGATE);
		Map<String, String> optMap = buildMapFromList(optList);
		return optMap;
	}
	

	public Map<String, String> getAllApplicationNames() {
		// Both the key and the value are the application name, so each distinct name appears once.
		Map<String, String> applicationMap = new HashMap<String, String>();
		List<Map<String, Object>> results = executeQueryForList(GET_APPS_FRM_MIDDLEWARE_SESSIONS);

		for (Map<String, Object> m : results) {
			String aname = (String) m.get("aname");
			applicationMap.put(aname, aname);
		}
		return applicationMap;
	}

	public List<String> getServiceIdsByAppId(String appId) {

		List<String> serviceNameList = new ArrayList<String>();

		List<Map<String, Object>> results = executeQueryForList(
				GET_SERVICE_IDS_BY_APPID_MIDDLEWARE_REQUESTS, appId);

		for (Map<String, Object> m : results) {
			serviceNameList.add((String) m.get("svcid"));
		}

		return serviceNameList;
	}
	
	public List<Map<String, Object>> executeQueryForList(String query,
			Object... paramArray) {
		// Each row comes back as a column-name-to-value map, which the callers read by column
		// label.
		return getMetadataJdbcTemplate().queryForList(query, paramArray);
	}

	public boolean updateOption(String configName, boolean selected) {
		// The method reports true only if at least one row with this config_name was changed, so
		// an unknown name gives false.
		if (getMetadataJdbcTemplate().update(
				UPDATE_SELECTED_QUERY,
				new Object[] { selected, new Date(),
						AdminUtil.getLoggedInUserName(), configName }) > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean updateOption(ReportsSettings settingsObj) {
		// A null object or null name returns false without running a query, and a null selected
		// value is stored as false, which also changes the passed object.
		if (settingsObj != null && settingsObj.getConfig_name() != null) {
			if (settingsObj.getSelected() == null) {
				settingsObj.setSelected(false);
			}
			if (getMetadataJdbcTemplate().update(
					UPDATE_CONFIG_QUERY,
					new Object[] { settingsObj.getConfig_value(),
							settingsObj.getSelected(), new Date(),
							AdminUtil.getLoggedInUserName(),
							settingsObj.getConfig_name() }) > 0) {
				return true;
			}
		}
		return false;
	}

	public int getServerTimezoneOffset(){
		int timezoneOffset=0;
		int milliSecsInOneMinute=60000;
		ReportsSettings setting = getConfigByName(SERVER_TIMEZONE);
		if(setting!=null){
			String timezone = setting.getConfig_value();
			if(timezone!=null){
				TimeZone tz= TimeZone.getTimeZone(timezone);
				// The raw offset ignores daylight saving; for example, "GMT+05:30" gives 19800000
				// ms, which divided by 60000 is 330 minutes. An unrecognised ID resolves to GMT,
				// giving 0, as does a missing setting or a null value.
				timezoneOffset = (tz.getRawOffset()/milliSecsInOneMinute);
			}
		}
		return timezoneOffset;
	}
	
	/**
	 * The first four values are config_type keys for the option groups, and SERVER_TIMEZONE is a
	 * config_name.
	 */
	public static final String APPLICATION_TYPE = "applicationtype";
	public static final String AGGREGATE = "aggregate";
	public static final String PLATFORM = "platform";
	public static final String CHANNEL = "channel";
	public static final String SERVER_TIMEZONE = "servertimezone";

}
