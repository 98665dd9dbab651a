package com.solvavo.middleware.api.workflow;

/**
 * Marker interface for the data specific to Workflow services
 */
public interface WorkflowData {

}
