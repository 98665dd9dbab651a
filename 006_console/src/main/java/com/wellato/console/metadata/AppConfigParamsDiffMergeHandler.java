/*
 * Merges the config-param diff maps of two diff beans into mergedAppDiffBean, with the
 * to-be-published diff overriding the published one. Names only in the published diff are copied
 * as they are. Names in both keep the newer value only when it is non-null and differs ignoring
 * case. Names only in the newer diff are copied afterwards. As a side effect, shared names are
 * removed from the newer bean's map.
 */
package com.wellato.console.metadata;

import com.solvavo.middleware.registry.impl.ApplicationDiffBean;

import java.util.Map;

public final class AppConfigParamsDiffMergeHandler {
    
    private AppConfigParamsDiffMergeHandler(){
        
    }
    public static void mergeAppConfigDiff(ApplicationDiffBean publishedAppBean,
            ApplicationDiffBean toBePublishedAppDiffBean, ApplicationDiffBean mergedAppDiffBean) {
        
        Map<String, String> publishedAppConfigParamsMap = publishedAppBean.getAppConfigParmDiffMap();
        Map<String, String> toBePublishedAppConfigParamsMap = toBePublishedAppDiffBean.getAppConfigParmDiffMap();
        
        for (Map.Entry<String, String> publishedAppDiffEntry : publishedAppConfigParamsMap.entrySet()) {
            String publishAppDiffEntryName = publishedAppDiffEntry.getKey();

            if (toBePublishedAppConfigParamsMap.containsKey(publishAppDiffEntryName)) {
                // A null newer value or a case-insensitive match leaves the name out of the merged
                // map altogether. For example, published "a"->"5" and newer "a"->"5" produce no
                // entry for "a".
                if (toBePublishedAppConfigParamsMap.get(publishAppDiffEntryName) != null
                        && !toBePublishedAppConfigParamsMap.get(publishAppDiffEntryName)
                        .equalsIgnoreCase(publishedAppDiffEntry.getValue())) {
                    mergedAppDiffBean.getAppConfigParmDiffMap().put(publishAppDiffEntryName,
                            toBePublishedAppConfigParamsMap.get(publishAppDiffEntryName));
                }
                // Dropping each shared name here leaves the newer map holding only its own names
                // for the loop below. This changes the caller's bean.
                toBePublishedAppConfigParamsMap.remove(publishAppDiffEntryName);
            } else {
                mergedAppDiffBean.getAppConfigParmDiffMap().put(publishAppDiffEntryName, publishedAppDiffEntry.getValue());
            }
        }
        if (toBePublishedAppConfigParamsMap != null && !toBePublishedAppConfigParamsMap.isEmpty()) {
            for (Map.Entry<String, String> toBePublishedAppDiffEntry : toBePublishedAppConfigParamsMap.entrySet()) {
                mergedAppDiffBean.getAppConfigParmDiffMap().put(toBePublishedAppDiffEntry.getKey(),
                        toBePublishedAppDiffEntry.getValue());
            }
        }
    }

}
