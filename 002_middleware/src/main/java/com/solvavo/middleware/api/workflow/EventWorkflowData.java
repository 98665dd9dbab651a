package com.solvavo.middleware.api.workflow;

/**
 * Workflow data bean class for event flows.
 */
public class EventWorkflowData extends AbstractWorkflowData {

    /**
     * The topic is fixed at construction; every other workflow field is set afterwards through
     * inherited setters.
     */
    private final String topicName;

    public EventWorkflowData(String topic) {
	this.topicName = topic;
    }

    /**
     * Returns the topic name.
     * 
     * @return {@link #topicName}
     */
    public String getTopicName() {
	return topicName;
    }
}
