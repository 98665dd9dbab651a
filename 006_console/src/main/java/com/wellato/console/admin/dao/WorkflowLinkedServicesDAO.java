/*
 * Reads and removes WorkflowLinkedServices rows. Rows can be looked up by linked service,
 * operation and service version through the inherited criteria helper, or by owning workflow ids
 * in HQL, and they are deleted in bulk by row id.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.WorkflowLinkedServices;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("WorkflowLinkedServicesDAO")
public class WorkflowLinkedServicesDAO extends TenantBaseDAO<WorkflowLinkedServices> {

    private static final String DELETE_WORKFLOW_LINKED_INFO = "DELETE FROM WorkflowLinkedServices WHERE id IN (:ids)";
    private static final String GET_WORKFLOW_LINKED_INFO = "FROM WorkflowLinkedServices WHERE workflow_id IN (:workflowIDs)";

    public WorkflowLinkedServicesDAO() {
	super(WorkflowLinkedServices.class);
    }

    public List<WorkflowLinkedServices> getLinkedServicesEntity(String linkedService, String linkedOperation, String linkedServiceVersion) {
	PredicateHelper<WorkflowLinkedServices> predicateHelper = getPredicateHelper();
	// Each of the three values becomes an equality predicate, and the method returns the rows that
	// findByCriteria finds for them.
	return findByCriteria(predicateHelper, predicateHelper.equals("linkedService", linkedService),
		predicateHelper.equals("linkedOperation", linkedOperation),
		predicateHelper.equals("linkedServiceVersion", linkedServiceVersion));
    }

    public List<WorkflowLinkedServices> getLinkedServicesEntityByIds(List<Long> workflowIds) {
	final Query<WorkflowLinkedServices> query = getCurrentSession().createQuery(GET_WORKFLOW_LINKED_INFO);
	// The workflow ids are bound as a parameter list and expanded into the IN clause.
	query.setParameterList("workflowIDs", workflowIds);
	return listAs(query);
    }

    public int deleteWorkflowLinkedInfo(List<Long> workflowLinkedServiceIds) {
	// A null or empty id list returns 0 without running the delete.
	if (CollectionUtils.isEmpty(workflowLinkedServiceIds)) {
	    return 0;
	}

	final Query<WorkflowLinkedServices> query = getCurrentSession().createQuery(DELETE_WORKFLOW_LINKED_INFO);
	query.setParameterList("ids", workflowLinkedServiceIds);
	// Returns the number of deleted rows as reported by executeUpdate.
	return query.executeUpdate();
    }

}
