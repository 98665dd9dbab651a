/*
 * The states an event can carry; EventData starts every event at NONE.
 */
package com.solvavo.middleware.api.events;

public enum EventStatus {
    NONE,
    WAITING,
    PROCESSING,
    RETRYING,
    PROCESSED,
    FAILED_TO_NOTIFY,
    FAILED_TO_QUEUE
}
