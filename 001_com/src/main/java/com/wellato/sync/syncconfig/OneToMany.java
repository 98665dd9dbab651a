package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A one-to-many relationship, joined on one attribute pair or on a list of pairs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OneToMany {

	@XmlAttribute(name = "SourceObjectAttribute")
	private String sourceObjectAttribute;

	@XmlAttribute(name = "TargetObjectAttribute")
	private String targetObjectAttribute;

	@XmlElement(name = "RelationshipAttribute")
	private List<RelationshipAttribute> relationshipAttribute;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<RelationshipAttribute> getRelationshipAttribute() {
		if (relationshipAttribute == null) {
			relationshipAttribute = new ArrayList<RelationshipAttribute>();
		}
		return relationshipAttribute;
	}
}
