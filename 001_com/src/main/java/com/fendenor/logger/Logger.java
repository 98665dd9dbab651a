/*
 * Lazily creates and hands out one shared factory per logging dimension (alert, audit, diagnostic
 * and event) through static accessors backed by a concurrent map keyed by dimension. Each accessor
 * returns the cached factory when present; otherwise it offers a new instance with putIfAbsent and
 * returns whatever the map then holds. Concurrent first callers therefore all receive the same
 * instance, even if several of them construct one. The casts hold because each key is only stored
 * with its matching factory type.
 */
package com.fendenor.logger;

import com.fendenor.logger.alert.AlertLoggerFactory;
import com.fendenor.logger.audit.AuditLoggerFactory;
import com.fendenor.logger.diagnostics.DiagnosticsLoggerFactory;
import com.fendenor.logger.event.EventLoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * This Logger class gives access to the logger factory of each dimension.
 * 
 */

public class Logger {
    
    /**
     * Entries are never removed, so a factory created once is reused for the rest of the process.
     */
    private static ConcurrentMap<Dimension, DimensionalLoggerFactory> LoggerFactories = new ConcurrentHashMap<Dimension, DimensionalLoggerFactory>();

    public static AlertLoggerFactory forAlert() {
        if (LoggerFactories.containsKey(Dimension.ALERT)) {
            return (AlertLoggerFactory)LoggerFactories.get(Dimension.ALERT);
        }
        // If another thread stored a factory first, putIfAbsent keeps that one and this new
        // instance is simply dropped.
        LoggerFactories.putIfAbsent(Dimension.ALERT, new AlertLoggerFactory());
        return (AlertLoggerFactory)LoggerFactories.get(Dimension.ALERT);
    }

    public static AuditLoggerFactory forAudit() {
        if (LoggerFactories.containsKey(Dimension.AUDIT)) {
            return (AuditLoggerFactory)LoggerFactories.get(Dimension.AUDIT);
        }
        LoggerFactories.putIfAbsent(Dimension.AUDIT, new AuditLoggerFactory());
        return (AuditLoggerFactory)LoggerFactories.get(Dimension.AUDIT);
    }

    public static DiagnosticsLoggerFactory forDiagnostic() {
        if (LoggerFactories.containsKey(Dimension.DIAGNOSTIC)) {
            return (DiagnosticsLoggerFactory)LoggerFactories.get(Dimension.DIAGNOSTIC);
        }
        LoggerFactories.putIfAbsent(Dimension.DIAGNOSTIC, new DiagnosticsLoggerFactory());
        return (DiagnosticsLoggerFactory)LoggerFactories.get(Dimension.DIAGNOSTIC);
    }

    public static EventLoggerFactory forEvent() {
        if (LoggerFactories.containsKey(Dimension.EVENT)) {
            return (EventLoggerFactory)LoggerFactories.get(Dimension.EVENT);
        }
        LoggerFactories.putIfAbsent(Dimension.EVENT, new EventLoggerFactory());
        return (EventLoggerFactory)LoggerFactories.get(Dimension.EVENT);
    }
}
