/*
 * Holds a service deployment request bound by Jackson from JSON keys such as service_id, jars,
 * shared_assets and client_assets, and writes part of it back to JSON in toString. It implements
 * the DeployRequest contract, overrides the jar list accessors with a real field, and answers
 * false to isApplicationDeployRequest. The client asset map read here is what
 * ServiceDeployRequestUtils walks to index requests by module, type and file name.
 */
package com.wellato.console.admin.deployment;

import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDeployRequest extends DeployRequest implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(ServiceDeployRequest.class);
    @JsonProperty(value = "service_id", required = false)
    private String id;
    @JsonProperty(value = "name", required = false)
    private String name;
    @JsonProperty(value = "description", required = false)
    private String description;
    @JsonProperty(value = "jars", required = false)
    private List<String> jars;
    @JsonProperty(value = "api_version", required = false)
    private String apiVersion;
    @JsonProperty(value = "service_type", required = false)
    private String serviceType;
    /**
     * Maps a key to a list of asset names; toString does not write it.
     */
    @JsonProperty(value = "shared_assets", required = false)
    private Map<String, List<String>> sharedAssets;
    /**
     * Three levels, as ServiceDeployRequestUtils reads it: asset module, then asset type, then
     * file names; set through setCustomAssets and read through getClientAssets.
     */
    @JsonProperty(value = "client_assets", required = false)
    private Map<String, Map<String, List<String>>> customAssets;
    /**
     * Can come either from the jar_module JSON property or from the injectable value that the
     * ObjectMapper registers under default_jar_module.
     */
    @JacksonInject(value = "default_jar_module")
    @JsonProperty(value = "jar_module", required = false)
    private String jarModule;

    public String getJarModule() {
        return jarModule;
    }

    public void setJarModule(String jarModule) {
        this.jarModule = jarModule;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getJars() {
        return jars;
    }

    public void setJars(List<String> jars) {
        this.jars = jars;
    }

    @Override
    public String getApiVersion() {
        // Stores the default in the field, which also changes toString: api_version is absent from
        // its output until this getter has been called on a request without a version, and reads
        // "1.0" afterwards.
        if (apiVersion == null) {
            apiVersion = "1.0";
        }
        return apiVersion;
    }

    @Override
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    @Override
    public String toString() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("service_id", id);
            jsonObj.put("name", name);
            jsonObj.put("description", description);
            // A null apiVersion, serviceType or jarModule makes org.json drop that key instead of
            // writing null.
            jsonObj.put("api_version", apiVersion);
            jsonObj.put("service_type", serviceType);
            jsonObj.put("jar_module", jarModule);
            // The jars key is left out when no list was bound; an empty list yields "jars":[].
            if (jars != null) {
                JSONArray jarsArray = new JSONArray();
                for (String jar : jars) {
                    jarsArray.put(jar);
                }
                jsonObj.put("jars", jarsArray);
            }
            return jsonObj.toString();
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T, "error while creating JSON object", e);
        }
        // Reached only after a JSONException; falls back to Object's class-name-and-hash form.
        return super.toString();
    }

    /**
     * True when any of description, id or name is null or ""; whitespace-only values pass.
     */
    public boolean isRequiredFiledEmpty() {
        if (StringUtils.isEmpty(description) || StringUtils.isEmpty(id) || StringUtils.isEmpty(name))
            return true;
        return false;
    }

    @Override
    public boolean isApplicationDeployRequest() {
        return false;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public Map<String, List<String>> getSharedAssets() {
        return sharedAssets;
    }

    public void setSharedAssets(Map<String, List<String>> sharedAssets) {
        this.sharedAssets = sharedAssets;
    }

    public Map<String, Map<String, List<String>>> getClientAssets() {
        return customAssets;
    }

    public void setCustomAssets(Map<String, Map<String, List<String>>> customAssets) {
        this.customAssets = customAssets;
    }
}
