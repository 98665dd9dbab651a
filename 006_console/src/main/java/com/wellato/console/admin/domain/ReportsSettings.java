package com.wellato.console.admin.domain;

import java.util.Date;

/**
 * One row of reports_settings (metadata DB), filled by BeanPropertyRowMapper: a named option of a
 * config type (platform, channel, applicationtype, aggregate) and whether it is selected, or a
 * named value such as servertimezone.
 */
public class ReportsSettings {

	private String config_name;

	private String config_value;

	private String config_type;

	private Boolean selected;

	private Date updated_date;

	private String updated_by;

	public String getConfig_name() {
		return config_name;
	}

	public void setConfig_name(String config_name) {
		this.config_name = config_name;
	}

	public String getConfig_value() {
		return config_value;
	}

	public void setConfig_value(String config_value) {
		this.config_value = config_value;
	}

	public String getConfig_type() {
		return config_type;
	}

	public void setConfig_type(String config_type) {
		this.config_type = config_type;
	}

	public Boolean getSelected() {
		return selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Date getUpdated_date() {
		return updated_date;
	}

	public void setUpdated_date(Date updated_date) {
		this.updated_date = updated_date;
	}

	public String getUpdated_by() {
		return updated_by;
	}

	public void setUpdated_by(String updated_by) {
		this.updated_by = updated_by;
	}
}
