package com.wellato.console.admin.domain;

/**
 * A group of server configuration properties on the settings page, read from
 * configurationGroup.json; groups are shown in groupOrder.
 */
public class ConfigurationGroup {

	private Integer groupId;

	private String groupName;

	private int groupOrder;

	public Integer getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public int getGroupOrder() {
		return groupOrder;
	}
}
