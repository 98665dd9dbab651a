package com.solvavo.middleware.api.events;

/**
 * EventData starts in NONE; other states are assigned only through setStatus.
 */
public enum EventStatus {
    NONE,
    WAITING,
    PROCESSED
}
