/*
 * Carries a verb's settings for both XML and JSON: the FIELD accessor type makes JAXB read and
 * write the fields directly, and Jackson maps the annotated fields, skipping unknown JSON
 * properties instead of failing on them. The getters and setters below are plain accessors with no
 * logic.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown=true)
public class VerbDefinition {

    @XmlElement
    @JsonProperty
    private CustomCode customCode;

    @XmlElement
    @JsonProperty
    private OperationConfig operationConfig;

    @XmlElement
    @JsonProperty
    private String etag;

    /**
     * Neither annotation gives another name, so the snake-case field names are used as written for
     * the XML element and the JSON property.
     */
    @XmlElement
    @JsonProperty
    private String mapping_data;

    /**
     * The two booleans default to false when absent from the input.
     */
    @XmlElement
    @JsonProperty
    private boolean enableFrontendUrl;

    /**
     * The XML and JSON name for this flag comes from this field, customVerb, while its setter is
     * named setIsCustomVerb.
     */
    @XmlElement
    @JsonProperty
    private boolean customVerb;

    @XmlElement
    @JsonProperty
    private String frontendUrlPath;

    @XmlElement
    @JsonProperty
    private String frontend_supported_method;

    public CustomCode getCustomCode() {
        return customCode;
    }
    public void setCustomCode(CustomCode customCode) {
        this.customCode = customCode;
    }
    public OperationConfig getOperationConfig() {
        return operationConfig;
    }
    public void setOperationConfig(OperationConfig operationConfig) {
        this.operationConfig = operationConfig;
    }
    public String getEtag() {
        return etag;
    }
    public void setEtag(String etag) {
        this.etag = etag;
    }
    public String getMapping_data() {
        return mapping_data;
    }
    public void setMapping_data(String mapping_data) {
        this.mapping_data = mapping_data;
    }
    public boolean isEnableFrontendUrl() {
        return enableFrontendUrl;
    }
    public void setEnableFrontendUrl(boolean enableFrontendUrl) {
        this.enableFrontendUrl = enableFrontendUrl;
    }
    public boolean isCustomVerb() {
        return customVerb;
    }
    /**
     * Named differently from the field and its getter, so code calling it by bean convention must
     * use setIsCustomVerb.
     */
    public void setIsCustomVerb(boolean isCustomVerb) {
        this.customVerb = isCustomVerb;
    }
    public String getFrontendUrlPath() {
        return frontendUrlPath;
    }
    public void setFrontendUrlPath(String frontendUrlPath) {
        this.frontendUrlPath = frontendUrlPath;
    }
    public String getFrontend_supported_method() {
        return frontend_supported_method;
    }
    public void setFrontend_supported_method(String frontend_supported_method) {
        this.frontend_supported_method = frontend_supported_method;
    }

}
