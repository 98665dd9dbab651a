/*
 * Runs one named workflow for each event it receives. onEvent parses the event data as a JSON
 * object and gets a workflow data builder from the WorkflowManager service. It copies the topic,
 * auth token, session map and two metadata entries into that builder, then builds the data and
 * invokes the workflow. Payload problems are logged and rethrown through
 * FabricRuntimeExceptionUtil, while workflow execution failures are only logged. Equality and hash
 * code depend only on the workflow name, so two subscribers for the same workflow compare equal.
 */
package com.solvavo.middleware.api.events;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.EqualsHelper;
import com.solvavo.middleware.api.workflow.EventWorkflowData;
import com.solvavo.middleware.api.workflow.EventWorkflowDataBuilder;
import com.solvavo.middleware.api.workflow.WorkflowManager;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.exceptions.WorkflowServiceException;
import com.solvavo.middleware.service.registry.ServiceRegistry;
import com.solvavo.middleware.utilities.FabricRuntimeExceptionUtil;

import org.apache.commons.lang3.StringUtils;

public class WorkflowServiceEvent implements EventSubscriber {

    private static final Logger LOGGER = Logger.getLogger(WorkflowServiceEvent.class);

    /**
     * Name of the workflow invoked for every event, and the only field used by equals and
     * hashCode.
     */
    private final String workflowName;

    public WorkflowServiceEvent(String workflowName) {
        this.workflowName = workflowName;
    }

    public String getWorkflowName() {
        return workflowName;
    }

    @Override
    public void onEvent(EventData eventData) {
        try {
            WorkflowManager workflowManager = getWorkflowManager();
            EventWorkflowDataBuilder eventWorkflowDataBuilder = workflowManager.getWorkflowDataBuilderFactory().getEventWorkflowDataBuilder();
            // String.valueOf turns a null data value into the text "null", which parses to a JSON
            // null. getAsJsonObject then throws IllegalStateException, as it does for any
            // non-object JSON such as an array, and the payload-error catch handles both.
            eventWorkflowDataBuilder.withWorkflowName(workflowName)
                    .withInputData(JsonParser.parseString(String.valueOf(eventData.getData())).getAsJsonObject())
                    .withTopicName(eventData.getTopic());
            // Optional values are passed to the builder only when present, so a blank token or ID
            // is never set.
            if (StringUtils.isNotBlank(eventData.getAuthenticationToken())) {
                eventWorkflowDataBuilder.withAuthToken(eventData.getAuthenticationToken());
            }
            if (eventData.getSessionData() != null) {
                eventWorkflowDataBuilder.withSessionMap(eventData.getSessionData());
            }
            // The cast expects a string value; a ClassCastException from any other type is not
            // caught here and reaches the caller.
            String clientUUID = (String) eventData.getAdditionalMetadata("clientUUID");
            if (StringUtils.isNotBlank(clientUUID)) {
                eventWorkflowDataBuilder.withClientUUID(clientUUID);
            }
            String tokenId = (String) eventData.getAdditionalMetadata("tokenId");
            if (StringUtils.isNotBlank(tokenId)) {
                eventWorkflowDataBuilder.withTokenId(tokenId);
            }
            EventWorkflowData eventWorkflowData = eventWorkflowDataBuilder.build();
            workflowManager.getWorkflowExecutorService(eventWorkflowData).invokeWorkflow();
        } catch (IllegalStateException | JsonSyntaxException e) {
            // This catch also receives any IllegalStateException from the builder or executor, not
            // only from parsing, and reports all of them as a payload error naming the workflow.
            LOGGER.E().errorLog(Logger.T, Opstatus.EVENT_BASED_WORKFLOW_PAYLOAD_ERROR.getMessage(workflowName), e);
            FabricRuntimeExceptionUtil.throwFabricRuntimeException(Opstatus.EVENT_BASED_WORKFLOW_PAYLOAD_ERROR, e, workflowName);
        } catch (WorkflowServiceException e) {
            // Workflow failures are logged with message and error code but not rethrown, so the
            // event source sees onEvent return normally.
            LOGGER.E().errorLog(Logger.T, "Exception occurred while executing event workflow : {}, message : {}, error code : {}",
                    workflowName, e.getMessage(), e.getErrorCode(), e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // A non-null helper result is returned directly; only null falls through to the cast and
        // the name comparison.
        Boolean preCheck = EqualsHelper.preCheckEquals(this, obj);
        if (preCheck != null) {
            return preCheck;
        }
        final WorkflowServiceEvent other = (WorkflowServiceEvent) obj;
        return EqualsHelper.checkEquals(true, this.getWorkflowName(), other.getWorkflowName());
    }

    @Override
    public int hashCode() {
        return EqualsHelper.buildHashCode(this.getWorkflowName());
    }

    /**
     * Looks up the WorkflowManager from ServiceRegistry on every event; being protected, a
     * subclass can supply a different manager.
     */
    protected WorkflowManager getWorkflowManager() {
        return ServiceRegistry.getService(WorkflowManager.class);
    }
}
