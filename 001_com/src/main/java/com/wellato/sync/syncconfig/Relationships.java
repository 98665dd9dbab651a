package com.wellato.sync.syncconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The relationships of a sync object to other objects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Relationships {

	@XmlElement(name = "OneToMany")
	private List<OneToMany> oneToMany;

	@XmlElement(name = "ManyToOne")
	private List<ManyToOne> manyToOne;

	/**
	 * Like every list of these beans, made on the first call and live. Until then the field is
	 * null and is written to JSON as null.
	 */
	public List<OneToMany> getOneToMany() {
		if (oneToMany == null) {
			oneToMany = new ArrayList<OneToMany>();
		}
		return oneToMany;
	}

	public List<ManyToOne> getManyToOne() {
		if (manyToOne == null) {
			manyToOne = new ArrayList<ManyToOne>();
		}
		return manyToOne;
	}
}
