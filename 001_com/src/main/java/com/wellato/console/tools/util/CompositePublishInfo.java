/*
 * Mutable holder for the outcome of a composite publish: the returned status JSON, whether micro
 * apps are published, whether the target server is new, and the workspace API URL. It has no
 * logic; each value is whatever a caller sets.
 */
package com.wellato.console.tools.util;

import org.json.JSONObject;

public class CompositePublishInfo {

    private JSONObject publishStatus;

    private boolean publishMicroApps;

    /**
     * Boolean field accessed through isNewServer and setNewServer.
     */
    private boolean isNewServer;

    private String workspaceApiUrl;

    public JSONObject getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(JSONObject publishStatus) {
        this.publishStatus = publishStatus;
    }

    public boolean isPublishMicroApps() {
        return publishMicroApps;
    }

    public void setPublishMicroApps(boolean publishMicroApps) {
        this.publishMicroApps = publishMicroApps;
    }

    public boolean isNewServer() {
        return isNewServer;
    }

    public void setNewServer(boolean newServer) {
        isNewServer = newServer;
    }

    public String getWorkspaceApiUrl() {
        return workspaceApiUrl;
    }

    public void setWorkspaceApiUrl(String workspaceApiUrl) {
        this.workspaceApiUrl = workspaceApiUrl;
    }
}
