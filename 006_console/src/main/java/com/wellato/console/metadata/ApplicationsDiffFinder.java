/*
 * Computes one ApplicationDiffBean between a published and a to-be-published application by
 * filling it in two steps. Config params are diffed first. Then the published objects are indexed
 * by ObjectsDiffFinder, which also fills an object-group map, and both maps drive the object diff
 * against the new application.
 */
package com.wellato.console.metadata;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.vo.Application;

import java.util.HashMap;
import java.util.Map;

public final class ApplicationsDiffFinder {

    private static final Logger LOGGER = Logger.getLogger(ApplicationsDiffFinder.class);

    private ApplicationsDiffFinder() {

    }
    
    /**
     * Builds the diff between two application versions: config params first, then objects. Any
     * exception is logged and rethrown as an IllegalStateException, so no partial diff is returned.
     */
    public static ApplicationDiffBean findDiffOfServiceDefs(Application publishedApplication,
    		Application toPublishApplication) {
    	ApplicationDiffBean appDiffBean = new ApplicationDiffBean();
        try {            
            AppConfigParamsDiffFinder.findDiffForAppConfigParams(appDiffBean, publishedApplication, toPublishApplication);
            
            // Starts empty and is filled by getObjectsFromPublishedApplication, so that call must
            // run before findDiffForObjects consumes it.
            Map<String, String> objectgroupMap = new HashMap<>();
            Map<String, com.solvavo.middleware.registry.vo.Object> objectMap = ObjectsDiffFinder
                    .getObjectsFromPublishedApplication(publishedApplication, objectgroupMap);

            ObjectsDiffFinder.findDiffForObjects(appDiffBean, toPublishApplication, objectMap, objectgroupMap);

        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Exception while calculating diff", e);
            throw new IllegalStateException("Exception while calculating diff", e);
        }
        return appDiffBean;
    }
}
