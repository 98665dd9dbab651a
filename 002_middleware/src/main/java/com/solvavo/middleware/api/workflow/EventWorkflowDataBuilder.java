package com.solvavo.middleware.api.workflow;

/**
 * Builder class for event workflow data.
 */
public class EventWorkflowDataBuilder extends AbstractWorkflowDataBuilder<EventWorkflowDataBuilder> {

    private String topicName;

    /**
     * Adds topic name and returns the workflow data builder object.
     * 
     * @param topic the topic name
     * @return {@link EventWorkflowDataBuilder} the workflow data builder object
     */
    public EventWorkflowDataBuilder withTopicName(String topic) {

	// This returns this directly because the type is concrete. It may be called before or after
	// any inherited with-call in a chain.
	this.topicName = topic;
	return this;
    }

    /**
     * Builds the event workflow data object.
     * 
     * @return {@link EventWorkflowData} the workflow data object
     */
    public EventWorkflowData build() {
	// Every build() creates a new object from the builder's current state, so one builder can
	// produce several objects. A topic that was never set arrives as null.
	EventWorkflowData eventWorkflowData = new EventWorkflowData(topicName);
	eventWorkflowData.setWorkflowName(getWorkflowName());
	eventWorkflowData.setRequestId(getRequestId());
	eventWorkflowData.setAuthToken(getAuthToken());
	eventWorkflowData.setRequestJson(getRequestJson());
	eventWorkflowData.setSessionMap(getSessionMap());
	eventWorkflowData.setClientUUID(getClientUUID());
	eventWorkflowData.setTokenId(getTokenId());
	return eventWorkflowData;
    }
}
