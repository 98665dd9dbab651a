/*
 * Pairs a where-clause fragment with the named values bound to its placeholders; both are set
 * once, and the map is kept as passed, not copied.
 */
package com.wellato.console.config;

import java.util.Map;

public class AlertThresholdQueryData {
    private final String criteriaQuery;
    private final Map<String, Object> criteriaQueryParameters;

    public AlertThresholdQueryData(String criteriaQuery, Map<String, Object> criteriaQueryParameters) {
        this.criteriaQuery = criteriaQuery;
        this.criteriaQueryParameters = criteriaQueryParameters;
    }

    public String getCriteriaQuery() {
        return criteriaQuery;
    }

    public Map<String, Object> getCriteriaQueryParameters() {
        return criteriaQueryParameters;
    }

}
