/*
 * Holds an application deployment request as Jackson binds it from JSON, using the key named on
 * each field, and turns it back into a JSON string in toString. The abstract DeployRequest members
 * for id, name, description and API version are implemented here. isApplicationDeployRequest
 * returns true, so callers can tell this kind from a service request without a type check.
 * isRequiredFiledEmpty checks the three fields a request must carry, and getApiVersion fills in a
 * default the first time it is read.
 */
package com.wellato.console.admin.deployment;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationDeployRequest extends DeployRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(ApplicationDeployRequest.class);
    /**
     * Bound to application_id in JSON; required = false lets Jackson accept input without it, so
     * this field and every other bound field may stay null.
     */
    @JsonProperty(value = "application_id", required = false)
    private String id;
    @JsonProperty(value = "api_version", required = false)
    private String apiVersion;
    @JsonProperty(value = "name", required = false)
    private String name;
    @JsonProperty(value = "description", required = false)
    private String description;
    @JsonProperty(value = "middlewareLibVersion", required = false)
    private String middlewareLibVersion;
    @JsonProperty(value = "thirdPartyLibVersion", required = false)
    private String thirdPartyLibVersion;
    @JsonProperty(value = "mobileWebLibVersion", required = false)
    private String mobileWebLibVersion;
    @JsonProperty(value = "full_deploy", required = false)
    private String fullDeploy;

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

    /**
     * The api_version field is not written.
     */
    @Override
    public String toString() {
        try {
            // org.json drops a key when put is given a null value, so fields that were never set
            // are left out of the output rather than written as null.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("application_id", id);
            jsonObj.put("name", name);
            jsonObj.put("description", description);
            jsonObj.put("middlewareLibVersion", middlewareLibVersion);
            jsonObj.put("thirdPartyLibVersion", thirdPartyLibVersion);
            jsonObj.put("mobileWebLibVersion", mobileWebLibVersion);
            jsonObj.put("full_deploy", fullDeploy);
            return jsonObj.toString();
        } catch (JSONException e) {
            LOGGER.E().errorLog(Logger.T, "error while creating JSON object", e);
        }
        // Reached only after a JSONException; DeployRequest does not override toString, so this
        // yields Object's class-name-and-hash text.
        return super.toString();
    }

    /**
     * StringUtils.isEmpty is true only for null or "", so a name of " " counts as filled in; any
     * one of the three being empty makes the result true.
     */
    public boolean isRequiredFiledEmpty() {
        if (StringUtils.isEmpty(description) || StringUtils.isEmpty(id) || StringUtils.isEmpty(name))
            return true;
        return false;
    }

    @Override
    public boolean isApplicationDeployRequest() {
        return true;
    }

    public String getMiddlewareLibVersion() {
        return middlewareLibVersion;
    }

    public void setMiddlewareLibVersion(String middlewareLibVersion) {
        this.middlewareLibVersion = middlewareLibVersion;
    }

    public String getThirdPartyLibVersion() {
        return thirdPartyLibVersion;
    }

    public void setThirdPartyLibVersion(String thirdPartyLibVersion) {
        this.thirdPartyLibVersion = thirdPartyLibVersion;
    }

    public String getMobileWebLibVersion() {
        return mobileWebLibVersion;
    }

    public void setMobileWebLibVersion(String mobileWebLibVersion) {
        this.mobileWebLibVersion = mobileWebLibVersion;
    }

    public String getFullDeploy() {
        return fullDeploy;
    }

    public void setFullDeploy(String fullDeploy) {
        this.fullDeploy = fullDeploy;
    }

    @Override
    public String getApiVersion() {
        // Writes the default back into the field, so after the first call the request stays at
        // "1.0" even if no version was sent.
        if (apiVersion == null) {
            apiVersion = "1.0";
        }
        return apiVersion;
    }

    @Override
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }
}
