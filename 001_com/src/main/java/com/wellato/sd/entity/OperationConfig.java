/*
 * Holds the configuration of one operation. JAXB binds it to XML through field access and Jackson
 * binds it to JSON, so each annotated field is read and written directly rather than through its
 * accessors. Scalar settings travel as attributes, while the inputs, outputs, headers and odata
 * lists and the two maps travel as child elements. The only logic is in the request and response
 * common-mapping getters, which fill an unset flag from applyCommonMapping the first time they are
 * read. The other accessors just read or replace fields, and the list and map setters keep the
 * caller's own collection.
 */
package com.wellato.sd.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.sd.entity.adapter.StringToObjectMapAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access means JAXB maps the annotated fields, not getter and setter pairs, so adding an
 * accessor does not change the XML. Unknown JSON keys are skipped instead of failing
 * deserialization.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperationConfig {
	@XmlAttribute
	@JsonProperty
	private String name;

	/**
	 * Defaults to the string form of VerbType.MappedToBackend, so an operation whose XML or JSON
	 * leaves out the type keeps that value.
	 */
	@XmlAttribute
	@JsonProperty
	private String type = VerbType.MappedToBackend.toString();
	
	@XmlAttribute
	@JsonProperty
	private String jsContent = null;

	@XmlAttribute
	@JsonProperty
	private boolean cachable = false;

	@XmlAttribute
	@JsonProperty
	private String cacheDuration = "";

	@XmlAttribute
	@JsonProperty
	private String smsCode = "";

	@XmlAttribute
	@JsonProperty
	private boolean smsEnabled = false;

	@XmlAttribute
	@JsonProperty
	private String security = "authorized_app_user";

	@XmlAttribute
	@JsonProperty
	private String timeOut = null;

	@XmlAttribute
	@JsonProperty
	private String responseEncoding = "UTF-8";

	@XmlAttribute
	@JsonProperty
	private String requestTemplate = null;

	@XmlAttribute
	@JsonProperty
	private String responseTemplate = null;

	@XmlAttribute
	@JsonProperty
	private String httpMethod = "GET";
	
	@XmlAttribute
	@JsonProperty
	private boolean decodeResponseBody;

	@XmlAttribute
	@JsonProperty
	private String referencingEndpoint;

	@XmlElement
	@JsonProperty
	private List<Input> inputs = new ArrayList<Input>();

	@XmlElement
	@JsonProperty
	private List<Output> outputs = new ArrayList<Output>();

	@XmlElement
	@JsonProperty
	private List<HttpHeader> headers = new ArrayList<HttpHeader>();

	@XmlElement
	@JsonProperty
	private List<OData> odata = new ArrayList<OData>();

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

	/**
	 * Shared default for both directions: the request and response flags below take this value
	 * when they are still null at the time they are read.
	 */
	@XmlAttribute
	@JsonProperty
	private boolean applyCommonMapping = true;

	@XmlAttribute
	private Boolean applyRequestCommonMapping = null;

	/**
	 * Same tri-state as the request flag: null means take applyCommonMapping on first read.
	 */
	@XmlAttribute
	private Boolean applyResponseCommonMapping = null;

	@XmlAttribute
	@JsonProperty
	private String entityMetadata;

	@XmlAttribute
	@JsonProperty
	private String opcode;

	/**
	 * The XML form of this map comes from StringToObjectMapAdapter, while Jackson writes it as a
	 * plain JSON object.
	 */
	@XmlElement
	@XmlJavaTypeAdapter(StringToObjectMapAdapter.class)
	@JsonProperty
	private Map<String, Object> backendMeta = new HashMap<String, Object>();

   /**
    * Converted for XML by the same adapter as backendMeta.
    */
   @XmlElement
   @XmlJavaTypeAdapter(StringToObjectMapAdapter.class)
   @JsonProperty
   private Map<String, Object> relationshipHierarchyMapping = new HashMap<String, Object>();

	@XmlAttribute
	@JsonProperty
	private String fullyQualifiedBackendVerbName;

	@XmlAttribute
	@JsonProperty
	private boolean requestXmlMappingOverride = false;

	@XmlAttribute
	@JsonProperty
	private boolean responseXmlMappingOverride = false;

	@XmlAttribute
	@JsonProperty
	private String desc="";

	@XmlAttribute
	@JsonProperty
	private String requestEventTopics="";

	@XmlAttribute
	@JsonProperty
	private String responseEventTopics="";

	@XmlAttribute
	@JsonProperty
	private String bindEventTopics="";

	@XmlAttribute
	@JsonProperty
	private String requestOpenAPI="";

	@XmlAttribute
	@JsonProperty
	private String responseOpenAPI="";

	@XmlAttribute
	@JsonProperty
	private List<MapperData> mapperData = new ArrayList<MapperData>();

	public boolean isApplyCommonMapping() {
		return applyCommonMapping;
	}

	public void setApplyCommonMapping(boolean applyCommonMapping) {
		this.applyCommonMapping = applyCommonMapping;
	}

	/**
	 * Returns the raw field, which may be null, without the fallback that the get variant applies.
	 * Use it to tell an unset flag from an explicit one.
	 */
	public Boolean isApplyRequestCommonMapping() {
		return applyRequestCommonMapping;
	}

	public Boolean isApplyResponseCommonMapping() {
		return applyResponseCommonMapping;
	}

	/**
	 * Resolves the flag lazily: when it is null, it copies applyCommonMapping into the field and
	 * keeps it, so the value is fixed at first read. Example: with applyCommonMapping false and
	 * the field null, this stores and returns false, and a later setApplyCommonMapping(true)
	 * leaves it false. Jackson serializes through this getter, so writing JSON also fixes the
	 * value.
	 */
	@JsonProperty()
	public Boolean getApplyRequestCommonMapping() {
		if(this.applyRequestCommonMapping==null) {
			this.applyRequestCommonMapping = applyCommonMapping;
		}
		return applyRequestCommonMapping;
	}

	/**
	 * Passing null clears the flag, so the next get call resolves it again from
	 * applyCommonMapping.
	 */
	public void setApplyRequestCommonMapping(Boolean applyRequestCommonMapping) {
		this.applyRequestCommonMapping = applyRequestCommonMapping;
	}

	/**
	 * Same lazy fallback as the request getter, applied to the response flag and stored in its own
	 * field.
	 */
	@JsonProperty()
	public Boolean getApplyResponseCommonMapping() {
		if(this.applyResponseCommonMapping==null) {
			this.applyResponseCommonMapping = applyCommonMapping;
		}
		return applyResponseCommonMapping;
	}

	public void setApplyResponseCommonMapping(Boolean applyResponseCommonMapping) {
		this.applyResponseCommonMapping = applyResponseCommonMapping;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJsContent() {
		return jsContent;
	}

	public void setJsContent(String jsContent) {
		this.jsContent = jsContent;
	}

	public boolean isCachable() {
		return cachable;
	}

	public void setCachable(boolean cachable) {
		this.cachable = cachable;
	}

	public String getCacheDuration() {
		return cacheDuration;
	}

	public void setCacheDuration(String cacheDuration) {
		this.cacheDuration = cacheDuration;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public boolean isSmsEnabled() {
		return smsEnabled;
	}

	public void setSmsEnabled(boolean smsEnabled) {
		this.smsEnabled = smsEnabled;
	}

	public String getSecurity() {
		return security;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}

	public String getResponseEncoding() {
		return responseEncoding;
	}

	public void setResponseEncoding(String responseEncoding) {
		this.responseEncoding = responseEncoding;
	}

	public String getRequestTemplate() {
		return requestTemplate;
	}

	public void setRequestTemplate(String requestTemplate) {
		this.requestTemplate = requestTemplate;
	}

	public String getResponseTemplate() {
		return responseTemplate;
	}

	public void setResponseTemplate(String responseTemplate) {
		this.responseTemplate = responseTemplate;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public boolean isDecodeResponseBody() {
		return decodeResponseBody;
	}

	public void setDecodeResponseBody(boolean decodeResponseBody) {
		this.decodeResponseBody = decodeResponseBody;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes show up here; the list
	 * getters likewise hand out the live lists.
	 */
	public void setInputs(List<Input> inputs) {
		this.inputs = inputs;
	}

	public void setHeaders(List<HttpHeader> headers) {
		this.headers = headers;
	}

	public void setOdata(List<OData> odata) {
		this.odata = odata;
	}

   public void setRelationshipHierarchyMapping(Map<String, Object> relationshipHierarchyMapping) {
      this.relationshipHierarchyMapping = relationshipHierarchyMapping;
   }

	public void setOutputs(List<Output> outputs) {
		this.outputs = outputs;
	}

	public List<Input> getInputs() {
		return inputs;
	}

	public List<Output> getOutputs() {
		return outputs;
	}

	public List<HttpHeader> getHeaders() {
		return headers;
	}

	public List<OData> getOdata() {
		return odata;
	}

	public String getEntityMetadata() {
		return entityMetadata;
	}

	public void setEntityMetadata(String entityMetadata) {
		this.entityMetadata = entityMetadata;
	}

	public String getOpcode() {
		return opcode;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}

	public String getReferencingEndpoint() {
		return referencingEndpoint;
	}

	public void setReferencingEndpoint(String referencingEndpoint) {
		this.referencingEndpoint = referencingEndpoint;
	}

	public Map<String, Object> getBackendMeta() {
		return backendMeta;
	}

	/**
	 * Replaces the whole map; after setBackendMeta(null), getBackendMeta returns null rather than
	 * an empty map.
	 */
	public void setBackendMeta(Map<String, Object> backendMeta) {
		this.backendMeta = backendMeta;
	}

   public Map<String, Object> getRelationshipHierarchyMapping() {
      return relationshipHierarchyMapping;
   }

	public String getFullyQualifiedBackendVerbName() {
		return fullyQualifiedBackendVerbName;
	}

	public void setFullyQualifiedBackendVerbName(
			String fullyQualifiedBackendVerbName) {
		this.fullyQualifiedBackendVerbName = fullyQualifiedBackendVerbName;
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

	public String getDesc() {
		return desc;
	}

	/**
	 * The parameter is named description, but the value goes into desc.
	 */
	public void setDesc(String description) {
		this.desc = description;
	}

	public String getRequestEventTopics() {
		return requestEventTopics;
	}

	public void setRequestEventTopics(String requestEventTopics) {
		this.requestEventTopics = requestEventTopics;
	}

	public String getResponseEventTopics() {
		return responseEventTopics;
	}

	public void setResponseEventTopics(String responseEventTopics) {
		this.responseEventTopics = responseEventTopics;
	}

	public String getBindEventTopics() {
		return bindEventTopics;
	}

	public void setBindEventTopics(String bindEventTopics) {
		this.bindEventTopics = bindEventTopics;
	}

	public String getRequestOpenAPI() {
		return requestOpenAPI;
	}

	public void setRequestOpenAPI(String requestOpenAPI) {
		this.requestOpenAPI = requestOpenAPI;
	}

	public String getResponseOpenAPI() {
		return responseOpenAPI;
	}

	public void setResponseOpenAPI(String responseOpenAPI) {
		this.responseOpenAPI = responseOpenAPI;
	}
	public List<MapperData> getMapperData() {
		return mapperData;
	}
	/**
	 * Replaces the list reference. The field starts as an empty list, so a config never given
	 * mapper data returns an empty list, not null.
	 */
	public void setMapperData(List<MapperData> mapperData) {
		this.mapperData = mapperData;
	}

}
