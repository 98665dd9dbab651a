/*
 * Records in appDiffBean's config-param diff map the application config params that differ between
 * a published and a to-be-published application. Both applications' params are indexed by name.
 * Only names that match a constant of ObjectServiceConfig are then compared, so any other param
 * never reaches the diff. A changed value stores the new value, and a newly added param stores its
 * value. A param the new application dropped stores null, or "false" for the offline param.
 */
package com.wellato.console.metadata;

import com.solvavo.middleware.appservices.common.constants.ObjectParamEnum;
import com.solvavo.middleware.objservices.metadata.ObjectServiceConfig;
import com.solvavo.middleware.registry.impl.ApplicationDiffBean;
import com.solvavo.middleware.registry.vo.Application;
import com.solvavo.middleware.registry.vo.ConfigParam;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AppConfigParamsDiffFinder {

    private AppConfigParamsDiffFinder() {

    }

    public static void findDiffForAppConfigParams(ApplicationDiffBean appDiffBean, Application publishedApplication,
            Application topublishedApplication) {

        Map<String, ConfigParam> publishedConfigParamMap = getConfigparamsFromApp(publishedApplication);
        Map<String, ConfigParam> toBePublishedConfigParamMap = getConfigparamsFromApp(topublishedApplication);

        // Iteration follows the enum's declaration order, so entries reach the diff map in that
        // order rather than in the applications' param order.
        List<ObjectServiceConfig> objectServiceConfigList = new ArrayList<>(EnumSet.allOf(ObjectServiceConfig.class));

        for (ObjectServiceConfig configParam : objectServiceConfigList) {
            String configParamName = configParam.name();

            if (publishedConfigParamMap.containsKey(configParamName)) {
                if (toBePublishedConfigParamMap.containsKey(configParamName)) {
                    String toBePublishedParamvalue = toBePublishedConfigParamMap.get(configParamName).getValue();
                    // The compare ignores case, so published "TRUE" against new "true" records
                    // nothing.
                    if (!publishedConfigParamMap.get(configParamName).getValue().equalsIgnoreCase(toBePublishedParamvalue)) {
                        appDiffBean.getAppConfigParmDiffMap().put(configParamName, toBePublishedParamvalue);
                    }
                } else {
                    // A removed param is marked with a null value, except offline, which is
                    // recorded as "false" so the removal reads as the param being switched off.
                    String paramValue = null;
                    if (ObjectParamEnum.offline.name().equalsIgnoreCase(configParamName)) {
                        paramValue = "false";
                    }
                    appDiffBean.getAppConfigParmDiffMap().put(configParamName, paramValue);
                }
            } else {
                // A name absent from the published application but present in the new one is an
                // addition and is recorded with the new value.
                if (toBePublishedConfigParamMap.containsKey(configParamName)) {
                    if (!publishedConfigParamMap.containsKey(configParamName)) {
                        appDiffBean.getAppConfigParmDiffMap().put(configParamName,
                                toBePublishedConfigParamMap.get(configParamName).getValue());
                    }
                }
            }
        }

    }

    /**
     * Keys are param names in list order; if two params share a name, the later one wins. Requires
     * the application to have an appconfig section.
     */
    private static Map<String, ConfigParam> getConfigparamsFromApp(Application publishedApplication) {

        Map<String, ConfigParam> configParamsMap = new LinkedHashMap<>();
        for (ConfigParam configparam : publishedApplication.getAppconfig().getConfigparam()) {
            configParamsMap.put((configparam.getName()), configparam);
        }
        return configParamsMap;
    }
}
