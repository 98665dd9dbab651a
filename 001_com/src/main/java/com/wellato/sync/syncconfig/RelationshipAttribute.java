/*
 * Binds one RelationshipAttribute element by field access; with no accessors, its two attribute
 * values are reachable only through JAXB or reflection.
 */
package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One attribute pair a relationship joins on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class RelationshipAttribute {

	@XmlAttribute(name = "SourceObjectAttribute")
	private String sourceObjectAttribute;

	@XmlAttribute(name = "TargetObjectAttribute")
	private String targetObjectAttribute;
}
