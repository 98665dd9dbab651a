/*
 * Binds the SyncObject root element by field access: two XML attributes give the global name and
 * the generated flag, and four nested elements carry the attributes, operations, relationships and
 * filter parameters. The nested parts are plain references that stay null while their elements are
 * absent, and the setters replace them whole.
 */
package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a sync scope object XML: one synchronised object with its attributes, operations,
 * relationships and filter parameters.
 */
@XmlRootElement(name = "SyncObject")
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncObject {

	/**
	 * Only unmarshalling sets the global name, as there is no setter.
	 */
	@XmlAttribute(name = "GlobalName")
	private String globalName;

	/**
	 * Being a primitive boolean, a missing Generated attribute leaves it false; it can be set but
	 * has no getter.
	 */
	@XmlAttribute(name = "Generated")
	private boolean generated;

	@XmlElement(name = "SyncAttributes")
	private SyncAttributes syncAttributes;

	@XmlElement(name = "Operations")
	private Operations operations;

	@XmlElement(name = "Relationships")
	private Relationships relationships;

	@XmlElement(name = "FilterParameters")
	private FilterParameters filterParameters;

	public String getGlobalName() {
		return globalName;
	}

	public void setGenerated(boolean generated) {
		this.generated = generated;
	}

	/**
	 * May return null, so callers must check it before reading the attributes or the key.
	 */
	public SyncAttributes getSyncAttributes() {
		return syncAttributes;
	}

	public void setSyncAttributes(SyncAttributes syncAttributes) {
		this.syncAttributes = syncAttributes;
	}

	public Operations getOperations() {
		return operations;
	}

	public void setOperations(Operations operations) {
		this.operations = operations;
	}

	public Relationships getRelationships() {
		return relationships;
	}

	public void setRelationships(Relationships relationships) {
		this.relationships = relationships;
	}

	public FilterParameters getFilterParameters() {
		return filterParameters;
	}

	public void setFilterParameters(FilterParameters filterParameters) {
		this.filterParameters = filterParameters;
	}
}
