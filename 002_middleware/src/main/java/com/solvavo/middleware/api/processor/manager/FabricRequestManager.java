package com.solvavo.middleware.api.processor.manager;

/**
 * The runtime's view of the request, handed to custom pre- and post-processors.
 */
public interface FabricRequestManager {
}
