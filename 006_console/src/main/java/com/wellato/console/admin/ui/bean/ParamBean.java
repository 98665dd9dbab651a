package com.wellato.console.admin.ui.bean;

/**
 * An input or header parameter of a service operation as the service test page shows it: name,
 * value, where the value comes from (source, sourcevalue), a test value and the default value.
 */
public class ParamBean {

	private String name;

	private String value;

	private String source;

	private String sourcevalue;

	private String testValue;

	private String defaultValue;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourcevalue() {
		return sourcevalue;
	}

	public void setSourcevalue(String sourcevalue) {
		this.sourcevalue = sourcevalue;
	}

	public String getTestValue() {
		return testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
