package com.solvavo.middleware.service.registry;

/**
 * Marks a service that ServiceRegistry can hand out by its type.
 */
public interface MappableService {
}
