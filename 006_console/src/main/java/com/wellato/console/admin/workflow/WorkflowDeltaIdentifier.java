package com.wellato.console.admin.workflow;

import com.wellato.admin.deployment.DeployResponseBean;
import com.wellato.console.admin.domain.WorkflowInfo;
import com.wellato.console.admin.exception.PublishException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.workflow.metadata.WorkflowType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds a map of the previously published workflows, sorts the workflows of a publish request
 * into inserted, updated and deleted ones and returns the relevant workflow information
 */
public class WorkflowDeltaIdentifier {

    private static final Logger LOGGER = Logger.getLogger(WorkflowDeltaIdentifier.class);

    /**
     * Keyed by workflow name. Entries are removed as request workflows are matched, so whatever is
     * left after processing was not part of the request.
     */
    private final Map<String, WorkflowInfo> publishedWorkflowNameMap;
    private final List<WorkflowInfo> updatedWorkflowList;
    private final List<WorkflowInfo> deletedWorkflowList;
    private final List<WorkflowInfo> insertedWorkflowList;

    /**
     * previousPublishedList must not be null. If two entries share a name, the later one replaces
     * the earlier in the map.
     */
    public WorkflowDeltaIdentifier(List<WorkflowInfo> previousPublishedList) {
        updatedWorkflowList = new ArrayList<WorkflowInfo>();
        deletedWorkflowList = new ArrayList<WorkflowInfo>();
        insertedWorkflowList = new ArrayList<WorkflowInfo>();
        LOGGER.D().debugLog(Logger.T, "previous published workflowList is: {}", previousPublishedList);

        publishedWorkflowNameMap = new HashMap<String, WorkflowInfo>();
        for (WorkflowInfo workflowInfo : previousPublishedList) {
            publishedWorkflowNameMap.put(workflowInfo.getName(), workflowInfo);
        }
    }

    /**
     * Returns the list of workflows that needs to be updated as part of this publish request
     */
    public List<WorkflowInfo> getUpdatedWorkflowList() {
        return updatedWorkflowList;
    }

    /**
     * Returns the list of workflows that needs to be inserted as part of this publish request
     */
    public List<WorkflowInfo> getInsertedWorkflowList() {
        return insertedWorkflowList;
    }

    /**
     * Returns the list of workflows that needs to be deleted as part of this publish request
     */
    public List<WorkflowInfo> getConsolidatedDeletedWorkflowList() {
        // Call this after all request workflows have been added, since unmatched entries are what
        // get swept in. The sweep sets their status to marked_for_removal in place, so a later
        // call no longer picks them up.
        List<WorkflowInfo> workflowsToBeDeleted = new ArrayList<WorkflowInfo>();
        workflowsToBeDeleted.addAll(deletedWorkflowList);

        // Previously published object workflows that were not processed as part of this publish
        // request and are not deleted yet are marked for removal as well
        for (Map.Entry<String, WorkflowInfo> entry : publishedWorkflowNameMap.entrySet()) {
            WorkflowInfo workflowInfo = entry.getValue();
            // Only object-triggered workflows are swept. Unmatched workflows of other trigger
            // types stay as they are.
            if (isWorkflowAssociatedWithObjectService(workflowInfo) && !isWorkflowAlreadyDeleted(workflowInfo)) {
                workflowInfo.setStatus(DeployResponseBean.DeployStatus.marked_for_removal.name());
                workflowsToBeDeleted.add(workflowInfo);
            }
        }

        LOGGER.D().debugLog(Logger.T, "Consolidated delete workflow list is {} ", workflowsToBeDeleted);
        return workflowsToBeDeleted;
    }

    /**
     * Adds this particular publish request workflow into the relevant list(Insert,Consolidated
     * update,Consolidated delete)
     *
     * @param publishRequestWorkflowInfo
     * @throws PublishException
     */
    public void addWorkflowInfoForPublish(WorkflowInfo publishRequestWorkflowInfo) throws PublishException {
        // Matching is by name only. Once matched, the name leaves the map, so a repeated name in
        // the same request is treated as new at managed version 0.
        WorkflowInfo previousPublishedWorkflow = publishedWorkflowNameMap.get(publishRequestWorkflowInfo.getName());

        // If no previous record was found for this Workflow then mark this workflow as "new" one by
        // inserting it as a new entry
        if (previousPublishedWorkflow == null) {
            LOGGER.D().debugLog(Logger.T, "Workflow {} No previous record found so inserting it as new workflow record",
                    publishRequestWorkflowInfo.getName());
            // A workflow seen for the first time starts at managed version 0.
            publishRequestWorkflowInfo.setStatus(DeployResponseBean.DeployStatus.deployed.name());
            publishRequestWorkflowInfo.setManagedVersion(0);
            insertedWorkflowList.add(publishRequestWorkflowInfo);
            return;
        } else {
            // Remove the workflow from the existing workflow list that needs to be
            // soft deleted as it's part of this publish operation
            removeProcessedWorkflows(previousPublishedWorkflow);
        }

        // A deleted previous record is never reused. For example, previous managed version 3 gives
        // a new record at version 4.
        if (isWorkflowAlreadyDeleted(previousPublishedWorkflow)) {
            // If the previous record is already deleted, insert a new record for this workflow
            // with the next managed version
            publishRequestWorkflowInfo.setStatus(DeployResponseBean.DeployStatus.deployed.name());
            publishRequestWorkflowInfo.setManagedVersion(previousPublishedWorkflow.getManagedVersion() + 1);
            insertedWorkflowList.add(publishRequestWorkflowInfo);
        } else if (isWorkflowAssociatedWithObjectService(publishRequestWorkflowInfo)
                && publishRequestWorkflowInfo.isMappingsEqual(previousPublishedWorkflow)
                || !isWorkflowAssociatedWithObjectService(publishRequestWorkflowInfo)) {

            // If the workflow is not an object workflow or its mappings are not changed then update
            // the active record with the new "Workflow Definition"
            LOGGER.D().debugLog(Logger.T, "Workflow : {} updated with the new Workflow definition",
                    publishRequestWorkflowInfo.getName());
            // Reached by non-object workflows whatever their mappings, and by object workflows
            // whose mappings match; && binds tighter than ||. Id, managed version and created
            // timestamp are copied so the update lands on the existing record.
            publishRequestWorkflowInfo.setId(previousPublishedWorkflow.getId());
            publishRequestWorkflowInfo.setStatus(DeployResponseBean.DeployStatus.deployed.name());
            publishRequestWorkflowInfo.setManagedVersion(previousPublishedWorkflow.getManagedVersion());
            publishRequestWorkflowInfo.setCreatedTimestamp(previousPublishedWorkflow.getCreatedTimestamp());
            // Only API-triggered workflows inherit the previous linked services. Other types keep
            // those sent in the request.
            if (WorkflowType.API.getType().equals(publishRequestWorkflowInfo.getTriggerType())) {
                publishRequestWorkflowInfo.setWorkflowLinkedServices(previousPublishedWorkflow.getWorkflowLinkedServices());
            }
            updatedWorkflowList.add(publishRequestWorkflowInfo);
        } else {

            // The service mappings of this object workflow have changed, so the existing record is
            // soft deleted and this workflow is inserted with the new service mapping
            LOGGER.D().debugLog(
                    Logger.T,
                    "Workflow : {} Relinking is done for this workflow so Making previous record to softdelete and inserting it with new Service Mapping ",
                    publishRequestWorkflowInfo.getName());
            // The old record goes to the delete list and the new one to the insert list.
            reLinkWorkflow(previousPublishedWorkflow, publishRequestWorkflowInfo);
        }
    }

    /**
     * This method takes all the workflows part of the publish request payload and processes
     * them ultimately identifying the inserted,updated and deleted workflows
     *
     * @param workflowInfoInPublishRequest
     * @param processId
     * @throws PublishException
     */
    public void addPublishRequestWorkflows(Collection<WorkflowInfo> workflowInfoInPublishRequest, long processId)
            throws PublishException {

        for (WorkflowInfo workflowInfo : workflowInfoInPublishRequest) {
            addWorkflowInfoForPublish(workflowInfo);
        }
    }

    /**
     * Returns a consolidated list of Updated and Inserted workflows
     */
    public List<WorkflowInfo> getUpdatedOrInsertedWorkflowList() {
        // Inserted workflows come first, then updated ones.
        List<WorkflowInfo> updatedOrInsertedWorkflows = new ArrayList<WorkflowInfo>();
        updatedOrInsertedWorkflows.addAll(getInsertedWorkflowList());
        updatedOrInsertedWorkflows.addAll(getUpdatedWorkflowList());
        return updatedOrInsertedWorkflows;
    }

    /**
     * Returns the list of the ids of the Workflows that needs to be deleted as part of this publish
     * request
     */
    public List<Long> getDeletedWorkflowIds() {
        // Goes through getConsolidatedDeletedWorkflowList, so its status side effect applies here
        // too.
        List<Long> deleteWorkflowIds = new ArrayList<Long>();
        for (WorkflowInfo workflowInfo : getConsolidatedDeletedWorkflowList()) {
            deleteWorkflowIds.add(workflowInfo.getId());
        }
        return deleteWorkflowIds;
    }

    // Private Helper Methods

    private void removeProcessedWorkflows(WorkflowInfo workflowInfo) {
        publishedWorkflowNameMap.remove(workflowInfo.getName());
    }

    private void reLinkWorkflow(WorkflowInfo previousPublishedWorkflow, WorkflowInfo publishRequestWorkflowInfo) {

        // The previous record has already left the map, so the sweep in
        // getConsolidatedDeletedWorkflowList cannot add it a second time.
        previousPublishedWorkflow.setStatus(DeployResponseBean.DeployStatus.marked_for_removal.name());
        deletedWorkflowList.add(previousPublishedWorkflow);
        // The id is not copied, so this is stored as a new record. For example, previous version 2
        // gives version 3.
        publishRequestWorkflowInfo.setManagedVersion(previousPublishedWorkflow.getManagedVersion() + 1);
        publishRequestWorkflowInfo.setStatus(DeployResponseBean.DeployStatus.deployed.name());
        insertedWorkflowList.add(publishRequestWorkflowInfo);
    }

    private boolean isWorkflowAlreadyDeleted(WorkflowInfo workflowInfo) {
        // The comparison is case-insensitive, and a null status counts as not deleted.
        return DeployResponseBean.DeployStatus.marked_for_removal.name().equalsIgnoreCase(workflowInfo.getStatus())
                || DeployResponseBean.DeployStatus.removed.name().equalsIgnoreCase(workflowInfo.getStatus());
    }

    private boolean isWorkflowAssociatedWithObjectService(WorkflowInfo workflowInfo) {
        // A null trigger type is treated as not object-triggered.
        return WorkflowType.OBJECT.getType().equalsIgnoreCase(workflowInfo.getTriggerType());
    }
}
