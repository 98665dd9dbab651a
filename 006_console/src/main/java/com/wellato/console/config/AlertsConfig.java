/*
 * Holds one alert definition read from the alerts JSON by field name: its threshold groups, the
 * operator that joins them, and an optional time window given by a property and a minute count.
 * The query builder reads the threshold groups, their separator, property and sinceTimeInMinutes.
 */
package com.wellato.console.config;

import java.util.List;

public class AlertsConfig {

    private String errorLevel;
    private AlertsTargetUsers targetUsers;
    private List<AlertThresholdConfig> thresholdConfig;
    /**
     * Names both the column compared with the window start and the parameter key for that date,
     * which gets no index suffix.
     */
    private String property;
    private String condition;
    /**
     * A null count, like an empty property, drops the window clause; a date one hour back is still
     * bound.
     */
    private Integer sinceTimeInMinutes;
    /**
     * Name of an Operators constant, such as OR, that is placed between the threshold groups.
     */
    private String thresholdConfigSeparator;

    public String getThresholdConfigSeparator() {
        return thresholdConfigSeparator;
    }

    public void setThresholdConfigSeparator(String thresholdConfigSeparator) {
        this.thresholdConfigSeparator = thresholdConfigSeparator;
    }

    public AlertsTargetUsers getTargetUsers() {
        return targetUsers;
    }

    public void setTargetUsers(AlertsTargetUsers targetUsers) {
        this.targetUsers = targetUsers;
    }

    public String getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(String errorLevel) {
        this.errorLevel = errorLevel;
    }

    public List<AlertThresholdConfig> getThresholdConfig() {
        return thresholdConfig;
    }

    public void setThresholdConfig(List<AlertThresholdConfig> thresholdConfig) {
        this.thresholdConfig = thresholdConfig;
    }

    public Integer getSinceTimeInMinutes() {
        return sinceTimeInMinutes;
    }

    public void setSinceTimeInMinutes(Integer sinceTimeInMinutes) {
        this.sinceTimeInMinutes = sinceTimeInMinutes;
    }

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
}
