package com.solvavo.middleware.api.workflow;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Builder class for workflow data.
 *
 * @param <T> AbstractWorkflowDataBuilder
 */
public abstract class AbstractWorkflowDataBuilder<T extends AbstractWorkflowDataBuilder<T>> {

    /**
     * Each field stays null until its with-method is called, and a subclass's build() passes null
     * values on unchanged.
     */
    private String workflowName;
    private String authToken;
    private String requestId;
    private JsonObject requestJson;
    private Map<String, Object> sessionMap;
    private String clientUUID;
    private String tokenId;

    /**
     * Returns the workflow name.
     * 
     * @return {@link #workflowName}
     */
    public String getWorkflowName() {
	return workflowName;
    }

    /**
     * Returns the authentication token.
     * 
     * @return {@link #authToken}
     */
    public String getAuthToken() {
	return authToken;
    }

    /**
     * Returns the request Id.
     * 
     * @return {@link #requestId}
     */
    public String getRequestId() {
	return requestId;
    }

    /**
     * Returns the request body in JSON format.
     * 
     * @return {@link #requestJson}
     */
    public JsonObject getRequestJson() {
	return requestJson;
    }

    /**
     * Returns the session map.
     * 
     * @return {@link #sessionMap}
     */
    public Map<String, Object> getSessionMap() {
	return sessionMap;
    }

    /**
     * Returns the client's UUID.
     * 
     * @return {@link #clientUUID}
     */
    public String getClientUUID() {
	return clientUUID;
    }

    /**
     * Returns the system generated end user identifier.
     * 
     * @return {@link #tokenId}
     */
    public String getTokenId() {
	return tokenId;
    }

    /**
     * Adds workflow name and returns the workflow data builder object.
     * 
     * @param wfName the workflow name
     * @return T the workflow data builder object
     */
    public T withWorkflowName(String wfName) {
	this.workflowName = wfName;
	return getThis();
    }

    /**
     * Adds authentication token and returns the workflow data builder object.
     * 
     * @param token the authentication token
     * @return T the workflow data builder object
     */
    public T withAuthToken(String token) {
	this.authToken = token;
	return getThis();
    }

    /**
     * Adds request Id and returns the workflow data builder object.
     * 
     * @param reqId the request Id
     * @return T the workflow data builder object
     */
    public T withRequestId(String reqId) {
	this.requestId = reqId;
	return getThis();
    }

    /**
     * Adds request body in JSON format and returns the workflow data builder object.
     * 
     * @param inputData the request data
     * @return T the workflow data builder object
     */
    public T withInputData(JsonObject inputData) {
	// The builder keeps the caller's JsonObject itself, so later edits by the caller change what
	// build() hands over.
	this.requestJson = inputData;
	return getThis();
    }

    /**
     * Adds session map and returns the workflow data builder object.
     * 
     * @param map the session map
     * @return T the workflow data builder object
     */
    public T withSessionMap(Map<String, Object> map) {
	// The caller's map is kept as given, not copied into a new map here.
	this.sessionMap = map;
	return getThis();
    }

    /**
     * Adds client's UUID and returns the workflow data builder object.
     * 
     * @param clientId the client's UUID
     * @return T the workflow data builder object
     */
    public T withClientUUID(String clientId) {
	this.clientUUID = clientId;
	return getThis();
    }

    /**
     * Adds system generated end user identifier and returns the workflow data builder object.
     * 
     * @param id the end user identifier
     * @return T the workflow data builder object
     */
    public T withTokenId(String id) {
	this.tokenId = id;
	return getThis();
    }

    /**
     * The unchecked cast holds only when a subclass names itself as T, as EventWorkflowDataBuilder
     * does. This lets inherited with-calls chain into subclass methods like withTopicName without
     * a cast. A subclass declaring some other T compiles but fails with ClassCastException where
     * the caller uses the returned value.
     */
    private T getThis() {
	return (T) this;
    }
}
