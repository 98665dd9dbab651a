package com.wellato.workflow.config;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * Settings of the events that start workflows.
 */
public final class WorkflowEventProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * How many days stored workflow events are kept before they are purged.
     */
    public static final WorkflowEventProperties<Integer> RETENTION_IN_DAYS_FOR_WORKFLOW_EVENTS_PURGING = new WorkflowEventProperties<>(
            "KONY_SERVER_WORKFLOW_EVENTS_RETENTION_IN_DAYS", Integer.class, 1);

    private WorkflowEventProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
