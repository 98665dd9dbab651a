package com.solvavo.middleware.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The measurements of one service call (durations by name, in ms) and whether the call counts as
 * a service call in the metrics.
 */
public class MetricsBean {

    private final Map<String, Object> paramMap = new LinkedHashMap<>();

    private boolean validServiceCall = true;

    /**
     * @return the measurements by name, changeable
     */
    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setIsValidServiceCall(final boolean validServiceCall) {
        this.validServiceCall = validServiceCall;
    }
}
