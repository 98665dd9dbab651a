package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The config params of a service ("service-config").
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ServiceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    @XmlElement(name = "config-param")
    private List<ConfigParam> serviceConfig = new ArrayList<>();

    public List<ConfigParam> getServiceConfig() {
        return serviceConfig;
    }

    public void setServiceConfig(final List<ConfigParam> serviceConfig) {
        this.serviceConfig = serviceConfig;
    }

    /**
     * @return the first config param with the name, or null
     */
    public ConfigParam getConfigParam(final String name) {
        for (ConfigParam configParam : serviceConfig) {
            if (name.equals(configParam.getName())) {
                return configParam;
            }
        }
        return null;
    }

    /**
     * @return the value of the first config param with the name, or null when there is none
     */
    public String getConfigParamValue(final String name) {
        final ConfigParam configParam = getConfigParam(name);
        return configParam == null ? null : configParam.getValue();
    }
}
