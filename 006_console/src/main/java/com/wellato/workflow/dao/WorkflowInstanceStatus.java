package com.wellato.workflow.dao;

/**
 * States of a workflow instance that the console acts on.
 */
public enum WorkflowInstanceStatus {
    TERMINATED
}
