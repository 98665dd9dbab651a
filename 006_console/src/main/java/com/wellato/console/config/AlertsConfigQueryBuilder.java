/*
 * Parses a JSON array of alert configurations at construction, then turns one configuration at a
 * time into where-clause text with named placeholders plus the map of values to bind. Each
 * threshold group is built from its property conditions and then its criteria, the groups are
 * joined, and an optional time-window condition is appended. A running parameter index keeps
 * placeholder names distinct across groups, and each property name passes toColumnName before it
 * enters the query text.
 */
package com.wellato.console.config;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the where clause and its query parameters for the alert thresholds from an alerts config given as JSON
 *
 */
public class AlertsConfigQueryBuilder {

    private static final String QUERY_ALIAS_PREFIX = "S.";
    /**
     * Placeholders are a colon plus the parameter name, while map keys carry no colon; :status0 in
     * the text binds the key status0.
     */
    private static final String QUERY_PLACEHOLDER_PREFIX = ":";
    private static final int MINUTE_IN_MILLI_SECONDS = 60000;
    /**
     * One hour, 3,600,000 ms, used for the bound date when the config lacks a property or a minute
     * count.
     */
    private static final int DEFAULT_ALERT_MONITOR_TIME_IN_MILLI_SECONDS = 60 * MINUTE_IN_MILLI_SECONDS;
    private final AlertsConfig[] alertsConfigs;

    /**
     * Config strings name these constants exactly, so Operators.valueOf maps GTE to " >= " and
     * throws IllegalArgumentException for an unknown or lower-case name such as gte.
     */
    private enum Operators {

        AND(" AND "), OR(" OR "), GT(" > "), LT(" < "), GTE(" >= "), LTE(" <= "), EQ(" = "), GROUP_BEGIN(
                " ( "), GROUP_CLOSE(" ) ");

        private String operator;

        private Operators(String operator) {
            this.operator = operator;
        }
    }

    public AlertsConfigQueryBuilder(String alertsConfig) {
        // The JSON must be an array because it is read as AlertsConfig[]; each element fills one
        // AlertsConfig by field name.
        alertsConfigs = new Gson().fromJson(alertsConfig, AlertsConfig[].class);
    }

    public AlertThresholdQueryData buildThresholdQueryData(AlertsConfig alertsConfig) {
        StringBuilder alertConfigQuery = new StringBuilder();
        // Passed by value, so each helper counts from the value it receives. Each group's property
        // conditions and criteria take suffixes after those of earlier groups; for example, a first
        // group with one criterion on count and a second with two bind count0, count1 and count2.
        int queryParamIndex = 0;
        Map<String, Object> criteriaQueryParameters = new HashMap<String, Object>();
        alertConfigQuery.append(buildThresholdConfigQuery(alertsConfig.getThresholdConfig(),
                alertsConfig.getThresholdConfigSeparator(), criteriaQueryParameters, queryParamIndex));        
        // With property createdAt and 30 minutes this appends " AND S.createdAt >= :createdAt" and
        // binds the date 1,800,000 ms before now.
        if (StringUtils.isNotEmpty(alertsConfig.getProperty()) && alertsConfig.getSinceTimeInMinutes() != null) {
            alertConfigQuery.append(Operators.AND.operator).append(QUERY_ALIAS_PREFIX).append(toColumnName(alertsConfig.getProperty())).append(Operators.GTE.operator)
            .append(QUERY_PLACEHOLDER_PREFIX).append(alertsConfig.getProperty());
            criteriaQueryParameters.put(alertsConfig.getProperty(), new Date(System.currentTimeMillis() - alertsConfig.getSinceTimeInMinutes() * (long) MINUTE_IN_MILLI_SECONDS)); 

        } else {
            // Without a complete window the default date is still bound under the property name,
            // which may be null or empty, and no clause refers to it.
            criteriaQueryParameters.put(alertsConfig.getProperty(), new Date(System.currentTimeMillis() - DEFAULT_ALERT_MONITOR_TIME_IN_MILLI_SECONDS));
        }
        return new AlertThresholdQueryData(alertConfigQuery.toString(), criteriaQueryParameters);
    }
    
    /**
     * Each group becomes " ( ", then " ( conditions ) " and " AND " if any property condition was
     * written, then " ( criteria ) " and " ) "; both lists of a group must be non-null or the loop
     * throws NullPointerException.
     */
    private String buildThresholdConfigQuery(List<AlertThresholdConfig> thresholdConfig,String thresholdConfigSepartor,
            Map<String, Object> parameters, int queryParamIndex) {

        List<String> queryTokens = new ArrayList<String>();
        for (AlertThresholdConfig alertThresholdConfig: thresholdConfig ) {
            StringBuilder alertThresholdConfigQuery = new StringBuilder();
            alertThresholdConfigQuery.append(Operators.GROUP_BEGIN.operator);        
            String propertyQuery = buildThresholdPropertyConditionQuery(alertThresholdConfig.getPropertyConditions(),alertThresholdConfig.getPropertyConditionSeparator(),parameters,
                    queryParamIndex);
            // The index moves by every property condition, including those skipped for an empty
            // value, so numbering can leave gaps: with status set, region empty and one criterion
            // on count, the binds are status0 and count2.
            queryParamIndex += alertThresholdConfig.getPropertyConditions().size();
            if(StringUtils.isNotEmpty(propertyQuery)) {
                alertThresholdConfigQuery.append(Operators.GROUP_BEGIN.operator).append(propertyQuery).append(Operators.GROUP_CLOSE.operator).append(Operators.AND.operator);
            }
            String criteriaQuery = buildThresholdCriteriaQuery(alertThresholdConfig.getCriteria(), alertThresholdConfig.getCriteriaSeparator(), parameters, queryParamIndex);
            alertThresholdConfigQuery.append(Operators.GROUP_BEGIN.operator).append(criteriaQuery).append(Operators.GROUP_CLOSE.operator).append(Operators.GROUP_CLOSE.operator);          
            queryTokens.add(alertThresholdConfigQuery.toString());
            queryParamIndex += alertThresholdConfig.getCriteria().size();
        }
        // The separator name picks the operator between groups, such as OR; an empty or null name
        // joins the groups with nothing between them.
        return StringUtils.join(queryTokens,
                StringUtils.isNotEmpty(thresholdConfigSepartor) ? Operators.valueOf(thresholdConfigSepartor).operator : StringUtils.EMPTY);      
    }

    /**
     * The index is a local int copy, so incrementing it here only numbers this call's conditions;
     * the caller advances its own index afterwards.
     */
    private String buildThresholdPropertyConditionQuery(List<AlertThresholdProperties> thresholdProperties,String thresholdPropertyCondition,
            Map<String, Object> parameters, int queryParamIndex) {
        List<String> queryTokens = new ArrayList<String>();
        for (AlertThresholdProperties alertThresholdProperty :thresholdProperties) {

            StringBuilder conditionQuery = new StringBuilder();
            
            // A condition with a null or empty value writes nothing and binds nothing.
            if (StringUtils.isNotEmpty(alertThresholdProperty.getValue())) {
                conditionQuery.append(QUERY_ALIAS_PREFIX).append(toColumnName(alertThresholdProperty.getProperty()))
                .append(Operators.valueOf(alertThresholdProperty.getCondition()).operator).append(QUERY_PLACEHOLDER_PREFIX)
                .append(alertThresholdProperty.getProperty()).append(queryParamIndex);
                parameters.put(getQueryParam(alertThresholdProperty.getProperty(), queryParamIndex), alertThresholdProperty.getValue());
                queryTokens.add(conditionQuery.toString());
                queryParamIndex++;
            }

        }
        return StringUtils.join(queryTokens, StringUtils.isNotEmpty(thresholdPropertyCondition) ? Operators.valueOf(
                thresholdPropertyCondition).operator : StringUtils.EMPTY);
    }

    private String buildThresholdCriteriaQuery(List<AlertThresholdCriteria> thresholdCriterias,
            String thresholdCriteriaSepartor, Map<String, Object> parameters, int queryParamIndex) {
        List<String> queryTokens = new ArrayList<String>();

        for (AlertThresholdCriteria alertThresholdCriteria : thresholdCriterias) {
            StringBuilder conditionQuery = new StringBuilder();           
            // Criteria are skipped only for a null value, whereas property conditions also skip an
            // empty one.
            if (alertThresholdCriteria.getValue() != null) {
                conditionQuery.append(QUERY_ALIAS_PREFIX).append(toColumnName(alertThresholdCriteria.getProperty()))
                .append(Operators.valueOf(alertThresholdCriteria.getCondition()).operator).append(QUERY_PLACEHOLDER_PREFIX)
                .append(alertThresholdCriteria.getProperty()).append(queryParamIndex);
                parameters.put(getQueryParam(alertThresholdCriteria.getProperty(), queryParamIndex), alertThresholdCriteria.getValue());
                queryTokens.add(conditionQuery.toString());
                queryParamIndex++;
            }
        }
        return StringUtils.join(queryTokens,
                StringUtils.isNotEmpty(thresholdCriteriaSepartor) ? Operators.valueOf(thresholdCriteriaSepartor).operator
                        : StringUtils.EMPTY);
    }

    private String getQueryParam(String propertyName, int index) {
        return propertyName + index;
    }

    /**
     * The name is written into the query text as a column and as a placeholder, so it must be a
     * Java identifier: createdAt or _x1 pass, while 1abc, a b or an empty name throw
     * IllegalArgumentException, as do identifier-ignorable characters.
     */
    private static String toColumnName(String propertyName) {
        if (StringUtils.isEmpty(propertyName) || !Character.isJavaIdentifierStart(propertyName.charAt(0))) {
            throw new IllegalArgumentException("Invalid alert property name: " + propertyName);
        }
        for (int i = 0; i < propertyName.length(); i++) {
            char c = propertyName.charAt(i);
            if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                throw new IllegalArgumentException("Invalid alert property name: " + propertyName);
            }
        }
        return propertyName;
    }

    /**
     * Returns the array Gson produced, not a copy.
     */
    public AlertsConfig[] getAlertsConfigs() {
        return alertsConfigs;
    }

}
