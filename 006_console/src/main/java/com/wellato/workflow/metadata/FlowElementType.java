package com.wellato.workflow.metadata;

/**
 * The BPMN elements a workflow runs as tasks, with the name the console shows for each.
 */
public enum FlowElementType {
    START_EVENT("startEvent", "Start"),
    END_EVENT("endEvent", "End"),
    SERVICE_TASK("serviceTask", "Service Task"),
    SCRIPT_TASK("scriptTask", "Script Task"),
    USER_TASK("userTask", "User Task"),
    EXCLUSIVE_GATEWAY("exclusiveGateway", "Decision"),
    PARALLEL_GATEWAY("parallelGateway", "Parallel"),
    INTERMEDIATE_CATCH_EVENT("intermediateCatchEvent", "Wait Event"),
    SUB_PROCESS("subProcess", "Sub Process");

    private final String type;
    private final String taskTypeAlias;

    FlowElementType(final String type, final String taskTypeAlias) {
        this.type = type;
        this.taskTypeAlias = taskTypeAlias;
    }

    public String getTaskTypeAlias() {
        return taskTypeAlias;
    }

    /**
     * @return the element of the BPMN element type (ignoring case), or null
     */
    public static FlowElementType getByType(final String type) {
        for (FlowElementType flowElementType : values()) {
            if (flowElementType.type.equalsIgnoreCase(type)) {
                return flowElementType;
            }
        }
        return null;
    }
}
