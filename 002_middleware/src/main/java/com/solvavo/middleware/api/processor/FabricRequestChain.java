package com.solvavo.middleware.api.processor;

/**
 * The rest of the request processing; a preprocessor calls execute to pass the request on.
 */
public interface FabricRequestChain {

    void execute();
}
