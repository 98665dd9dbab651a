package com.fendenor.logger;

/**
 * The four logging dimensions. The name is the first part of the log4j logger name
 * ("ALERT.<module>"), and the id is the letter each dimension writes as its "dim" tag.
 */
public enum Dimension {
    ALERT('A'),
    AUDIT('T'),
    DIAGNOSTIC('D'),
    EVENT('E');

    private final char id;

    Dimension(char id) {
        this.id = id;
    }

    public char id() {
        return id;
    }
}
