package com.solvavo.middleware.controller;

/**
 * Handed to a tenant manager's loadIntoCache, which loads an app version into a tenant's cache.
 * It names no members: the loadIntoCache methods of the managers in the repository do not call it.
 */
public interface CacheUpdateHandler {
}
