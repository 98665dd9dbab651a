/*
 * Describes one threshold group of an alert, filled from the alerts JSON by field name. Its
 * property conditions are joined by propertyConditionSeparator and its criteria by
 * criteriaSeparator, and the query builder puts the property conditions ahead of the criteria with
 * AND between them.
 */
package com.wellato.console.config;

import java.util.List;

public class AlertThresholdConfig {

    private List<AlertThresholdProperties> propertyConditions;
    /**
     * Holds an operator constant name such as AND or OR; an empty value joins the conditions with
     * nothing between them.
     */
    private String propertyConditionSeparator;
    private List<AlertThresholdCriteria> criteria;
    private String criteriaSeparator;

    public List<AlertThresholdCriteria> getCriteria() {
        return criteria;
    }

    public void setCriteria(List<AlertThresholdCriteria> criteria) {
        this.criteria = criteria;
    }

    public String getCriteriaSeparator() {
        return criteriaSeparator;
    }

    public void setCriteriaSeparator(String criteriaSeparator) {
        this.criteriaSeparator = criteriaSeparator;
    }

    public List<AlertThresholdProperties> getPropertyConditions() {
        return propertyConditions;
    }

    public void setPropertyConditions(List<AlertThresholdProperties> propertyConditions) {
        this.propertyConditions = propertyConditions;
    }

    public String getPropertyConditionSeparator() {
        return propertyConditionSeparator;
    }

    public void setPropertyConditionSeparator(String propertyConditionSeparator) {
        this.propertyConditionSeparator = propertyConditionSeparator;
    }

}
