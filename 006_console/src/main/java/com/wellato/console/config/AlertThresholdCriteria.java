package com.wellato.console.config;

/**
 * A numeric threshold of an alert, read by Gson: a metrics property (column), an operator name of
 * AlertsConfigQueryBuilder.Operators and the value.
 */
public class AlertThresholdCriteria {

    private String property;

    private String condition;

    private Double value;

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
