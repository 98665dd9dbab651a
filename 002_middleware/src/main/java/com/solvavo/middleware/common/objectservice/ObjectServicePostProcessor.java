package com.solvavo.middleware.common.objectservice;

import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;

/**
 * Custom code run after an object service request has produced its response.
 */
public interface ObjectServicePostProcessor {

    void execute(FabricRequestManager requestManager, FabricResponseManager responseManager) throws Exception;
}
