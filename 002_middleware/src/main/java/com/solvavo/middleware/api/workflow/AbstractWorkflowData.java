/*
 * Holds the values one workflow invocation carries; subclasses add their own fields, and each
 * value is stored exactly as its setter receives it, with no check for null or empty input.
 */
package com.solvavo.middleware.api.workflow;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The data every workflow invocation carries; the workflow data builders fill it.
 */
public abstract class AbstractWorkflowData implements WorkflowData {

    private String workflowName;
    private String requestId;
    private String authToken;
    private JsonObject requestJson;
    private Map<String, Object> sessionMap;
    private String clientUUID;
    private String tokenId;

    public void setWorkflowName(String workflowName) {
	this.workflowName = workflowName;
    }

    public void setRequestId(String requestId) {
	this.requestId = requestId;
    }

    public void setAuthToken(String authToken) {
	this.authToken = authToken;
    }

    /**
     * The JSON object is kept by reference, like the session map below.
     */
    public void setRequestJson(JsonObject requestJson) {
	this.requestJson = requestJson;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes to it show through here.
     */
    public void setSessionMap(Map<String, Object> sessionMap) {
	this.sessionMap = sessionMap;
    }

    public void setClientUUID(String clientUUID) {
	this.clientUUID = clientUUID;
    }

    public void setTokenId(String tokenId) {
	this.tokenId = tokenId;
    }
}
