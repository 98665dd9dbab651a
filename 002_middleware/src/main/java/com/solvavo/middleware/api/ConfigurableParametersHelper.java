package com.solvavo.middleware.api;

/**
 * Server-specific configuration, as ServicesManager hands it to custom code.
 */
public interface ConfigurableParametersHelper {
}
