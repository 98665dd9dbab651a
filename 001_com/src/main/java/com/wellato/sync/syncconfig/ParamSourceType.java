package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Where a parameter takes its value from. ATTRIBUTE: an attribute of the object the parameter
 * belongs to.
 */
@XmlEnum
public enum ParamSourceType {
	ATTRIBUTE
}
