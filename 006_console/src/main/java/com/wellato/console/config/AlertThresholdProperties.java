package com.wellato.console.config;

/**
 * A property condition of an alert, read by Gson: a metrics property (column), an operator name of
 * AlertsConfigQueryBuilder.Operators and the value as text.
 */
public class AlertThresholdProperties {

    private String property;

    private String condition;

    private String value;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
