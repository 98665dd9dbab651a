/*
 * Describes one named parameter with its data type, source and target names, formatting and
 * default value, bound to XML attributes through its getters. Most string getters turn null into
 * an empty string, and several also store that empty string back, so callers can compare values
 * without null checks. After JAXB unmarshalling, the enclosing object is recorded as parent, and
 * getCopy builds a detached Param with the descriptive values but no parent or ordering numbers.
 */
package com.wellato.sd.entity;

import java.io.Serializable;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

public class Param extends Extendable implements Serializable {

	public static final String EMPTY_STRING = "";

	/**
	 * Position matters: getDataTypeInt turns the entry at index 1 into 1 and the entry at index 2
	 * into 2, and every other value, including the one at index 0, into 0.
	 */
	public static final String[] DATATYPES = { "string", "boolean", "number" };


	private static final long serialVersionUID = 1L;

	protected String name = EMPTY_STRING;
	
	protected String dataType = EMPTY_STRING;
	
	protected String source = EMPTY_STRING;

	protected String target = EMPTY_STRING;
	
	protected boolean encode = false;

	protected String smsName = EMPTY_STRING;

	protected String order = EMPTY_STRING;

	private String format = EMPTY_STRING;

	private String formatvalue = EMPTY_STRING;
	
	private String srcformatvalue = EMPTY_STRING;

	/**
	 * Back-reference to the object this parameter was unmarshalled into; it is typed Object, so
	 * any container type can hold it.
	 */
	protected Object parent;

	protected String targetDataType = EMPTY_STRING;

	protected String defaultValue = EMPTY_STRING;

	private String accessType = EMPTY_STRING;

	private String description = EMPTY_STRING;

	private String testValue;

	/**
	 * Null by default, unlike the string fields, and getPassNull returns it unchanged, so null
	 * stands for not set.
	 */
	private Boolean passNull;
	
	private String sourceValue = EMPTY_STRING;

	private int paramOrder = 0;

	private int parentOrder = 0;

	@XmlAttribute(name = "datatype")
	public String getDataType() {
		return dataType == null ? EMPTY_STRING : dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@XmlAttribute
	public String getName() {
		return name == null ? EMPTY_STRING : name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute(name = "sms-name")
	public String getSmsName() {
		return smsName == null ? EMPTY_STRING : smsName;
	}

	public void setSmsName(String smsName) {
		this.smsName = smsName;
	}

	@XmlAttribute(name = "src")
	public String getSource() {
		return source == null ? EMPTY_STRING : source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@XmlAttribute
	public String getTarget() {
		return target == null ? EMPTY_STRING : target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Kept out of XML, so marshalling does not follow the back-reference to the enclosing object.
	 */
	@XmlTransient
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * JAXB calls this after filling the object and passes the enclosing object, which becomes
	 * parent. A Param built in code has no parent until setParent is called.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		this.parent = parent;
	}

	/**
	 * Copies through the getters, so a null name or order comes out as an empty string, while a
	 * null format, testValue or passNull stays null. Parent, paramOrder and parentOrder are not
	 * set, and the copy is a plain Param even when this is a subclass.
	 */
	public Param getCopy() {
		Param param = new Param();
		param.setName(getName());
		param.setDataType(getDataType());
		param.setSource(getSource());
		param.setTarget(getTarget());
		param.setSmsName(getSmsName());
		param.setEncode(getEncode());
		param.setOrder(getOrder());
		param.setTargetDataType(getTargetDataType());
		param.setDefaultValue(getDefaultValue());
		param.setFormat(getFormat());
		param.setFormatvalue(getFormatvalue());
		param.setSrcformatvalue(getSrcformatvalue());
		param.setAccessType(getAccessType());
		param.setTestValue(getTestValue());
		param.setDescription(getDescription());
		param.setPassNull(getPassNull());
		param.setSourceValue(getSourceValue());
		return param;
	}
	/**
	 * Compares the raw field case-sensitively: "boolean" gives 1, "number" gives 2, and "string",
	 * "Number", empty or null all give 0. The call is made on the constant, so a null field gives
	 * 0 without an exception.
	 */
	public int getDataTypeInt(){
		int dataTypeInt = 0;
		if(DATATYPES[1].equals(dataType))
			dataTypeInt = 1;
		else if (DATATYPES[2].equals(dataType))
			dataTypeInt = 2;
		return dataTypeInt;
	}

	/**
	 * When the field is null, this writes an empty string back into it, so later reads and getCopy
	 * see an empty order.
	 */
	@XmlAttribute(name = "order")
	public String getOrder() {
		if (this.order == null) {
			this.order = EMPTY_STRING;
		}
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@XmlAttribute(name = "targetdatatype")
	public String getTargetDataType() {
		if(targetDataType == null)
		{
			targetDataType = EMPTY_STRING;
		}
		return targetDataType;
	}

	public void setTargetDataType(String targetDataType) {
		this.targetDataType = targetDataType;
	}
	
	@XmlAttribute(name = "format")
	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	@XmlAttribute(name = "formatvalue")
	public String getFormatvalue() {
		return formatvalue;
	}

	public void setFormatvalue(String formatvalue) {
		this.formatvalue = formatvalue;
	}

	@XmlAttribute(name = "srcformatvalue")
	public String getSrcformatvalue() {
		return srcformatvalue;
	}

	public void setSrcformatvalue(String srcformatvalue) {
		this.srcformatvalue = srcformatvalue;
	}
	
	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	@XmlAttribute(name = "encode")
	public boolean getEncode() {
		return encode;
	}
	

	@XmlAttribute(name = "defaultvalue")
	public String getDefaultValue() {
		if (defaultValue == null) {
			defaultValue = EMPTY_STRING;
		}
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Alias for defaultValue: the value and defaultvalue XML attributes read and write the same
	 * field, so setting one replaces the other.
	 */
	@XmlAttribute(name = "value")
	public String getValue() {
		if (defaultValue == null) {
			defaultValue = EMPTY_STRING;
		}
		return defaultValue;
	}

	public void setValue(String value) {
		this.defaultValue = value;
	}

	@XmlAttribute(name = "sourcevalue")
	public String getSourceValue() {
		return sourceValue == null ? EMPTY_STRING : sourceValue;
	}

	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	public String getAccessType() {
		if (accessType == null) {
			accessType = EMPTY_STRING;
		}
		return accessType;
	}

	public void setAccessType(String accessType) {
		this.accessType = accessType;
	}

	@XmlAttribute(name = "description")
	public String getDescription() {
		if (description == null) {
			this.description = EMPTY_STRING;
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlAttribute(name = "testvalue")
	public String getTestValue() {
		return testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	@XmlAttribute(name = "passnull")
	public Boolean getPassNull() {
		return passNull;
	}

	public void setPassNull(Boolean passNull) {
		this.passNull = passNull;
	}

	@XmlAttribute(name = "paramOrder")
	public int getParamOrder() {
		return paramOrder;
	}

	public void setParamOrder(int paramOrder) {
		this.paramOrder = paramOrder;
	}

	@XmlAttribute(name = "parentOrder")
	public int getParentOrder() {
		return parentOrder;
	}

	public void setParentOrder(int parenOrder) {
		this.parentOrder = parenOrder;
	}
}
