/*
 * Common contract for deployment requests: subclasses supply id, name, description and API
 * version, and report through isApplicationDeployRequest which kind they are.
 */
package com.wellato.console.admin.deployment;

import java.util.List;

public abstract class DeployRequest {

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getDescription();

    public abstract void setDescription(String description);

    /**
     * Default for requests without jar or asset lists: the getters return null, and the setters
     * here ignore their argument.
     */
    public List<String> getJars() {
        return null;
    }

    public void setJars(List<String> jars) {}

    public List<String> getAssets() {
        return null;
    }

    public void setAssets(List<String> assets) {}

    public abstract String getApiVersion();

    public abstract void setApiVersion(String apiVersion);

    public abstract boolean isApplicationDeployRequest();
}
