package com.solvavo.middleware.api.processor.manager;

/**
 * The runtime's view of the response, handed to custom pre- and post-processors.
 */
public interface FabricResponseManager {
}
