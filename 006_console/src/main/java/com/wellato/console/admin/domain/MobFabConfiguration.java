/*
 * Maps one name/value row of server_configuration, with a type string and a display name, under a
 * sequence-generated Long id. Three more fields are marked Transient, so they are never written to
 * or read from the table. They stay null after loading until code sets them, and they carry UI
 * metadata, a group and a control type alongside the stored property.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "server_configuration")
public class MobFabConfiguration extends BaseEntity {
	private static final long serialVersionUID = 1L;
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "seq_server_configuration")
	@SequenceGenerator(name = "seq_server_configuration", sequenceName = "seq_server_configuration")
	private Long id;
	/**
	 * These four fields have no Column annotation, so under default JPA rules they map to columns
	 * named after the fields themselves.
	 */
	private String prop_name;
	private String prop_value;
	private String prop_type;
	private String display_name;
	/**
	 * Transient fields are kept only in memory, so reloading the entity drops whatever was set
	 * here.
	 */
	@Transient
	private ConfigurationUIMetadata configurationUIMetadata;
	@Transient
	private ConfigurationGroup configurationGroup;
	@Transient
	private String uiControlType;

	public MobFabConfiguration() {

	}

	/**
	 * Sets every stored field except display_name, going through the setters. The id may be passed
	 * as null for a new row that the sequence should number on persist.
	 */
	public MobFabConfiguration(String prop_name, String prop_value, String prop_type, Long id) {
		this.setProp_name(prop_name);
		this.setProp_value(prop_value);
		this.setProp_type(prop_type);
		this.setId(id);
	}

	public String getUiControlType() {
		return uiControlType;
	}

	public void setUiControlType(String uiControlType) {
		this.uiControlType = uiControlType;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getProp_name() {
		return prop_name;
	}

	public void setProp_name(String prop_name) {
		this.prop_name = prop_name;
	}

	public String getProp_value() {
		return prop_value;
	}

	public void setProp_value(String prop_value) {
		this.prop_value = prop_value;
	}

	public String getProp_type() {
		return prop_type;
	}

	public void setProp_type(String prop_type) {
		this.prop_type = prop_type;
	}

	public String getDisplay_name() {
		return display_name;
	}

	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	public ConfigurationUIMetadata getConfigurationUIMetadata() {
		return configurationUIMetadata;
	}

	public void setConfigurationUIMetadata(ConfigurationUIMetadata configurationUIMetadata) {
		this.configurationUIMetadata = configurationUIMetadata;
	}

	public ConfigurationGroup getConfigurationGroup() {
		return configurationGroup;
	}

	public void setConfigurationGroup(ConfigurationGroup configurationGroup) {
		this.configurationGroup = configurationGroup;
	}
}
