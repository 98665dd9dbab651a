/*
 * Holds the shared state for combining two service zips, named base and template in the fields, as
 * a plain mutable bean with no logic of its own. For each service kind (identity, integration,
 * orchestration, object, rules, workflow) it keeps four lists: one for the base zip, one for the
 * template zip, a conflicting list and a non-conflicting-in-base list. It also keeps JSON metadata
 * maps, sets of storage and workflow service names, two zip metadata objects, two flags and two
 * app names. Each getter returns the live collection and each setter or put method stores exactly
 * what it is given, so every caller holding the same instance reads and writes one state.
 */
package com.wellato.console.tools.zipmerge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The class has only the implicit no-argument constructor. A fresh instance therefore has empty
 * collections, false flags, and null metadata objects and app names. The collections are plain
 * ArrayList, HashMap and HashSet, with no synchronization in this class.
 */
public class ZipResourceState {

    /**
     * Identity entries are plain strings, while the other five kinds use ServiceDetails. Code that
     * moves entries between the identity lists and the others must handle the two element types
     * separately.
     */
    private List<String> identitySvcsInBaseServiceZip = new ArrayList<>();
    private List<ServiceDetails> integrationSvcsInBaseServiceZip = new ArrayList<>();
    private List<ServiceDetails> orchestrationSvcsInBaseServiceZip = new ArrayList<>();
    private List<ServiceDetails> objectSvcsInBaseServiceZip = new ArrayList<>();
	private List<ServiceDetails> rulesSvcsInBaseServiceZip = new ArrayList<>();
	private List<ServiceDetails> workflowSvcsInBaseServiceZip = new ArrayList<>();

    /**
     * This template-zip group mirrors the base-zip group above, kind for kind and element type for
     * element type. The shown code does nothing to keep the two groups in step.
     */
    private List<String> identitySvcsInTemplateServiceZip = new ArrayList<>();
    private List<ServiceDetails> integrationSvcsInTemplateServiceZip = new ArrayList<>();
    private List<ServiceDetails> orchestrationSvcsInTemplateServiceZip = new ArrayList<>();
    private List<ServiceDetails> objectSvcsInTemplateServiceZip = new ArrayList<>();
	private List<ServiceDetails> rulesSvcsInTemplateServiceZip = new ArrayList<>();
	private List<ServiceDetails> workflowSvcsInTemplateServiceZip = new ArrayList<>();

    /**
     * These lists start empty, and nothing in this class fills them. They hold only what callers
     * add through the returned live list or install through the setter.
     */
    private List<String> conflictingIdentitySvcsList = new ArrayList<>();
    private List<ServiceDetails> conflictingIntegrationSvcsList = new ArrayList<>();
    private List<ServiceDetails> conflictingOrchestrationSvcsList = new ArrayList<>();
    private List<ServiceDetails> conflictingObjectSvcsList = new ArrayList<>();
	private List<ServiceDetails> conflictingRulesSvcsList = new ArrayList<>();
	private List<ServiceDetails> conflictingWorkflowSvcsList = new ArrayList<>();

    /**
     * The non-conflicting lists are only kept for the base zip. No template-side counterpart
     * exists here.
     */
    private List<String> nonConflictingIdentitySvcsListInBaseZip = new ArrayList<>();
    private List<ServiceDetails> nonConflictingIntegrationSvcsListInBaseZip = new ArrayList<>();
    private List<ServiceDetails> nonConflictingOrchestrationSvcsListInBaseZip = new ArrayList<>();
    private List<ServiceDetails> nonConflictingObjectSvcsListInBaseZip = new ArrayList<>();
	private List<ServiceDetails> nonConflictingRulesSvcsListInBaseZip = new ArrayList<>();
	private List<ServiceDetails> nonConflictingWorkflowSvcsListInBaseZip = new ArrayList<>();

    /**
     * Each entry name maps to a whole list of JSONObject values. Putting the same name again
     * replaces the earlier list rather than appending to it.
     */
    private Map<String, List<JSONObject>> objectSvcsResourcesNameToDataMap = new HashMap<>();
    /**
     * Keyed by entry name with one JSONObject per key. A later put with the same key silently
     * overwrites the earlier object.
     */
    private Map<String, JSONObject> objectSvcMetaDataMap = new HashMap<>();

    /**
     * Works the same way as the object metadata map but is filled separately, so an entry name may
     * appear in one map and not the other.
     */
    private Map<String, JSONObject> integrationSvcMetaDataMap = new HashMap<>();

    /**
     * Stays null until its setter runs. Callers reading it before then must handle null.
     */
    private JSONObject baseServiceZipMeta;
    private JSONObject templateServiceZipMeta;

    /**
     * Both flags default to false until set.
     */
    private boolean isApp;
    private boolean hasExtensions;
    /**
     * Because this is a HashSet, adding a name that is already present has no effect, and
     * iteration order is not the order of insertion. The same holds for the five sets below.
     */
    private Set<String> StorageObjSvcsSet = new HashSet<>();
    private Set<String> StorageObjSvcsInBaseSet = new HashSet<>();
    private Set<String> StorageObjSvcsInTemplateSet = new HashSet<>();
    private Set<String> StorageObjSvcsInTemplateOnlySet = new HashSet<>();
    private Set<String> workflowSvcsLinkedWithStorageSvcObjectInTemplateSet = new HashSet<>();
    private Set<String> workflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet = new HashSet<>();
    /**
     * Both names default to null until their setters run.
     */
    private String baseAppName;
    private String templateAppName;

    /**
     * Returns the stored list itself, not a copy. For example,
     * getIdentitySvcsInBaseServiceZip().add("a") changes the state that every other holder of this
     * instance sees.
     */
    public List<String> getIdentitySvcsInBaseServiceZip() {
        return identitySvcsInBaseServiceZip;
    }

    /**
     * Stores the caller's list reference as given, so later changes the caller makes to that list
     * show up here. Passing null makes the getter return null, and a later add on the result then
     * throws NullPointerException.
     */
    public void setIdentitySvcsInBaseServiceZip(List<String> identitySvcs) {
        this.identitySvcsInBaseServiceZip = identitySvcs;
    }

    public List<ServiceDetails> getIntegrationSvcsInBaseServiceZip() {
        return integrationSvcsInBaseServiceZip;
    }

    public void setIntegrationSvcsInBaseServiceZip(List<ServiceDetails> integrationSvcs) {
        this.integrationSvcsInBaseServiceZip = integrationSvcs;
    }

    public List<ServiceDetails> getOrchestrationSvcsInBaseServiceZip() {
        return orchestrationSvcsInBaseServiceZip;
    }

    public void setOrchestrationSvcsInBaseServiceZip(List<ServiceDetails> orchestrationSvcs) {
        this.orchestrationSvcsInBaseServiceZip = orchestrationSvcs;
    }

    public List<ServiceDetails> getObjectSvcsInBaseServiceZip() {
        return objectSvcsInBaseServiceZip;
    }

    public void setObjectSvcsInBaseServiceZip(List<ServiceDetails> objectSvcs) {
        this.objectSvcsInBaseServiceZip = objectSvcs;
    }
    
	/**
	 * Rules and workflow lists follow the same live-reference getter and replace-by-reference
	 * setter pattern as the other kinds.
	 */
	public List<ServiceDetails> getRulesSvcsInBaseServiceZip() {
		return rulesSvcsInBaseServiceZip;
	}

	public void setRulesSvcsInBaseServiceZip(List<ServiceDetails> rulesSvcsInBaseServiceZip) {
		this.rulesSvcsInBaseServiceZip = rulesSvcsInBaseServiceZip;
	}

	public List<ServiceDetails> getWorkflowSvcsInBaseServiceZip() {
		return workflowSvcsInBaseServiceZip;
	}

	public void setWorkflowSvcsInBaseServiceZip(List<ServiceDetails> workflowSvcsInBaseServiceZip) {
		this.workflowSvcsInBaseServiceZip = workflowSvcsInBaseServiceZip;
	}

    public List<String> getIdentitySvcsInTemplateServiceZip() {
        return identitySvcsInTemplateServiceZip;
    }

    public void setIdentitySvcsInTemplateServiceZip(List<String> identitySvcsInTemplateServiceZip) {
        this.identitySvcsInTemplateServiceZip = identitySvcsInTemplateServiceZip;
    }

    public List<ServiceDetails> getIntegrationSvcsInTemplateServiceZip() {
        return integrationSvcsInTemplateServiceZip;
    }

    public void setIntegrationSvcsInTemplateServiceZip(List<ServiceDetails> integrationSvcsInTemplateServiceZip) {
        this.integrationSvcsInTemplateServiceZip = integrationSvcsInTemplateServiceZip;
    }

    public List<ServiceDetails> getOrchestrationSvcsInTemplateServiceZip() {
        return orchestrationSvcsInTemplateServiceZip;
    }

    public void setOrchestrationSvcsInTemplateServiceZip(List<ServiceDetails> orchestrationSvcsInTemplateServiceZip) {
        this.orchestrationSvcsInTemplateServiceZip = orchestrationSvcsInTemplateServiceZip;
    }

    public List<ServiceDetails> getObjectSvcsInTemplateServiceZip() {
        return objectSvcsInTemplateServiceZip;
    }

    public void setObjectSvcsInTemplateServiceZip(List<ServiceDetails> objectSvcsInTemplateServiceZip) {
        this.objectSvcsInTemplateServiceZip = objectSvcsInTemplateServiceZip;
    }

    /**
     * Returns the live template rules list, so adding to the result changes the stored state.
     */
    public List<ServiceDetails> getRulesSvcsInTemplateServiceZip() {
		return rulesSvcsInTemplateServiceZip;
	}

	public void setRulesSvcsInTemplateServiceZip(List<ServiceDetails> rulesSvcsInTemplateServiceZip) {
		this.rulesSvcsInTemplateServiceZip = rulesSvcsInTemplateServiceZip;
	}

	public List<ServiceDetails> getWorkflowSvcsInTemplateServiceZip() {
		return workflowSvcsInTemplateServiceZip;
	}

	public void setWorkflowSvcsInTemplateServiceZip(List<ServiceDetails> workflowSvcsInTemplateServiceZip) {
		this.workflowSvcsInTemplateServiceZip = workflowSvcsInTemplateServiceZip;
	}

    /**
     * Returns whatever was last set, which is null if the setter was never called.
     */
    public JSONObject getBaseServiceZipMeta() {
        return baseServiceZipMeta;
    }

    public void setBaseServiceZipMeta(JSONObject baseServiceZipMeta) {
        this.baseServiceZipMeta = baseServiceZipMeta;
    }

    public JSONObject getTemplateServiceZipMeta() {
        return templateServiceZipMeta;
    }

    public void setTemplateServiceZipMeta(JSONObject templateServiceZipMeta) {
        this.templateServiceZipMeta = templateServiceZipMeta;
    }

    /**
     * The conflicting lists are returned live, like the others. Adding to a returned list records
     * the entry without calling the setter.
     */
    public List<String> getConflictingIdentitySvcsList() {
        return conflictingIdentitySvcsList;
    }

    public void setConflictingIdentitySvcsList(List<String> conflictingIdentitySvcsList) {
        this.conflictingIdentitySvcsList = conflictingIdentitySvcsList;
    }

    public List<ServiceDetails> getConflictingIntegrationSvcsList() {
        return conflictingIntegrationSvcsList;
    }

    public void setConflictingIntegrationSvcsList(List<ServiceDetails> conflictingIntegrationSvcsList) {
        this.conflictingIntegrationSvcsList = conflictingIntegrationSvcsList;
    }

    public List<ServiceDetails> getConflictingOrchestrationSvcsList() {
        return conflictingOrchestrationSvcsList;
    }

    public void setConflictingOrchestrationSvcsList(List<ServiceDetails> conflictingOrchestrationSvcsList) {
        this.conflictingOrchestrationSvcsList = conflictingOrchestrationSvcsList;
    }

    public List<ServiceDetails> getConflictingObjectSvcsList() {
        return conflictingObjectSvcsList;
    }

    public void setConflictingObjectSvcsList(List<ServiceDetails> conflictingObjectSvcsList) {
        this.conflictingObjectSvcsList = conflictingObjectSvcsList;
    }

    public List<ServiceDetails> getConflictingRulesSvcsList() {
		return conflictingRulesSvcsList;
	}

	public void setConflictingRulesSvcsList(List<ServiceDetails> conflictingRulesSvcsList) {
		this.conflictingRulesSvcsList = conflictingRulesSvcsList;
	}

	public List<ServiceDetails> getConflictingWorkflowSvcsList() {
		return conflictingWorkflowSvcsList;
	}

	public void setConflictingWorkflowSvcsList(List<ServiceDetails> conflictingWorkflowSvcsList) {
		this.conflictingWorkflowSvcsList = conflictingWorkflowSvcsList;
	}

    /**
     * Returns the live base-side non-conflicting identity list of plain strings.
     */
    public List<String> getNonConflictingIdentitySvcsListInBaseZip() {
        return nonConflictingIdentitySvcsListInBaseZip;
    }

    public void setNonConflictingIdentitySvcsListInBaseZip(List<String> nonConflictingIdentitySvcsListInBaseZip) {
        this.nonConflictingIdentitySvcsListInBaseZip = nonConflictingIdentitySvcsListInBaseZip;
    }

    public List<ServiceDetails> getNonConflictingIntegrationSvcsListInBaseZip() {
        return nonConflictingIntegrationSvcsListInBaseZip;
    }

    public void setNonConflictingIntegrationSvcsListInBaseZip(List<ServiceDetails> nonConflictingIntegrationSvcsListInBaseZip) {
        this.nonConflictingIntegrationSvcsListInBaseZip = nonConflictingIntegrationSvcsListInBaseZip;
    }

    public List<ServiceDetails> getNonConflictingOrchestrationSvcsListInBaseZip() {
        return nonConflictingOrchestrationSvcsListInBaseZip;
    }

    public void setNonConflictingOrchestrationSvcsListInBaseZip(List<ServiceDetails> nonConflictingOrchestrationSvcsListInBaseZip) {
        this.nonConflictingOrchestrationSvcsListInBaseZip = nonConflictingOrchestrationSvcsListInBaseZip;
    }

    public List<ServiceDetails> getNonConflictingObjectSvcsListInBaseZip() {
        return nonConflictingObjectSvcsListInBaseZip;
    }

    public void setNonConflictingObjectSvcsListInBaseZip(List<ServiceDetails> nonConflictingObjectSvcsListInBaseZip) {
        this.nonConflictingObjectSvcsListInBaseZip = nonConflictingObjectSvcsListInBaseZip;
    }

    public List<ServiceDetails> getNonConflictingRulesSvcsListInBaseZip() {
		return nonConflictingRulesSvcsListInBaseZip;
	}

	public void setNonConflictingRulesSvcsListInBaseZip(List<ServiceDetails> nonConflictingRulesSvcsListInBaseZip) {
		this.nonConflictingRulesSvcsListInBaseZip = nonConflictingRulesSvcsListInBaseZip;
	}

	public List<ServiceDetails> getNonConflictingWorkflowSvcsListInBaseZip() {
		return nonConflictingWorkflowSvcsListInBaseZip;
	}

	public void setNonConflictingWorkflowSvcsListInBaseZip(List<ServiceDetails> nonConflictingWorkflowSvcsListInBaseZip) {
		this.nonConflictingWorkflowSvcsListInBaseZip = nonConflictingWorkflowSvcsListInBaseZip;
	}

    /**
     * The map can only grow through the put method below or through the live map returned here.
     * There is no setter that replaces the map as a whole.
     */
    public Map<String, List<JSONObject>> getObjectSvcsResourcesNameToDataMap() {
        return objectSvcsResourcesNameToDataMap;
    }

    /**
     * The fields list is stored by reference, so later edits to it by the caller remain visible
     * through the map.
     */
    public void putEntryInObjectSvcsResourcesNameToDataMap(String entryName, List<JSONObject> fields) {
        this.objectSvcsResourcesNameToDataMap.put(entryName, fields);
    }

    /**
     * Uses HashMap.put, so an existing entry with the same name is replaced and only the last
     * object stored under that key is kept.
     */
    public void putEntryInObjectSvcsMetaDataMap(String entryName, JSONObject object) {
        this.objectSvcMetaDataMap.put(entryName, object);
    }

    public Map<String, JSONObject> getObjectSvcMetaDataMap() {
        return objectSvcMetaDataMap;
    }

    /**
     * Same replace-on-duplicate rule as the object metadata map, but applied to the separate
     * integration map.
     */
    public void putEntryInIntegrationSvcsMetaDataMap(String entryName, JSONObject object) {
        this.integrationSvcMetaDataMap.put(entryName, object);
    }

    public Map<String, JSONObject> getIntegrationSvcMetaDataMap() {
        return integrationSvcMetaDataMap;
    }

    /**
     * The getter is named isApp while the setter is setApp. Both read and write the isApp field.
     */
    public boolean isApp() {
        return isApp;
    }

    public void setApp(boolean app) {
        isApp = app;
    }

    public String getBaseAppName() {
        return baseAppName;
    }

    /**
     * Returns the flag stored by setHasExtensions, which is false until that setter runs.
     */
    public boolean hasExtensions() {
        return hasExtensions;
    }

    public void setHasExtensions(boolean hasExtensions) {
        this.hasExtensions = hasExtensions;
    }

    public void setBaseAppName(String baseAppName) {
        this.baseAppName = baseAppName;
    }

    public String getTemplateAppName() {
        return templateAppName;
    }

    public void setTemplateAppName(String templateAppName) {
        this.templateAppName = templateAppName;
    }

    /**
     * Returns the live set, so callers may add to it directly as well as through
     * putEntryInStorageObjSvcsSet.
     */
    public Set<String> getStorageObjSvcsSet() {
        return this.StorageObjSvcsSet;
    }

    /**
     * Each put method for the sets wraps HashSet.add, so its boolean result is discarded and a
     * duplicate name is ignored.
     */
    public void putEntryInStorageObjSvcsSet(String storageObjSvc) {
        StorageObjSvcsSet.add(storageObjSvc);
    }

    public Set<String> getStorageObjSvcsInBaseSet() {
        return this.StorageObjSvcsInBaseSet;
    }

    public void putEntryInStorageObjSvcsInBaseSet(String storageObjSvcInBase) {
        StorageObjSvcsInBaseSet.add(storageObjSvcInBase);
    }

    public Set<String> getStorageObjSvcsInTemplateSet() {
        return this.StorageObjSvcsInTemplateSet;
    }

    public void putEntryInStorageObjSvcsInTemplateSet(String storageObjSvcInTemplate) {
        StorageObjSvcsInTemplateSet.add(storageObjSvcInTemplate);
    }

    public Set<String> getStorageObjSvcsInTemplateOnlySet() {
        return this.StorageObjSvcsInTemplateOnlySet;
    }

    /**
     * Membership in this set is whatever callers put here. Nothing in this class checks it against
     * the base or template sets.
     */
    public void putEntryInStorageObjSvcsInTemplateOnlySet(String storageObjSvcInTemplateOnly) {
        StorageObjSvcsInTemplateOnlySet.add(storageObjSvcInTemplateOnly);
    }

    public Set<String> getWorkflowSvcsLinkedWithStorageSvcObjectInTemplateSet() {
        return workflowSvcsLinkedWithStorageSvcObjectInTemplateSet;
    }

    /**
     * The method name drops the trailing "Set" that its getter uses, but it adds to the same field
     * the getter returns.
     */
    public void putEntryInWorkflowSvcsLinkedWithStorageSvcObjectInTemplate(String workflowSvcLinkedWithStorageSvcObjectInTemplate) {
        this.workflowSvcsLinkedWithStorageSvcObjectInTemplateSet.add(workflowSvcLinkedWithStorageSvcObjectInTemplate);
    }

    public Set<String> getWorkflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet() {
        return this.workflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet;
    }

    /**
     * Like the other set put methods, it ignores a name that is already present.
     */
    public void putEntryInWorkflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet(String workflowSvcLinkedWithStorageSvcObjectPresentInTemplateOnly) {
        this.workflowSvcsLinkedWithStorageSvcObjectPresentInTemplateOnlySet.add(workflowSvcLinkedWithStorageSvcObjectPresentInTemplateOnly);
    }

}
