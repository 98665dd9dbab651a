package com.wellato.workflow.metadata;

/**
 * What starts a workflow: an object service operation, an event or an API (integration) call.
 * A workflow definition names it by its alias in the "type" attribute; the console stores the
 * type and shows the display name.
 */
public enum WorkflowType {
    OBJECT("object", "object", "Object"),
    EVENT("event", "event", "Event"),
    API("api", "integration", "Integration");

    private final String type;
    private final String alias;
    private final String displayName;

    WorkflowType(final String type, final String alias, final String displayName) {
        this.type = type;
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @throws IllegalArgumentException when no workflow type has the alias (ignoring case)
     */
    public static WorkflowType getWorkflowTypeByAlias(final String alias) {
        for (WorkflowType workflowType : values()) {
            if (workflowType.alias.equalsIgnoreCase(alias)) {
                return workflowType;
            }
        }
        throw new IllegalArgumentException("Unknown workflow type " + alias);
    }
}
