package com.solvavo.middleware.utilities;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.api.processor.manager.FabricRequestManager;
import com.solvavo.middleware.api.processor.manager.FabricResponseManager;
import com.solvavo.middleware.common.objectservice.ObjectServicePostProcessor;

import java.util.Queue;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the custom code queued for a request.
 */
public final class CustomCodeUtils {

    private static final Logger LOGGER = Logger.getLogger(CustomCodeUtils.class);

    private CustomCodeUtils() {
    }

    /**
     * Runs the post processors in queue order, taking each from the queue; the first failure
     * stops the rest and is thrown.
     */
    public static void executePostProcessor(HttpServletRequest request, FabricRequestManager requestManager,
            FabricResponseManager responseManager, Queue<ObjectServicePostProcessor> postProcessors) throws Exception {
        ObjectServicePostProcessor postProcessor;
        while ((postProcessor = postProcessors.poll()) != null) {
            LOGGER.D().debugLog(Logger.T, "Executing post processor {} for request {}", postProcessor.getClass().getName(),
                    RequestUtils.getRequestId(request));
            postProcessor.execute(requestManager, responseManager);
        }
    }
}
