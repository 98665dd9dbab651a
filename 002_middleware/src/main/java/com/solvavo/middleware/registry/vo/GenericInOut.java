/*
 * Holds seven lists, each bound to one repeated child element name. Dataset and Record extend this
 * class and also appear in its lists, so the content nests to any depth. JAXB binds the fields
 * directly, so unmarshalling appends into the initial lists, and the getters return those same
 * lists for callers to read or edit.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * What a service input or output, a dataset or a record holds: params, datasets, records, typed
 * params, template params, headers and properties. The getters return the object's own lists.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class GenericInOut implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each list begins empty, so a node lacking that kind of child reports an empty list rather
     * than null.
     */
    @XmlElement(name = "param")
    private ArrayList<Param> params = new ArrayList<>();

    @XmlElement(name = "dataset")
    private ArrayList<Dataset> datasets = new ArrayList<>();

    @XmlElement(name = "record")
    private ArrayList<Record> records = new ArrayList<>();

    /**
     * The element name is "service-type", not "typed-param"; its entries are ServiceType values.
     */
    @XmlElement(name = "service-type")
    private ArrayList<ServiceType> typedParams = new ArrayList<>();

    @XmlElement(name = "template-param")
    private ArrayList<TemplateParam> templateParams = new ArrayList<>();

    @XmlElement(name = "header")
    private ArrayList<Header> headers = new ArrayList<>();

    @XmlElement(name = "property")
    private ArrayList<Property> properties = new ArrayList<>();

    public ArrayList<Param> getParams() {
        return params;
    }

    /**
     * Each setter swaps in the given list, so a list fetched earlier from the getter is no longer
     * the one this object holds; passing null makes the getter return null.
     */
    public void setParams(final ArrayList<Param> params) {
        this.params = params;
    }

    public ArrayList<Dataset> getDatasets() {
        return datasets;
    }

    public void setDatasets(final ArrayList<Dataset> datasets) {
        this.datasets = datasets;
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    public void setRecords(final ArrayList<Record> records) {
        this.records = records;
    }

    public ArrayList<ServiceType> getTypedParams() {
        return typedParams;
    }

    public void setTypedParams(final ArrayList<ServiceType> typedParams) {
        this.typedParams = typedParams;
    }

    public ArrayList<TemplateParam> getTemplateParams() {
        return templateParams;
    }

    public void setTemplateParams(final ArrayList<TemplateParam> templateParams) {
        this.templateParams = templateParams;
    }

    public ArrayList<Header> getHeaders() {
        return headers;
    }

    public void setHeaders(final ArrayList<Header> headers) {
        this.headers = headers;
    }

    public ArrayList<Property> getProperties() {
        return properties;
    }

    public void setProperties(final ArrayList<Property> properties) {
        this.properties = properties;
    }
}
