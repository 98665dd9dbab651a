/*
 * Describes a dataset node that extends GenericInOut with an id, a source, an order, default and
 * test values and two integer orders, all bound as XML attributes. Datasets nest. getCopy rebuilds
 * the subtree of params, records and child datasets and points each copied child at the new
 * dataset, while afterUnmarshal links a parsed dataset to its enclosing object.
 */
package com.wellato.sd.entity;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(namespace = "skw.registry.dataobject")
public class Dataset extends GenericInOut {

	private static final long serialVersionUID = 1L;

	private String id = "";
	private Object parent = null;
	private String source = "";
	private String order = "";
	private String defaultValue;
	private String testValue;
	private int paramOrder = 0;
	private int parentOrder = 0;



	@XmlAttribute
	public String getId() {
		return (id == null ? "" : id);
	}

	public void setId(String id) {
		this.id = id;
	}

	@XmlAttribute(name = "defaultvalue")
	public String getDefaultValue() {
		// Stores the empty string back into the field, so later reads see empty rather than null.
		if (defaultValue == null) {
			defaultValue = "";
		}
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@XmlAttribute(name = "testvalue")
	public String getTestValue() {
		if (testValue == null) {
			testValue = "";
		}
		return testValue;
	}

	public void setTestValue(String testValue) {
		this.testValue = testValue;
	}

	@XmlTransient
	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * JAXB callback that records the enclosing object the dataset was read under; the field is
	 * typed Object so that any container can be the parent.
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		this.parent = parent;
	}

	/**
	 * Copies the scalar attributes through the getters, then the three child lists into the lists
	 * the new dataset returns; paramOrder and parentOrder are not copied and stay 0.
	 */
	public Dataset getCopy() {
		Dataset dataset = new Dataset();
		dataset.setId(getId());
		dataset.setSource(getSource());
		dataset.setOrder(getOrder());
		dataset.setDefaultValue(getDefaultValue());
		dataset.setTestValue(getTestValue());

		List<Param> newParams = dataset.getParams();
		Iterator<Param> itr = getParams().iterator();
		while (itr.hasNext()) {
			Param newParam = itr.next().getCopy();
			// Each copied param is re-parented to the new dataset rather than to the source
			// dataset.
			newParam.setParent(dataset);
			newParams.add(newParam);
		}

		List<Record> newRecords = dataset.getRecords();
		Iterator<Record> itr1 = getRecords().iterator();
		while (itr1.hasNext()) {
			Record newRecord = itr1.next().getCopy();
			newRecord.setParent(dataset);
			newRecords.add(newRecord);
		}

		List<Dataset> newDatasets = dataset.getDatasets();
		Iterator<Dataset> itr2 = getDatasets().iterator();
		while (itr2.hasNext()) {
			// Recurses through getCopy, so every nested level is rebuilt and re-parented the same
			// way.
			Dataset newDataset = itr2.next().getCopy();
			newDataset.setParent(dataset);
			newDatasets.add(newDataset);
		}
		return dataset;
	}

	@XmlAttribute(name = "src")
	public String getSource() {
		return source == null ? "" : source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	@XmlAttribute(name = "order")
	public String getOrder() {
		return order == null ? "" : order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	@XmlAttribute(name = "paramOrder")
	public int getParamOrder() {
		return paramOrder;
	}

	public void setParamOrder(int paramOrder) {
		this.paramOrder = paramOrder;
	}

	@XmlAttribute(name = "parentOrder")
	public int getParentOrder() {
		return parentOrder;
	}

	public void setParentOrder(int parentOrder) {
		this.parentOrder = parentOrder;
	}

}
