/*
 * Carries data gathered for a publish operation: application ids and details, workflows and jars
 * in string-keyed maps, assets in a two-level map, and jars grouped by asset type and asset name.
 * The four maps start empty, while the two lists stay null until set, so callers should check the
 * lists for null. Setters store the given collection itself, so later changes made by the caller
 * show through the getters. The response payload type and the EAS flag are plain values that
 * callers set and read.
 */
package com.wellato.console.admin.deployment;

import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.JarInfo;
import com.wellato.console.admin.domain.WorkflowInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublishDataObject {

    private List<String> appIdList;
    private List<AppInfo> appInfoList;
    private Map<String, WorkflowInfo> workflowMap = new HashMap<String, WorkflowInfo>();
    private Map<String, JarInfo> jarByNameMap = new HashMap<String, JarInfo>();
    private Map<String, Map<String, AssetInfo>> assetMap = new HashMap<String, Map<String, AssetInfo>>();
    /**
     * Outer key is the asset type and inner key the asset name, as getJarsByAssetName reads it;
     * there is no getter for the whole map.
     */
    private Map<String, Map<String, Set<JarInfo>>> jarsByAssetName = new HashMap<>();
    private String responsePayloadType;
    private boolean isPublishTypeEas;

    public List<String> getAppIdList() {
        return appIdList;
    }

    public void setAppIdList(List<String> appIdList) {
        this.appIdList = appIdList;
    }

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public void setAppInfoList(List<AppInfo> appInfoList) {
        this.appInfoList = appInfoList;
    }

    public Map<String, JarInfo> getJarByNameMap() {
        return jarByNameMap;
    }

    public void setJarByNameMap(Map<String, JarInfo> jarByNameMap) {
        this.jarByNameMap = jarByNameMap;
    }

    public Map<String, Map<String, AssetInfo>> getAssetMap() {
        return assetMap;
    }

    public void setAssetMap(Map<String, Map<String, AssetInfo>> assetMap) {
        this.assetMap = assetMap;
    }

    public Map<String, WorkflowInfo> getWorkflowMap() {
        return workflowMap;
    }

    public void setWorkflowMap(Map<String, WorkflowInfo> workflowMap) {
        this.workflowMap = workflowMap;
    }

    public Set<JarInfo> getJarsByAssetName(String assetType, String assetName) {

        // Returns null both when the asset type is unknown and when the type exists but has no
        // entry for the asset name, so a null result does not say which level was missing.
        if (jarsByAssetName.get(assetType) != null) {
            return jarsByAssetName.get(assetType).get(assetName);
        }
        return null;
    }

    public void setJarsByAssetName(Map<String, Map<String, Set<JarInfo>>> jarsByAssetName) {
        this.jarsByAssetName = jarsByAssetName;
    }

    public String getResponsePayloadType() {
        return responsePayloadType;
    }

    public void setResponsePayloadType(String responsePayloadType) {
        this.responsePayloadType = responsePayloadType;
    }

    public boolean isPublishTypeEas() {
        return isPublishTypeEas;
    }

    public void setPublishTypeEas(boolean isAssetPublishEAS) {
        this.isPublishTypeEas = isAssetPublishEAS;
    }
}
