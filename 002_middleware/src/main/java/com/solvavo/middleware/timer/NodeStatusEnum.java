package com.solvavo.middleware.timer;

/**
 * The status a runtime node reports in {@code server_node_status}.
 */
public enum NodeStatusEnum {
    ACTIVE,
    SHUTDOWN,
    STALE,
    PUBLISH_TIMER_OFF
}
