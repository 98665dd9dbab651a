package com.solvavo.middleware.api.workflow.integration;

import com.solvavo.middleware.api.workflow.AbstractWorkflowData;

/**
 * Workflow data bean class for workflows invoked as an integration service operation.
 */
public class APIWorkflowData extends AbstractWorkflowData {

    private String serviceName;
    private String operationName;
    private String version;

    public void setServiceName(String serviceName) {
	this.serviceName = serviceName;
    }

    public void setOperationName(String operationName) {
	this.operationName = operationName;
    }

    public void setVersion(String version) {
	this.version = version;
    }
}
