/*
 * JAXB bean read from sync config XML: a Type element, and a ChangeTrackingColumnsSupported
 * element whose two boolean attributes say which tracking columns the tables have. With field
 * access JAXB fills the private fields directly, so no setters are needed.
 */
package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * How a sync scope tracks changes, and which tracking columns its tables carry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ChangeTrackingPolicy {

	@XmlElement(name = "Type")
	private ValueType type;

	@XmlElement(name = "ChangeTrackingColumnsSupported")
	private ChangeTrackingColumnsSupported changeTrackingColumnsSupported;

	public ValueType getType() {
		return type;
	}

	/**
	 * Null when the XML has no ChangeTrackingColumnsSupported element.
	 */
	public ChangeTrackingColumnsSupported getChangeTrackingColumnsSupported() {
		return changeTrackingColumnsSupported;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ChangeTrackingColumnsSupported {

		/**
		 * A primitive boolean, so a missing attribute reads as false and cannot be told apart from
		 * an explicit false.
		 */
		@XmlAttribute(name = "LastUpdateTimeStamp")
		private boolean lastUpdateTimeStamp;

		@XmlAttribute(name = "SoftDeleteFlag")
		private boolean softDeleteFlag;

		public boolean isLastUpdateTimeStamp() {
			return lastUpdateTimeStamp;
		}

		public boolean isSoftDeleteFlag() {
			return softDeleteFlag;
		}
	}
}
