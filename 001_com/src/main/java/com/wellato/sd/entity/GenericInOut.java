package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * Common content of a service input or output, and of the datasets and records nested in them.
 * Every getter returns the live list, so getCopy can fill a new instance through it. Each list
 * maps to repeated elements named after the element type, as elsewhere in the model ("param",
 * "template-param", "config-param").
 */
public abstract class GenericInOut implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Param> params = new ArrayList<Param>();
	private List<Dataset> datasets = new ArrayList<Dataset>();
	private List<Record> records = new ArrayList<Record>();
	private List<ServiceType> typedParams = new ArrayList<ServiceType>();
	private List<TemplateParam> tparams = new ArrayList<TemplateParam>();
	private List<Header> headers = new ArrayList<Header>();
	private List<Property> properties = new ArrayList<Property>();

	@XmlElement(name = "param")
	public List<Param> getParams() {
		return params;
	}

	@XmlElement(name = "dataset")
	public List<Dataset> getDatasets() {
		return datasets;
	}

	@XmlElement(name = "record")
	public List<Record> getRecords() {
		return records;
	}

	@XmlElement(name = "service-type")
	public List<ServiceType> getTypedParams() {
		return typedParams;
	}

	@XmlElement(name = "template-param")
	public List<TemplateParam> getTparams() {
		return tparams;
	}

	@XmlElement(name = "header")
	public List<Header> getHeaders() {
		return headers;
	}

	@XmlElement(name = "property")
	public List<Property> getProperties() {
		return properties;
	}
}
