/*
 * A transactional service that passes workflow audit queries to WorkflowAuditDAO: paged listings
 * of workflows, instances and tasks, plus reading a workflow context and reading or updating the
 * namespaces of a task. Its only logic of its own is isWorkflowRetriable. That method loads a
 * task, then loads the task's instance, and combines the instance status with the task's retry
 * flag. Every method goes through getDao, so swapping the DAO there affects the whole class.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.WorkflowAuditDAO;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.domain.WorkflowInstance;
import com.wellato.console.admin.domain.WorkflowTask;
import com.wellato.console.admin.exception.AdminException;
import com.wellato.console.common.Page;
import com.wellato.console.common.PageWrapper;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.workflow.dao.WorkflowInstanceStatus;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Service("WorkflowAuditService")
public class WorkflowAuditService {

    /**
     * Reached only through getDao, which a subclass can override.
     */
    @Autowired private WorkflowAuditDAO workflowDataDAO;

    public Page<WorkflowInfo> getWorkFlowDetails(final String filters, final String headerToSort,
        final int pageNumber, final int pageLength, final boolean isSortingOrderAsc) {
        // Filtering, sorting and paging are all done by the DAO. This method only forwards the
        // arguments in the same order.
        return getDao().getWorkFlowList(filters, headerToSort, pageNumber, pageLength, isSortingOrderAsc);
    }

    public Page<WorkflowInstance> getWorkFlowInstance(String filters, String headerTosort, int pageNumber,
        int pageLength, boolean isSortingOrderAsc) {

        return getDao().getWorkflowInstances(filters, headerTosort, pageNumber, pageLength,
            isSortingOrderAsc);
    }

    /**
     * This service interacts with data access layer to get the list of workflow
     * tasks.
     *
     * @param filters
     * @param headerToSort
     * @param pageNumber
     * @param pageLength
     * @param isSortingOrderAsc
     * @return PageWrapper<WorkflowTask, WorkflowInstance> which contains total
     *         number of workflow task and workflow task sub list separated by
     *         pageNumber and pageLength
     */

    public PageWrapper<WorkflowTask, WorkflowInstance> getWorkFlowTask(String filters, String headerToSort,
        int pageNumber, int pageLength, boolean isSortingOrderAsc) {
        // The DAO builds the wrapper holding the total task count and the requested page of tasks.
        return getDao().getWorkflowTask(filters, headerToSort, pageNumber, pageLength, isSortingOrderAsc);

    }

    public boolean isWorkflowRetriable(final Long workflowTaskId) {
        final WorkflowTask workflowTask = getDao().getWorkflowTaskById(workflowTaskId);
        // An unknown task id means the task is not retriable.
        if (workflowTask == null) {
            return false;
        }
        final WorkflowInstance workflowInstance = getDao().getWorkflowInstanceById(workflowTask.getInstanceId());
        // Both conditions must hold: the instance status is not TERMINATED, compared ignoring
        // case, and the task's retry flag converts to true through BooleanUtils.toBoolean. For
        // example, an instance with status "terminated" gives false whatever the flag says.
        return !WorkflowInstanceStatus.TERMINATED.name().equalsIgnoreCase(workflowInstance.getStatus())
                && BooleanUtils.toBoolean(workflowTask.getRetryAllowed());
    }

    public String getWorkflowContext(Long instanceId) throws AdminException  {
        return getDao().fetchWorkflowContext(instanceId);
    }

    public String getNamespaces(Long taskId) throws AdminException {
        return getDao().getAllNamespaces(taskId);
     }

    /**
     * The payload is passed unchanged, and the DAO's JsonResponse is returned as is.
     */
    public JsonResponse updateNamespaces(final Long taskId, final String payload) throws AdminException {
        return getDao().updateNamespaces(taskId, payload);
    }

    protected WorkflowAuditDAO getDao() {
        return workflowDataDAO;
    }
}
