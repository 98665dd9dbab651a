/*
 * Describes the contents of a package zip: its name, description, version, icon, meta and subtype,
 * lists of service names grouped by kind, ResourceZipMeta lists for integration, orchestration,
 * object, workflow and rules services, identity entries and an identity service configuration.
 * Every list starts as an empty ArrayList, so a new instance reports empty lists rather than null
 * until a setter replaces them. Getters return the live list objects, so adding to a returned list
 * changes this meta.
 */
package com.wellato.sd.entity.meta;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import javax.json.bind.annotation.JsonbProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageZipMeta {

	
   /**
    * Holds the two characters '?' and ':' as one string.
    */
   public static String UNSUPPORTED_APP_CHARS = "?:";
   
	private String icon;
	private String meta;
	private String subType;
	private List<String> integration = new ArrayList<String>();
	private List<String> orchestration = new ArrayList<String>();
	private List<String> objectServices = new ArrayList<String>();
	private List<String> wrkflwServices = new ArrayList<String>();
	/**
	 * Declared as ArrayList, unlike the other string lists, to match the types of getNodejs and
	 * setNodejs.
	 */
	private ArrayList<String> nodejs = new ArrayList<String>();
	private String name;
	private String description;
	/**
	 * Defaults to "1.0" when nothing sets it, including when Jackson deserializes JSON that has no
	 * version key.
	 */
	private String version = "1.0";
	private List<ResourceZipMeta> intSvcs = new ArrayList<ResourceZipMeta>();
	private List<ResourceZipMeta> orchSvcs = new ArrayList<ResourceZipMeta>();
	private List<ResourceZipMeta> objectSvcs = new ArrayList<ResourceZipMeta>();
	private List<ResourceZipMeta> workflowSvcs = new ArrayList<ResourceZipMeta>();
	private List<ResourceZipMeta> rulesSvcs = new ArrayList<ResourceZipMeta>();
	private List<String> ideSvcList = new ArrayList<String>();
	private List<String> identity = new ArrayList<String>();
	private String identitySvcConf;
	
	
	public String getIcon() {
		return this.icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getMeta() {
		return this.meta;
	}
	public void setMeta(String meta) {
		this.meta = meta;
	}
	public String getSubType() {
		return this.subType;
	}
	public void setSubType(String subType) {
		this.subType = subType;
	}
	public List<String> getIntegration() {
		return this.integration;
	}
	/**
	 * Every list setter except setRulesSvcs takes ArrayList rather than List, so callers holding
	 * another List type must wrap it first. Passing null replaces the empty default with null.
	 */
	public void setIntegration(ArrayList<String> integration) {
		this.integration = integration;
	}
	public List<String> getOrchestration() {
		return this.orchestration;
	}
	public void setOrchestration(ArrayList<String> orchestration) {
		this.orchestration = orchestration;
	}
	public List<String> getObjectServices() {
		return this.objectServices;
	}
	public void setObjectServices(ArrayList<String> objectServices) {
		this.objectServices = objectServices;
	}
	public List<String> getWrkflwServices() {
		return this.wrkflwServices;
	}
	public void setWrkflwServices(ArrayList<String> wrkflwServices) {
		this.wrkflwServices = wrkflwServices;
	}
	
	/**
	 * Because the annotations sit on the getter, both Jackson and JSON-B write the Node.js service
	 * list as "logic" instead of "nodejs".
	 */
	@JsonProperty("logic")
	@JsonbProperty("logic")
	public ArrayList<String> getNodejs() {
		return nodejs;
	}
	public void setNodejs(ArrayList<String> nodejsSvcList) {
		this.nodejs = nodejsSvcList;
	}
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return this.description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public List<String> getIdeSvcList() {
		return ideSvcList;
	}
	public void setIdeSvcList(ArrayList<String> ideSvcList) {
		this.ideSvcList = ideSvcList;
	}
	public List<ResourceZipMeta> getIntSvcs() {
		return intSvcs;
	}
	public void setIntSvcs(ArrayList<ResourceZipMeta> intSvcs) {
		this.intSvcs = intSvcs;
	}
	public List<ResourceZipMeta> getOrchSvcs() {
		return orchSvcs;
	}
	public void setOrchSvcs(ArrayList<ResourceZipMeta> orchSvcs) {
		this.orchSvcs = orchSvcs;
	}
	public List<ResourceZipMeta> getObjectSvcs() {
		return objectSvcs;
	}
	public List<ResourceZipMeta> getWorkflowSvcs() {
		return workflowSvcs;
	}
	public void setWorkflowSvcs(ArrayList<ResourceZipMeta> workflowSvcs) {
		this.workflowSvcs = workflowSvcs;
	}
	public void setObjectSvcs(ArrayList<ResourceZipMeta> objectSvcs) {
		this.objectSvcs = objectSvcs;
	}
	public List<ResourceZipMeta> getRulesSvcs() {
		return rulesSvcs;
	}
	public void setRulesSvcs(List<ResourceZipMeta> rulesSvcs) {
		this.rulesSvcs = rulesSvcs;
	}
	public List<String> getIdentity() {
		return identity;
	}
	public void setIdentity(ArrayList<String> identity) {
		this.identity = identity;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getIdentitySvcConf() {
		return identitySvcConf;
	}
	
	public void setIdentitySvcConf(String identitySvcConf) {
		this.identitySvcConf = identitySvcConf;
	}
	
}
