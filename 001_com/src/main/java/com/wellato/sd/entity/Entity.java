/*
 * Describes a data entity within a project: names, type, source entity name, three flags, an etag,
 * and collections of properties, fields, relationships and verb definitions keyed by string. JAXB
 * binds the fields directly, scalars as attributes and the two maps through their adapters, and
 * Jackson reads the annotated fields while ignoring unknown JSON properties. The collection
 * getters create and store an empty collection when the field is null, so callers may add to the
 * result.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.sd.entity.adapter.StringToObjectMapAdapter;
import com.wellato.sd.entity.adapter.StringToVerbDefinitionMapAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Entity {

	@XmlAttribute
	@JsonProperty
	private String projectId;

	@XmlAttribute
	@JsonProperty
	private String name;

	@XmlAttribute
	@JsonProperty
	private String description;

	@XmlAttribute
	@JsonProperty
	private String type;

	@XmlAttribute
	@JsonProperty
	private String sourceEntityname;

	@XmlAttribute
	@JsonProperty
	private boolean custom;

	@XmlAttribute
	@JsonProperty
	private boolean junction;

	@XmlAttribute
	@JsonProperty
	private boolean customizable;

	@XmlAttribute
	@JsonProperty
	private String etag;

	/**
	 * Values are arbitrary objects, and StringToObjectMapAdapter handles their XML form.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(StringToObjectMapAdapter.class)
	@JsonProperty
	private Map<String, Object> entityProperties;

	@XmlElement
	@JsonProperty
	private List<Field> fields;

	@XmlElement
	@JsonProperty
	private List<Relationship> relationships;

	@XmlElement
	@XmlJavaTypeAdapter(StringToVerbDefinitionMapAdapter.class)
	@JsonProperty
	private Map<String, VerbDefinition> verbs;

	/**
	 * JAXB and Jackson need this no-argument constructor to create instances before they fill in
	 * the fields.
	 */
	public Entity() {
	}

	/**
	 * Sets everything except etag, which stays null until setEtag is called. Collections are
	 * stored as given, and null ones are replaced lazily by the getters.
	 */
	public Entity(String projectId, String name, String description, String type, String sourceEntityname,
			boolean isCustom, boolean isJunction, boolean isCustomizable, Map<String, Object> entityProperties,
			List<Field> fields, List<Relationship> relationships, Map<String, VerbDefinition> verbs) {
		this.projectId = projectId;
		this.name = name;
		this.description = description;
		this.type = type;
		this.sourceEntityname = sourceEntityname;
		this.custom = isCustom;
		this.junction = isJunction;
		this.customizable = isCustomizable;
		this.entityProperties = entityProperties;
		this.fields = fields;
		this.relationships = relationships;
		this.verbs = verbs;
	}

	/* Getters And Setters */

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceEntityname() {
		return sourceEntityname;
	}

	public void setSourceEntityname(String sourceEntityname) {
		this.sourceEntityname = sourceEntityname;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean isCustom) {
		this.custom = isCustom;
	}

	public boolean isJunction() {
		return junction;
	}

	public void setJunction(boolean isJunction) {
		this.junction = isJunction;
	}

	public boolean isCustomizable() {
		return customizable;
	}

	public void setCustomizable(boolean isCustomizable) {
		this.customizable = isCustomizable;
	}

	public String getEtag() {
		return etag;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	public Map<String, Object> getEntityProperties() {
		// Stores the new map, so entries added to the result are kept:
		// getEntityProperties().put("k", v) followed by getEntityProperties().get("k") returns v.
		if (entityProperties == null)
			entityProperties = new HashMap<String, Object>();
		return entityProperties;
	}

	public List<Field> getFields() {
		// Uses the same lazy pattern: a null list becomes a stored, empty ArrayList.
		if (fields == null)
			fields = new ArrayList<Field>();
		return fields;
	}

	public List<Relationship> getRelationships() {
		if (relationships == null)
			relationships = new ArrayList<Relationship>();
		return relationships;
	}

	public Map<String, VerbDefinition> getVerbs() {
		// Verbs sit in a HashMap, so insertion order is not kept and a repeated key replaces the
		// earlier definition.
		if (verbs == null)
			verbs = new HashMap<String, VerbDefinition>();
		return verbs;
	}

	/**
	 * Setters store the given collection, so passing null clears it until the next getter call
	 * creates an empty one.
	 */
	public void setEntityProperties(Map<String, Object> entityProperties) {
		this.entityProperties = entityProperties;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	public void setRelationships(List<Relationship> relationships) {
		this.relationships = relationships;
	}

	public void setVerbs(Map<String, VerbDefinition> verbs) {
		this.verbs = verbs;
	}

}
