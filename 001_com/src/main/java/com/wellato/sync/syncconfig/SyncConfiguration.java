package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a sync configuration XML: the sync scopes.
 */
@XmlRootElement(name = "SyncConfiguration")
@XmlAccessorType(XmlAccessType.FIELD)
public class SyncConfiguration {

	@XmlElement(name = "SyncScope")
	private List<SyncScope> syncScope;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<SyncScope> getSyncScope() {
		if (syncScope == null) {
			syncScope = new ArrayList<SyncScope>();
		}
		return syncScope;
	}
}
