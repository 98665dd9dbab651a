package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Binds fields directly for XML, so the getters and setters play no part in XML mapping. Unknown
 * JSON properties are ignored instead of failing the read. Unlike the other entities, the string
 * getters return null when a value is unset.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Relationship {
    @XmlAttribute
    @JsonProperty
    private String sourceObject;
    @XmlAttribute
    @JsonProperty
    private String targetObject;
    @XmlElement
    @JsonProperty
    private List<RelationKeys> relationshipKeys = new ArrayList<RelationKeys>();
    @XmlAttribute
    @JsonProperty
    private String name;
    @XmlAttribute
    @JsonProperty
    private String type;
    @XmlAttribute
    @JsonProperty
    private String junctionTable;
    @XmlAttribute
    @JsonProperty
    private boolean custom;
    @XmlAttribute
    @JsonProperty
    private boolean cascadeDelete;
    @XmlAttribute
    @JsonProperty
    private String etag;
    
    /**
     * Needed by JAXB and Jackson to create instances before filling the fields.
     */
    public Relationship() {        
    }
    
    /**
     * etag is not taken here and stays null. custom and cascadeDelete are false unless set.
     */
    public Relationship(String sourceObject, String targetObject, List<RelationKeys> relationshipKeys,
            String name, String type, String junctionTable, boolean isCustom, boolean cascadeDelete) {
        super();
        this.sourceObject = sourceObject;
        this.targetObject = targetObject;
        this.relationshipKeys = relationshipKeys;
        this.name = name;
        this.type = type;
        this.junctionTable = junctionTable;
        this.custom = isCustom;
        this.cascadeDelete = cascadeDelete;
    }

    /**
     * @return the sourceObject
     */
    public String getSourceObject() {
        return sourceObject;
    }

    /**
     * @param sourceObject the sourceObject to set
     */
    public void setSourceObject(String sourceObject) {
        this.sourceObject = sourceObject;
    }

    /**
     * @return the targetObject
     */
    public String getTargetObject() {
        return targetObject;
    }

    /**
     * @param targetObject the targetObject to set
     */
    public void setTargetObject(String targetObject) {
        this.targetObject = targetObject;
    }

    /**
     * @return the relationshipKeys
     */
    public List<RelationKeys> getRelationshipKeys() {
        return relationshipKeys;
    }

    /**
     * @param relationshipKeys the relationshipKeys to set
     */
    public void setRelationshipKeys(List<RelationKeys> relationshipKeys) {
        this.relationshipKeys = relationshipKeys;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the junctionTable
     */
    public String getJunctionTable() {
        return junctionTable;
    }

    /**
     * @param junctionTable the junctionTable to set
     */
    public void setJunctionTable(String junctionTable) {
        this.junctionTable = junctionTable;
    }

    /**
     * @return the custom
     */
    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean isCustom) {
    this.custom = isCustom;
    }

    /**
     * @return the cascadeDelete
     */
    public boolean isCascadeDelete() {
        return cascadeDelete;
    }

    /**
     * @param cascadeDelete the cascadeDelete to set
     */
    public void setCascadeDelete(boolean cascadeDelete) {
        this.cascadeDelete = cascadeDelete;
    }

    /**
     * @return the etag
     */
    public String getEtag() {
        return etag;
    }

    /**
     * @param etag the etag to set
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    
}
