/*
 * Combines two ApplicationDiffBeans into a fresh bean. Config params are merged first through
 * AppConfigParamsDiffMergeHandler, then object diffs keyed by object id. An object present in both
 * beans is merged by ObjectsDiffMergeHandler using appVersion and kept only when that returns
 * non-null. An object found in just one bean is carried over as it is. Afterwards, the
 * to-be-published bean's config and object maps hold only the keys that were unique to it.
 */
package com.wellato.console.metadata;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.impl.ObjectBean;

import java.util.Map;

public final class AppDiffMergeHandler {
    
    private AppDiffMergeHandler(){
            
            
    }

    /**
     * This method is used to merge two applicationdiffbeans.
     * 
     * @param publishedAppBean
     * @param toBePublishedAppDiffBean
     * @param appVersion
     * @return the merged diff bean
     */
    public static ApplicationDiffBean mergeApplicationDiffBeans(ApplicationDiffBean publishedAppBean, ApplicationDiffBean toBePublishedAppDiffBean, AppVersion appVersion) {
        Map<String, ObjectBean> publishedObjectBeanMap = publishedAppBean.getAppDiffMap();
        Map<String, ObjectBean> toBePublishedObjectBeanMap = toBePublishedAppDiffBean.getAppDiffMap();
        ApplicationDiffBean mergedAppDiffBean = new ApplicationDiffBean();

        AppConfigParamsDiffMergeHandler.mergeAppConfigDiff(publishedAppBean, toBePublishedAppDiffBean, mergedAppDiffBean);

        for (Map.Entry<String, ObjectBean> publishedAppDiffEntry : publishedObjectBeanMap.entrySet()) {
            String publishedObjectId = publishedAppDiffEntry.getKey();
            ObjectBean publishedObjectBean = publishedAppDiffEntry.getValue();
            if (toBePublishedObjectBeanMap.containsKey(publishedObjectId)) {
                    ObjectBean mergedObjectBean = ObjectsDiffMergeHandler.mergeObjectDiff(publishedObjectBean,
                            toBePublishedObjectBeanMap.get(publishedObjectId), appVersion);
                // A null merge result drops the object from the merged diff entirely.
                if (mergedObjectBean != null) {
                    mergedAppDiffBean.getAppDiffMap().put(publishedObjectId, mergedObjectBean);
                }
                // Removing matched ids means the trailing loop adds only objects the published
                // diff never had.
                toBePublishedObjectBeanMap.remove(publishedObjectId);
            } else {
                // The published ObjectBean instance itself goes into the merged map; it is not
                // rebuilt.
                mergedAppDiffBean.getAppDiffMap().put(publishedObjectId, publishedObjectBean);
            }
        }

        if (toBePublishedObjectBeanMap != null && !toBePublishedObjectBeanMap.isEmpty()) {
            for (Map.Entry<String, ObjectBean> toBePublishedAppDiffEntry : toBePublishedObjectBeanMap.entrySet()) {
                mergedAppDiffBean.getAppDiffMap().put(toBePublishedAppDiffEntry.getKey(),
                        toBePublishedAppDiffEntry.getValue());
            }
        }
        return mergedAppDiffBean;
        
    }


}
