/*
 * Looks up, lists, deletes and marks workflows through WorkflowInfoDAO. Lookups and deletes by
 * name always use the fixed version DEFAULT_VERSION. Id-based deletes return the count reported by
 * the DAO.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WorkflowInfoDAO;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.solvavo.commons.vo.AppVersion;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service("WorkflowInfoService")
public class WorkflowInfoService extends BaseDAOService<WorkflowInfo, WorkflowInfoDAO> {
    /**
     * The only version used by getWorkflow and deleteWorkflowByName, so workflows stored under any
     * other version cannot be reached by name here.
     */
    public static final String DEFAULT_VERSION = "1.0";

    @Autowired private WorkflowInfoDAO workflowInfoDAO;

    @Override
    protected WorkflowInfoDAO getDao() {
        return workflowInfoDAO;
    }

    public WorkflowInfo getWorkflow(String workflowName) {
        // A name and version pair identifies the workflow, and the version is always "1.0".
        return getDao().getWorkflow(workflowName, DEFAULT_VERSION);
    }

    public void deleteWorkflowByName(String workflowName) {
        getDao().deleteWorkflow(workflowName, DEFAULT_VERSION);
    }

    public List<WorkflowInfo> getWorkflowsLinkedToServices(List<AppVersion> appVersionList) {
        return getDao().getWorkflowsLinkedToServices(appVersionList);
    }

    /**
     * This and deleteWorkflowsById call the same DAO method and return its count.
     */
    public int deleteWorkflows(List<Long> workflowIds) {
        return getDao().deleteWorkflows(workflowIds);
    }

    public int deleteWorkflowsById(List<Long> idList) {
        return getDao().deleteWorkflows(idList);
    }

    public List<WorkflowInfo> getWorkflows(String workflowType, String status) {
        return getDao().getWorkflows(workflowType, status);
    }

    public List<WorkflowInfo> getAllWorkflowsInDeployedState() {
        return getDao().getAllWorkflowsInDeployedState();
    }

    /**
     * processId goes to the DAO together with the ids, to mark them as removed instead of deleting
     * them.
     */
    public void markWorkflowsAsRemoved(List<Long> workflowIds, long processId) {
        getDao().markWorkFlowsAsRemoved(workflowIds, processId);
    }

}
