package com.solvavo.middleware.registry.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What changed between two published versions of an object service: its objects by object id,
 * and its object-service config params by name with their new values.
 */
public class ApplicationDiffBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, ObjectBean> appDiffMap = new LinkedHashMap<>();

    private final Map<String, String> appConfigParmDiffMap = new LinkedHashMap<>();

    public Map<String, ObjectBean> getAppDiffMap() {
        return appDiffMap;
    }

    public Map<String, String> getAppConfigParmDiffMap() {
        return appConfigParmDiffMap;
    }
}
