/*
 * Provides HQL fragments for workflow audit queries: a workflow select with one alias per field,
 * and FROM clauses for instances and tasks. The count variants are composed from the base
 * constants, which works because those are declared, and so constructed, earlier in the enum.
 */
package com.wellato.console.admin.dao;

public enum WorkflowAuditQueries {
	
    
	BASE_QUERY_WORKFLOW(" select wf.id as id, wf.name as name, wf.version as version, wf.objectName as objectName , wf.objectServiceName as objectServiceName , wf.objectServiceVersion as objectServiceVersion , wf.status as status , wf.managedVersion as  managedVersion, wf.triggerType as triggerType,  wf.mode as mode FROM WorkflowInfo AS wf"),
	
	
	BASE_QUERY_WORKFLOW_COUNT(" SELECT COUNT(wf.id) FROM WorkflowInfo AS wf "),
	
	BASE_QUERY_WORKFLOWINSTANCE(" FROM WorkflowInstance as wi "),	
	
	BASE_QUERY_WORKFLOWINSTANCE_COUNT(" SELECT  count(wi.id) "+BASE_QUERY_WORKFLOWINSTANCE.getQuery()),
	
	BASE_QUERY_WORKFLOWTASK(" FROM WorkflowTask as wt "),
	
	BASE_QUERY_WORKFLOWTASK_COUNT(" SELECT count(wt.id) "+ BASE_QUERY_WORKFLOWTASK.getQuery());

    private final String query;

    private WorkflowAuditQueries(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

}
