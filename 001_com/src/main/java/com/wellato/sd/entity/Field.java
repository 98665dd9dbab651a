/*
 * Holds the description of one field of an entity type and binds it both to XML through JAXB and
 * to JSON through Jackson. Every scalar property becomes an XML attribute, while the free-form
 * fieldProperties map is written as an element through StringToObjectMapAdapter. With the no-arg
 * constructor, the flags nullable, createable and updateable start true and the other flags start
 * false. The full constructor overwrites every field except etag. The accessors read and write the
 * fields directly, with no checks and no copying.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.sd.entity.adapter.StringToObjectMapAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * ignoreUnknown lets JSON with extra keys still deserialize instead of failing.
 * XmlAccessType.FIELD makes JAXB read the private fields rather than the getters, so the
 * annotations on the fields decide the XML shape.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class Field extends Extendable {
	@XmlAttribute
	@JsonProperty
	private String entityTypeId;
	@XmlAttribute
	@JsonProperty
	private String entityRelationshipId;
	@XmlAttribute
	@JsonProperty
	private String parentFieldMappingId;
	@XmlAttribute
	@JsonProperty
	private String parentEntityTypeId;
	@XmlAttribute
	@JsonProperty
	private String id;
	@XmlAttribute
	@JsonProperty
	private String name;
	@XmlAttribute
	@JsonProperty
	private String sourceFieldname;
	@XmlAttribute
	@JsonProperty
	private String description;
	@XmlAttribute
	@JsonProperty
	private String dataType;
	/**
	 * The initial values of these primitive flags only take effect for objects made by the no-arg
	 * constructor (which JAXB and Jackson use) when the input leaves the flag out. The full
	 * constructor replaces all of them.
	 */
	@XmlAttribute
	@JsonProperty
	private boolean hasIndex = false;
	@XmlAttribute
	@JsonProperty
	private boolean unique = false;
	@XmlAttribute
	@JsonProperty
	private boolean primarykey = false;
	@XmlAttribute
	@JsonProperty
	private boolean namefield = false;
	/**
	 * nullable, createable and updateable default to true. The other boolean flags default to
	 * false.
	 */
	@XmlAttribute
	@JsonProperty
	private boolean nullable = true;
	@XmlAttribute
	@JsonProperty
	private boolean custom = false;
	@XmlAttribute
	@JsonProperty
	private boolean createable = true;
	@XmlAttribute
	@JsonProperty
	private boolean updateable = true;
	@XmlAttribute
	@JsonProperty
	private boolean audit = false;
	@XmlAttribute
	@JsonProperty
	private boolean customizable = false;
	@XmlAttribute
	@JsonProperty
	private String parentNamefieldId;
	/**
	 * These three are boxed Integers, so they stay null when never set. The primitive boolean
	 * flags always carry a value.
	 */
	@XmlAttribute
	@JsonProperty
	private Integer fieldLength;
	@XmlAttribute
	@JsonProperty
	private Integer precision;
	@XmlAttribute
	@JsonProperty
	private Integer fieldOrder;
	/**
	 * JAXB does not bind a Map by itself, so the adapter converts it for XML. The map starts
	 * empty, so the getter returns a non-null map unless a null is set.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(StringToObjectMapAdapter.class)
	@JsonProperty
	private Map<String, Object> fieldProperties = new HashMap<String, Object>();
	/**
	 * etag has no constructor parameter. Only setEtag or deserialization fills it.
	 */
	@XmlAttribute
	@JsonProperty
	private String etag;
	
	/**
	 * Needed by JAXB and Jackson, which create the object first and then fill its fields.
	 */
	public Field() {}
	
	/**
	 * The is-prefixed parameters map onto fields without the prefix, e.g. isUnique goes to unique.
	 * fieldProperties is stored as the caller's reference, so a null argument replaces the empty
	 * default map and later changes the caller makes are visible here.
	 */
	public Field(String entityTypeId, String entityRelationshipId, String parentFieldMappingId, String parentEntityTypeId, String id, String name, String sourceFieldname, String description, String dataType, boolean hasIndex, boolean isUnique, boolean isPrimarykey, boolean isNamefield, boolean isNullable, boolean isCustom, boolean isCreateable, boolean isUpdateable, boolean isAudit, boolean isCustomizable, String parentNamefieldId, Integer fieldLength, Integer precision, Integer fieldOrder, Map<String, Object> fieldProperties) {
		
		this.entityTypeId = entityTypeId;
		this.entityRelationshipId = entityRelationshipId;
		this.parentFieldMappingId = parentFieldMappingId;
		this.parentEntityTypeId = parentEntityTypeId;
		this.id = id;
		this.name = name;
		this.sourceFieldname = sourceFieldname;
		this.description = description;
		this.dataType = dataType;
		this.hasIndex = hasIndex;
		this.unique = isUnique;
		this.primarykey = isPrimarykey;
		this.namefield = isNamefield;
		this.nullable = isNullable;
		this.custom = isCustom;
		this.createable = isCreateable;
		this.updateable = isUpdateable;
		this.audit = isAudit;
		this.customizable = isCustomizable;
		this.parentNamefieldId = parentNamefieldId;
		this.fieldLength = fieldLength;
		this.precision = precision;
		this.fieldOrder = fieldOrder;
		this.fieldProperties = fieldProperties;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public String getEntityRelationshipId() {
		return entityRelationshipId;
	}

	public void setEntityRelationshipId(String entityRelationshipId) {
		this.entityRelationshipId = entityRelationshipId;
	}

	public String getParentFieldMappingId() {
		return parentFieldMappingId;
	}

	public void setParentFieldMappingId(String parentFieldMappingId) {
		this.parentFieldMappingId = parentFieldMappingId;
	}
		
	public String getParentEntityTypeId() {
		return parentEntityTypeId;
	}

	public void setParentEntityTypeId(String parentEntityTypeId) {
		this.parentEntityTypeId = parentEntityTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSourceFieldname() {
		return sourceFieldname;
	}

	public void setSourceFieldname(String sourceFieldname) {
		this.sourceFieldname = sourceFieldname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Named with the bean prefix "is" in front of the field name hasIndex.
	 */
	public boolean isHasIndex() {
		return hasIndex;
	}

	public void setHasIndex(boolean hasIndex) {
		this.hasIndex = hasIndex;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean isUnique) {
		this.unique = isUnique;
	}

	public boolean isPrimarykey() {
		return primarykey;
	}

	public void setPrimarykey(boolean isPrimarykey) {
		this.primarykey = isPrimarykey;
	}

	public boolean isNamefield() {
		return namefield;
	}

	public void setNamefield(boolean isNamefield) {
		this.namefield = isNamefield;
	}
	
	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean isNullable) {
		this.nullable = isNullable;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean isCustom) {
		this.custom = isCustom;
	}

	public boolean isCreateable() {
		return createable;
	}

	public void setCreateable(boolean isCreateable) {
		this.createable = isCreateable;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean isUpdateable) {
		this.updateable = isUpdateable;
	}

	public boolean isAudit() {
		return audit;
	}

	public void setAudit(boolean isAudit) {
		this.audit = isAudit;
	}
	
	public boolean isCustomizable() {
		return customizable;
	}

	public void setCustomizable(boolean isCustomizable) {
		this.customizable = isCustomizable;
	}

	public String getParentNamefieldId() {
		return parentNamefieldId;
	}

	public void setParentNamefieldId(String parentNamefieldId) {
		this.parentNamefieldId = parentNamefieldId;
	}

	public Integer getFieldLength() {
		return fieldLength;
	}

	public void setFieldLength(Integer fieldLength) {
		this.fieldLength = fieldLength;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * Returns the live map, not a copy, so changes by the caller alter this field.
	 */
	public Map<String, Object> getFieldProperties() {
		return fieldProperties;
	}

	/**
	 * Unlike Header's list getter, there is no null fallback: after a null is set here,
	 * getFieldProperties returns null.
	 */
	public void setFieldProperties(Map<String, Object> fieldProperties) {
		this.fieldProperties = fieldProperties;
	}
	
	public Integer getFieldOrder() {
		return fieldOrder;
	}

	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

}
