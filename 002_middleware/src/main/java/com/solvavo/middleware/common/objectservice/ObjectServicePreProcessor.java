package com.solvavo.middleware.common.objectservice;

import com.solvavo.middleware.api.processor.FabricRequestChain;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;

/**
 * Custom code run before an object service request; it calls requestChain.execute() to pass the
 * request on.
 */
public interface ObjectServicePreProcessor {

    void execute(FabricRequestManager requestManager, FabricResponseManager responseManager,
            FabricRequestChain requestChain) throws Exception;
}
