package com.solvavo.middleware.utilities;

import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.ConfigParam;
import com.solvavo.middleware.registry.vo.Service;

/**
 * Fills the configuration map of a service's metadata.
 */
public final class ConfigMapUtils {

    private ConfigMapUtils() {
    }

    /**
     * Puts each configuration param of the service with a value into the metadata's map.
     */
    public static void populateConfigMap(final Service service, final ServiceMetadata serviceMetadata) {
        for (ConfigParam configParam : service.getServiceConfig().getServiceConfig()) {
            if (configParam.getName() != null && configParam.getValue() != null) {
                serviceMetadata.getConfigMap().put(configParam.getName(), configParam.getValue());
            }
        }
    }
}
