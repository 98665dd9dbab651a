/*
 * Deletes and reads WorkflowLinkedServices rows by workflow id through WorkflowLinkedServicesDAO.
 * It can also flush the DAO's current Hibernate session, which sends pending changes to the
 * database within the open transaction.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WorkflowLinkedServicesDAO;
import com.wellato.console.admin.domain.WorkflowLinkedServices;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service("WorkflowLinkedInfoService")
public class WorkflowLinkedInfoService
    extends BaseDAOService<WorkflowLinkedServices, WorkflowLinkedServicesDAO> {

    @Autowired private WorkflowLinkedServicesDAO workflowLinkedServicesDAO;

    @Override
    protected WorkflowLinkedServicesDAO getDao() {
        return workflowLinkedServicesDAO;
    }

    /**
     * The DAO deletes the linked-service rows for every workflow id in the list.
     */
    public void deleteWorkflowLinkedInfo(List<Long> workflowids) {
        getDao().deleteWorkflowLinkedInfo(workflowids);
    }

    public void flushCurrentSession() {
        // Flush writes pending SQL for the current session without committing. Later queries in
        // the same transaction then see earlier changes, such as a preceding delete.
        getDao().getCurrentSession().flush();
    }

    public List<WorkflowLinkedServices> getWorkflowLinkedServicesByIds(List<Long> workflowIds) {
        // The list holds the entities linked to the given workflow ids, as the DAO returns them.
        return getDao().getLinkedServicesEntityByIds(workflowIds);
    }
}
