package com.fendenor.logger.utils;

import java.util.UUID;

/**
 * Makes the ids that tie a log line to its flow when the thread carries no "uuid" of its own.
 */
public final class GuidGenerator {

    private GuidGenerator() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
