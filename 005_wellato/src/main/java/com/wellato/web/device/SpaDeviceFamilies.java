package com.wellato.web.device;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;

import org.apache.commons.lang3.StringUtils;

/**
 * The SPA device family names, comma-separated and lower case, in the order they are looked
 * for in a user agent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SpaDeviceFamilies {

	@XmlValue
	private String names;

	@XmlTransient
	private volatile List<String> spaDeviceFamiliesList = new ArrayList<>();

	/**
	 * Splits the names into the list {@link #getSpaDeviceFamiliesList()} gives.
	 */
	public String getNames() {
		final List<String> list = new ArrayList<>();
		for (String name : StringUtils.split(StringUtils.defaultString(names), ',')) {
			if (StringUtils.isNotBlank(name)) {
				list.add(name.trim());
			}
		}
		spaDeviceFamiliesList = list;
		return names;
	}

	public List<String> getSpaDeviceFamiliesList() {
		return spaDeviceFamiliesList;
	}
}
