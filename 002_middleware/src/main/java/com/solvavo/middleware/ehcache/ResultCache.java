package com.solvavo.middleware.ehcache;

/**
 * The runtime's result cache, as ServicesManager hands it to custom code.
 */
public interface ResultCache {
}
