/*
 * Immutable description of how one configuration property appears in a UI: control type, drop-down
 * options, tooltip, change expression, label, order and group. When Jackson serializes it, only
 * control type, drop-down options, tooltip and change expression are written. The other five
 * getters are marked to be skipped.
 */
package com.wellato.console.admin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ConfigurationUIMetadata{
	private final String propertyName;
	private final String displayMode;
	private final String uiControlType;
	private final String dropDownOptions;
	private final String displayName;
	private final String tooltip;
	private final String onChangeExpression;
	private final int propertyOrder;
	private final int groupId;

	public ConfigurationUIMetadata(String propertyName, String displayMode, String uiControlType,
			String dropDownOptions, String displayName, String tooltip, String onChangeExpression, int propOrder, int groupId) {
		this.propertyName = propertyName;
		this.displayMode = displayMode;
		this.uiControlType = uiControlType;
		this.dropDownOptions =  dropDownOptions;
		this.displayName = displayName;
		this.tooltip = tooltip;
		this.onChangeExpression = onChangeExpression;
		this.propertyOrder = propOrder;
		this.groupId = groupId;
	}

	@JsonIgnore
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Exposes displayMode under the enableInUI name; the value is the raw text passed to the
	 * constructor.
	 */
	@JsonIgnore
	public String getEnableInUI() {
		return displayMode;
	}

	public String getUIControlType() {
		return uiControlType;
	}

	public String getDropDownOptions() {
		return dropDownOptions;
	}

	@JsonIgnore
	public String getDisplayName() {
		return displayName;
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getOnChangeExpression() {
		return onChangeExpression;
	}

	@JsonIgnore
	public int getPropertyOrder() {
		return propertyOrder;
	}	

	@JsonIgnore
	public int getGroupId() {
		return groupId;
	}
}
