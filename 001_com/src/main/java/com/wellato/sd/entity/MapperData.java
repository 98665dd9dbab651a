/*
 * Holds one named, ordered mapping entry: input and output mapping strings, their visual mapping
 * data, request and response override flags, and the flags custom, disabled and common-mapping. It
 * is bound as XML attributes through JAXB and as JSON through Jackson. An instance initializer
 * sets the defaults: both overrides and disabled are false, the three apply flags are true, and
 * custom is left null. The boxed Boolean flags can be set to null; the primitive ones cannot.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Unknown JSON keys are ignored. JAXB reads the fields directly, so the field names give the XML
 * attribute names, e.g. iMapping and oMapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@XmlAccessorType(XmlAccessType.FIELD)
public class MapperData {

    @XmlAttribute
    @JsonProperty
    private String name;
    @XmlAttribute
    @JsonProperty
    private int order;
    /**
     * The getters and setters keep the lowercase i and o as written, e.g. getiMapping.
     */
    @XmlAttribute
    @JsonProperty
    private String iMapping;
    @XmlAttribute
    @JsonProperty
    private String oMapping;
    @XmlAttribute
    @JsonProperty
    private String iVisualMappingData;
    @XmlAttribute
    @JsonProperty
    private String oVisualMappingData;
    @XmlAttribute
    @JsonProperty
    private boolean requestXmlMappingOverride;
    @XmlAttribute
    @JsonProperty
    private boolean responseXmlMappingOverride;
    /**
     * custom has no default, so getCustom returns null until it is set. Unboxing that null in a
     * caller throws NullPointerException.
     */
    @XmlAttribute
    @JsonProperty
    private Boolean custom;
    @XmlAttribute
    @JsonProperty
    private Boolean disabled;
    @XmlAttribute
    @JsonProperty
    private Boolean applyCommonMapping;
    @XmlAttribute
    @JsonProperty
    private Boolean applyRequestCommonMapping;
    @XmlAttribute
    @JsonProperty
    private Boolean applyResponseCommonMapping;

    {
        // An instance initializer runs before any constructor body, so these defaults also apply
        // to objects that JAXB and Jackson create. Values present in the input then overwrite
        // them. The two false values for the primitive overrides match Java's defaults and are
        // only spelled out.
        this.requestXmlMappingOverride = false;
        this.responseXmlMappingOverride = false;
        // disabled, applyCommonMapping, applyRequestCommonMapping and applyResponseCommonMapping
        // are Booleans, so setting any of them to null makes its getter return null.
        this.disabled = false;
        this.applyCommonMapping = true;
        this.applyRequestCommonMapping = true;
        this.applyResponseCommonMapping = true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getiMapping() {
        return iMapping;
    }

    public void setiMapping(String iMapping) {
        this.iMapping = iMapping;
    }

    public String getoMapping() {
        return oMapping;
    }

    public void setoMapping(String oMapping) {
        this.oMapping = oMapping;
    }

    public String getiVisualMappingData() {
        return iVisualMappingData;
    }

    public void setiVisualMappingData(String iVisualMappingData) {
        this.iVisualMappingData = iVisualMappingData;
    }

    public String getoVisualMappingData() {
        return oVisualMappingData;
    }

    public void setoVisualMappingData(String oVisualMappingData) {
        this.oVisualMappingData = oVisualMappingData;
    }

    public boolean isRequestXmlMappingOverride() {
        return requestXmlMappingOverride;
    }

    public void setRequestXmlMappingOverride(boolean requestXmlMappingOverride) {
        this.requestXmlMappingOverride = requestXmlMappingOverride;
    }

    public boolean isResponseXmlMappingOverride() {
        return responseXmlMappingOverride;
    }

    public void setResponseXmlMappingOverride(boolean responseXmlMappingOverride) {
        this.responseXmlMappingOverride = responseXmlMappingOverride;
    }

    public Boolean getCustom() {
        return custom;
    }

    public void setCustom(Boolean custom) {
        this.custom = custom;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Boolean getApplyCommonMapping() {
        return applyCommonMapping;
    }

    public void setApplyCommonMapping(Boolean applyCommonMapping) {
        this.applyCommonMapping = applyCommonMapping;
    }

    public Boolean getApplyRequestCommonMapping() {
        return applyRequestCommonMapping;
    }

    public void setApplyRequestCommonMapping(Boolean applyRequestCommonMapping) {
        this.applyRequestCommonMapping = applyRequestCommonMapping;
    }

    public Boolean getApplyResponseCommonMapping() {
        return applyResponseCommonMapping;
    }

    public void setApplyResponseCommonMapping(Boolean applyResponseCommonMapping) {
        this.applyResponseCommonMapping = applyResponseCommonMapping;
    }
}
