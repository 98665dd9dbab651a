package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A custom class plugged into sync, named by its class name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class InterceptorType {

	@XmlAttribute(name = "ClassName")
	private String className;

	public String getClassName() {
		return className;
	}
}
