package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * The attributes of a sync object and its key.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncAttributes {

	@XmlElement(name = "Key")
	private Key key;

	@XmlElement(name = "SyncAttribute")
	private List<SyncAttribute> syncAttribute;

	public Key getKey() {
		return key;
	}

	public void setKey(Key key) {
		this.key = key;
	}

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<SyncAttribute> getSyncAttribute() {
		if (syncAttribute == null) {
			syncAttribute = new ArrayList<SyncAttribute>();
		}
		return syncAttribute;
	}

	/**
	 * One attribute: its name, data type, length and, for binary attributes, its config
	 * parameters.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SyncAttribute {

		@XmlAttribute(name = "GlobalName")
		private String globalName;

		@XmlAttribute(name = "Type")
		private String type;

		@XmlAttribute(name = "Length")
		private String length;

		@XmlElement(name = "ConfigParams")
		private ConfigParams configParams;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ConfigParams {

		@XmlElement(name = "ConfigParam")
		private List<ConfigParam> configParam;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ConfigParam {

		@XmlAttribute(name = "Name")
		private String name;

		@XmlAttribute(name = "Value")
		private String value;
	}
}
