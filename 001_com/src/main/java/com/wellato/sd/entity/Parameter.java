/*
 * Holds one named parameter of a service definition as a JAXB-mapped bean: its id, source, target,
 * value, data type, formatting, ordering, and a link to the object that encloses it. The getters
 * are the XML elements. No String getter returns null. Each one turns a null field into a default:
 * usually "", "None" for format, "string" for data type, true for encode and false for passNull.
 * Some getters store that default back into the field and others only return it. afterUnmarshal
 * sets the parent link after XML reading, getCopy builds an unlinked duplicate, and equals and
 * hashCode compare a fixed subset of raw fields.
 */
package com.wellato.sd.entity;

import java.io.Serializable;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Parameter extends Extendable implements Serializable {
	/**
	 * Its only entry, "string", is what getDataType falls back to when dataType is null.
	 */
	public final static String[] DATATYPES_JS = {"string"};
    public final static String STRING_TYPE = "string";
    public final static String NUMBER_TYPE = "number";
    public final static String BOOLEAN_TYPE = "boolean";
    public final static String DATE_TYPE = "date";
    private static final long serialVersionUID = 1L;
	/**
	 * Starts as "" but the constructor replaces it with "id". Because setId ignores null and empty
	 * input, the setter can never make it null.
	 */
	protected String id = "";
    protected String name = "";
    protected String dataType = "string";//Default string
    protected String targetDataType = "";
    protected String source = "";
    protected String target = "";
    protected String value = "";
    protected String order = "";
    protected String category = "";
    protected String testValue="";
    protected String inValue="";
    protected String format = "None";
    protected String formatValue = "";
    protected String srcformatValue = "";
    protected String recordId = "";
    /**
     * Boxed, so it can hold null. getEncode reads null as true and stores true back.
     */
    protected Boolean encode = true;
    private String smsname = "";
    /**
     * Filled by afterUnmarshal or setParent. Its getter is XmlTransient, so it is never written to
     * XML.
     */
    private Object parent;
    private String description;
    private Boolean passNull = false;
    private String defaultValue = "";
    private String sourceValue = "";
    private String collectionId = "";
    /**
     * paramOrder and parentOrder are plain ints with no null handling, and getCopy does not carry
     * them over.
     */
    private  int paramOrder = 0;
    private  int parentOrder = 0;
    
    /**
     * Every new instance gets the id "id". A later setId cannot clear it, because empty and null
     * ids are ignored.
     */
    public Parameter() {
        super();
        setId("id");
    }
    
    @XmlElement(name="smsname")
    public String getSmsname() {
    	// Stores "" back, so after the first read the field itself is no longer null.
    	if(smsname == null) {
    		smsname = "";
    	}
        return smsname;
    }

    public void setSmsname(String smsname) {
        this.smsname = smsname;
    }

    
    @XmlElement(name="datatype")
    public String getDataType() {
        // A null data type reads as "string", the first and only entry of DATATYPES_JS.
        return dataType==null?DATATYPES_JS[0]:dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @XmlElement(name="name")
    public String getName() {
        return (name == null) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @XmlElement(name="source")
    public String getSource() {
        return (source == null) ? "" : source;
    }

    public void setSource(String source) {
        this.source = source;
    }
    
    @XmlElement(name="target")
    public String getTarget() {
        return (target == null) ? "" : target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @XmlElement(name="value")
    public String getValue() {
        return (value == null) ? "" : value;
    }

    public void setValue(String value) {
        this.value = value;
    }
    
    @XmlTransient
    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }
    
    /**
     * Builds the copy through the getters, so a null field arrives in the copy as its default; for
     * example, a null name becomes "". format, smsname, description, passNull, parent, paramOrder
     * and parentOrder are not copied and keep the constructor values, such as format "None" and
     * parent null.
     */
    public Parameter getCopy() {
        Parameter param = new Parameter();
        param.setId(this.getId());
        param.setTargetDataType(this.getTargetDataType());
        param.setName(this.getName());
        param.setDataType(this.getDataType());
        param.setSource(this.getSource());
        param.setTarget(this.getTarget());
        param.setValue(this.getValue());
        param.setOrder(this.getOrder());
        param.setCategory(this.getCategory());
        param.setTestValue(this.getTestValue());
        param.setInValue(this.getInValue());
        param.setRecordId(this.getRecordId());
        param.setEncode(this.getEncode());
        param.setFormatValue(this.getFormatValue());
        param.setSrcformatValue(this.getSrcformatValue());
        param.setDefaultValue(this.getDefaultValue());
        param.setSourceValue(this.getSourceValue());
        param.setCollectionId(this.getCollectionId());
        
        return param;
    }

    // Index of dataType within Param.DATATYPES, 0 when not found
    public int getDataTypeInt() {
        int result = 0;
        // Compares the raw field rather than getDataType. A null dataType therefore falls through
        // to 0, and so does a value that matches index 0.
        if(Param.DATATYPES[1].equals(dataType)) {
            result = 1;
        }
        else if(Param.DATATYPES[2].equals(dataType)) {
            result = 2;
        }
        
        return result;
    }
    
    
    @XmlElement(name="id")
    public String getId() {
        return (id == null) ? "" : id ;
    }
    
    public void setId(String id) {
    	// Null or empty input keeps the previous id; for example, setId("") right after
    	// construction leaves id as "id".
    	if(StringUtils.isNotEmpty(id))
    		this.id = id;
    }
    
    @XmlElement(name="targetdatatype")
    public String getTargetDataType() {
        return (targetDataType == null) ? "" : targetDataType;
    }

   public void setTargetDataType(String targetDataType) {
        this.targetDataType = targetDataType;
    }
    
    @XmlElement(name="order")
    public String getOrder() {
        return (order == null) ? "" : order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
    
    /**
     * Joins getter values into one self-closing element, so null fields appear as their defaults
     * rather than the text null. sms-name is always written empty. For target "a" and source "b"
     * the output begins <param target="a" src="b" sms-name="" order=... There are nine attributes,
     * and value, id, category and the other fields do not appear.
     */
    public String toXML() {
        String xml = "<param" +
                                " target=\"" + getTarget() + "\"" +
                                " src=\"" + getSource() + "\"" +
                                " sms-name=\"" + "" + "\"" +
                                " order=\"" + getOrder() + "\"" +
                                " name=\"" + getName() + "\"" +
                                " datatype=\"" + getDataType() + "\"" +
                                " format=\"" + getFormat() + "\"" +
                                " formatvalue=\"" + getFormatValue() + "\"" +


                                " targetdatatype=\"" + getTargetDataType() + "\"" +
                                "/>";
        
        return xml;
    }

	@XmlElement(name="category")
	public String getCategory() {
		if(category == null) {
			category = "";
		}
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
	
	@XmlElement(name="testvalue")
    public String getTestValue() {
    	if(testValue == null) {
    		testValue = "";
    	}
        return testValue;
    }

    public void setTestValue(String testValue) {
        this.testValue = testValue;
    }
	
    @XmlElement(name="format")
	public String getFormat() {
    	// Format alone defaults to "None", matching the field's initial value, and stores it back.
    	if(format == null) {
    		format = "None";
    	}
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	@XmlElement(name="formatvalue")
	public String getFormatValue() {
		if(formatValue == null) {
			formatValue = "";
		}
		return formatValue;
	}

	public void setFormatValue(String formatValue) {
		this.formatValue = formatValue;
	}
	
	@XmlElement(name="invalue")
	public String getInValue() {
		return (inValue == null) ? "" : inValue;
	}

	public void setInValue(String inValue) {
		this.inValue = inValue;
	}
	
	@XmlElement(name="recordid")
	public String getRecordId() {
		if(recordId == null) {
			recordId = "";
		}
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	@SuppressWarnings("unused")
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        this.parent = parent;
    }

	@XmlElement(name="encode")
    public boolean getEncode() {
        // A null encode reads as true, and true is stored back so later reads see it directly.
        if(this.encode == null)
            this.encode = true;
        
        return encode;
    }

    public void setEncode(boolean encode) {
        this.encode = encode;
    }

	@XmlElement(name="srcformatvalue")
	public String getSrcformatValue() {
		if(srcformatValue == null) {
			srcformatValue = "";
		}
		return srcformatValue;
	}

	public void setSrcformatValue(String srcformatValue) {
		this.srcformatValue = srcformatValue;
	}
	
public String getDescription() {
		// Returns "" for null without storing it, so the field stays null.
		if(description == null)
			return "";
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}
	
	public void setPassNull(Boolean passNull) {
    	this.passNull = passNull;
    }
    
    public Boolean getPassNull() {
    	// A null passNull reads as false, and false is stored back into the field.
    	if(passNull == null) {
    		passNull = false;
    	}
    	return passNull;
    }
    
    @Override
    public String toString() {
    	return ("Id:" + getId() + ",Scope:" + getTarget());
    }

	/**
	 * @return the defaultValue
	 */
    @XmlElement(name="defaultvalue")
	public String getDefaultValue() {
		if(defaultValue == null)
			defaultValue = "";
		return defaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return the sourceValue
	 */
	@XmlElement(name="sourcevalue")
	public String getSourceValue() {
		if(sourceValue == null)
			sourceValue = "";
		return sourceValue;
	}

	/**
	 * @param sourceValue the sourceValue to set
	 */
	public void setSourceValue(String sourceValue) {
		this.sourceValue = sourceValue;
	}

	/**
	 * @return the collectionId
	 */
	@XmlElement(name="collectionid")
	public String getCollectionId() {
		if(collectionId == null)
			collectionId = "";
		return collectionId;
	}

	/**
	 * @param collectionId the collectionId to set
	 */
	public void setCollectionId(String collectionId) {
		this.collectionId = collectionId;
	}

	@XmlElement(name = "paramOrder")
    public int getParamOrder() {
        return paramOrder;
    }

    public void setParamOrder(int paramOrder) {
        this.paramOrder = paramOrder;
    }

    @XmlElement(name = "parentOrder")
    public int getParentOrder() {
        return parentOrder;
    }

    public void setParentOrder(int parentOrder) {
        this.parentOrder = parentOrder;
    }
    /**
     * Compares only id, name, dataType, source, target, value, recordId and collectionId, using
     * the raw fields rather than the getters. A null field and "" therefore differ here even
     * though their getters return the same text. Because getRecordId and getCollectionId store ""
     * back, merely reading them can change the result. The instanceof check lets subclasses
     * compare equal when these fields match.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter parameter = (Parameter) o;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        return equalsBuilder
                .append(this.id, parameter.id)
                .append(this.name, parameter.name)
                .append(this.dataType, parameter.dataType)
                .append(this.source, parameter.source)
                .append(this.target, parameter.target)
                .append(this.value, parameter.value)
                .append(this.recordId, parameter.recordId)
                .append(this.collectionId, parameter.collectionId)
                .isEquals();
    }

    /**
     * Uses the same eight fields in the same order as equals, so equal objects get equal hash
     * codes. HashCodeBuilder requires both 17 and 37 to be odd.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37);
        return hashCodeBuilder
                .append(this.id)
                .append(this.name)
                .append(this.dataType)
                .append(this.source)
                .append(this.target)
                .append(this.value)
                .append(this.recordId)
                .append(this.collectionId)
                .toHashCode();
    }
}
