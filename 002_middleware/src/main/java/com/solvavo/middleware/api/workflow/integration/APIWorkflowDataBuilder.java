package com.solvavo.middleware.api.workflow.integration;

import com.solvavo.middleware.api.workflow.AbstractWorkflowDataBuilder;

/**
 * Builder class for API Workflow data.
 */
public class APIWorkflowDataBuilder extends AbstractWorkflowDataBuilder<APIWorkflowDataBuilder> {

    /**
     * These stay null unless set, and build() copies them without any check.
     */
    private String serviceName;
    private String operationName;
    private String version;

    /**
     * Adds service name and returns the workflow data builder object.
     * 
     * @param svcName the service name
     * @return {@link APIWorkflowDataBuilder} the workflow data builder object
     */
    public APIWorkflowDataBuilder withServiceName(String svcName) {
	this.serviceName = svcName;
	return this;
    }

    /**
     * Adds operation name and returns the workflow data builder object.
     * 
     * @param oprName the operation name
     * @return {@link APIWorkflowDataBuilder} the workflow data builder object
     */
    public APIWorkflowDataBuilder withOperationName(String oprName) {
	this.operationName = oprName;
	return this;
    }

    /**
     * Adds service version and returns the workflow data builder object.
     * 
     * @param ver the version
     * @return {@link APIWorkflowDataBuilder} the workflow data builder object
     */
    public APIWorkflowDataBuilder withVersion(String ver) {
	this.version = ver;
	return this;
    }

    /**
     * Builds the API workflow data object and returns.
     * 
     * @return {@link APIWorkflowData} the workflow data object
     */
    public APIWorkflowData build() {
	// build() must copy every inherited field plus service, operation and version. A field added
	// to AbstractWorkflowDataBuilder is silently dropped unless it is copied here and in
	// EventWorkflowDataBuilder.build() as well.
	APIWorkflowData workflowData = new APIWorkflowData();
	workflowData.setAuthToken(getAuthToken());
	workflowData.setRequestId(getRequestId());
	workflowData.setWorkflowName(getWorkflowName());
	workflowData.setRequestJson(getRequestJson());
	workflowData.setSessionMap(getSessionMap());
	workflowData.setServiceName(serviceName);
	workflowData.setOperationName(operationName);
	workflowData.setVersion(version);
	workflowData.setClientUUID(getClientUUID());
	workflowData.setTokenId(getTokenId());
	return workflowData;
    }
}
