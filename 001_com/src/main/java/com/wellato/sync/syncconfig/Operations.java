package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The operations of a sync scope or of a sync object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Operations {

	@XmlElement(name = "Operation")
	private List<Operation> operation;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<Operation> getOperation() {
		if (operation == null) {
			operation = new ArrayList<Operation>();
		}
		return operation;
	}
}
