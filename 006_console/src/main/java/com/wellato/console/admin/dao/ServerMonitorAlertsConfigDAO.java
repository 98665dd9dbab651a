/*
 * Reads alert configuration and builds per-service timer metrics over a date range for alert
 * checks. The metrics come from a native SQL query built as text in three steps. A per-day
 * aggregate template is expanded for the range by MonitoringUtils.getUnionQuery. The result is
 * spliced into an outer query as its source, and a caller-supplied criteria clause is spliced in
 * as its WHERE. The outer query then groups the rows again across days. Its columns are typed with
 * addScalar and mapped onto RealTimeMetrics beans by alias.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.RealTimeMetrics;
import com.wellato.console.admin.domain.ServerMonitorAlertsConfig;
import com.solvavo.middleware.monitoring.MonitoringUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.DoubleType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.springframework.stereotype.Repository;

@Repository("serverMonitoringAlertsConfig")
public class ServerMonitorAlertsConfigDAO extends TenantBaseDAO<ServerMonitorAlertsConfig> {

    /**
     * Aggregates one day table, whose name carries a %d format placeholder, so the text cannot run
     * as is. It groups rows at or after :time by service, operation, version, category, parent and
     * verb. It returns counts, min/max/mean timings and an error percentage: for example, 5 errors
     * over 200 calls gives (5/200)*100, which is 2.5 where the database divides exactly.
     */
    private static final String BASE_QUERY_FOR_TABLE = "SELECT "
            + "S.service_name serviceName, "
            + " S.operation_name operationName,"
            + " S.verb, S.service_category serviceCategory, "
            + " S.service_version serviceVersion, S.parent_service_name parentServiceName, "
            + " SUM(S.error_count) errorCount, SUM(S.count) count, "
            + " MIN(S.service_min) serviceMin, MAX(S.service_max) serviceMax, "
            + " AVG(S.service_mean) serviceAvg, MIN(S.pre_processor_min) preProcessorMin, "
            + " MAX(S.pre_processor_max) preProcessorMax, "
            + " AVG(S.pre_processor_mean) preProcessorAvg, "
            + " MIN(S.post_processor_min) postProcessorMin , "
            + " MAX(S.post_processor_max) postProcessorMax, "
            + " AVG(S.post_processor_mean) postProcessorAvg, "
            + " MIN(S.request_mapper_min) requestMapperMin, "
            + " MAX(S.request_mapper_max) requestMapperMax,  "
            + " AVG(S.request_mapper_mean) requestMapperAvg, "
            + " MIN(S.response_mapper_min) responseMapperMin,"
            + "MAX(S.response_mapper_max) responseMapperMax, "
            + " AVG(S.response_mapper_mean) responseMapperAvg, "
            + " MIN(S.backend_request_min) backendRequestMin,"
            + "MAX(S.backend_request_max) backendRequestMax, "
            + " AVG(S.backend_request_mean) backendRequestAvg, "
            + " MIN(S.parsing_min) parsingMin,"
            + "MAX(S.parsing_max) parsingMax,"
            + "AVG(S.parsing_mean) parsingAvg, "
            + " MIN(S.url_provider_processing_min) urlProviderProcessingMin,  "
            + " MAX(S.url_provider_processing_max) urlProviderProcessingMax, "
            + " AVG(S.url_provider_processing_mean) urlProviderProcessingAvg, "
            + " MIN(S.internal_duration_min) internalDurationMin,"
            + " MAX(S.internal_duration_max) internalDurationMax, "
            + " AVG(S.internal_duration_mean) internalDurationAvg, "
            + " (SUM(S.error_count)/SUM(S.count) * 100) errorPercentage,"
            + " MAX(S.timestamp) time "
            + "  FROM server_timer_metrics_day%d S WHERE S.timestamp >= :time "
            + " GROUP BY S.service_name , S.operation_name , S.service_version,"
            + " S.service_category,  "
            + " S.parent_service_name , S.verb";
    
    /**
     * Re-groups the per-day rows by the same six keys, reading them through the aliases the base
     * query gives. Sums and extremes combine exactly. An average here is the plain mean of the
     * daily averages, so days averaging 10 ms over 1000 calls and 20 ms over 10 calls report 15.
     * The two colon tokens are not bind parameters: both are replaced as text before the query is
     * created.
     */
    private static final String QUERY_TO_GET_DATA_BETWEEN_DATES = "SELECT  "
            + "S.serviceName, "
            + " S.operationName, "
            + " S.verb, "
            + " S.serviceCategory, "
            + " S.serviceVersion, "
            + " S.parentServiceName, "
            + " SUM(S.errorCount) errorCount, "
            + " SUM(S.count) count, "
            + " MIN(S.serviceMin) serviceMin, "
            + " MAX(S.serviceMax) serviceMax, "
            + " AVG(S.serviceAvg) serviceAvg, "
            + " MIN(S.preProcessorMin) preProcessorMin, "
            + " MAX(S.preProcessorMax) preProcessorMax, "
            + "AVG(S.preProcessorAvg) preProcessorAvg, "
            + " MIN(S.postProcessorMin) postProcessorMin, "
            + "MAX(S.postProcessorMax) postProcessorMax, "
            + " AVG(S.postProcessorAvg) postProcessorAvg, "
            + "MIN(S.requestMapperMin) requestMapperMin, "
            + " MAX(S.requestMapperMax) requestMapperMax,"
            + " AVG(S.requestMapperAvg) requestMapperAvg, "
            + " MIN(S.responseMapperMin) responseMapperMin,"
            + " MAX(S.responseMapperMax) responseMapperMax, "
            + "  AVG(S.responseMapperAvg) responseMapperAvg, "
            + " MIN(S.backendRequestMin) backendRequestMin,"
            + " MAX(S.backendRequestMax) backendRequestMax, "
            + "  AVG(S.backendRequestAvg) backendRequestAvg, "
            + " MIN(S.parsingMin) parsingMin,"
            + " MAX(S.parsingMax) parsingMax,"
            + " AVG(S.parsingAvg) parsingAvg, "
            + " MIN(S.urlProviderProcessingMin) urlProviderProcessingMin,  "
            + " MAX(S.urlProviderProcessingMax) urlProviderProcessingMax, "
            + " AVG(S.urlProviderProcessingAvg) urlProviderProcessingAvg, "
            + " MIN(S.internalDurationMin) internalDurationMin,"
            + " MAX(S.internalDurationMax) internalDurationMax, "
            + "   AVG(S.internalDurationAvg) internalDurationAvg "
            + "FROM (:innerQuery) S WHERE :alertConfigCriteria "
            + " GROUP BY S.serviceName , S.operationName , S.serviceVersion,"
            + " S.serviceCategory ,  "
            + " S.parentServiceName , S.verb";

    public ServerMonitorAlertsConfigDAO() {
        super(ServerMonitorAlertsConfig.class);
    }
    
    /**
     * Returns the first row of the full config list, or null when the tenant has no alert
     * configuration stored.
     */
    public ServerMonitorAlertsConfig getServerMonitorAlertConfig() {
        List<ServerMonitorAlertsConfig> serverMonitoringAlertConfigs;
        serverMonitoringAlertConfigs = getEntityList();
        if (!serverMonitoringAlertConfigs.isEmpty()) {
            return getEntityList().get(0);
        }
        return null;
    }
    
    /**
     * criteriaQuery is SQL text that becomes the outer WHERE clause as written. It may refer to
     * the outer aliases such as S.count, and it may use named parameters whose values come from
     * queryParams.
     */
    public List<RealTimeMetrics> getServiceDataWithCriteria(String criteriaQuery, Map<String, Object> queryParams, Date fromDate, Date toDate) {
    	// The criteria is substituted before the inner query. The inner text therefore stays out
    	// of reach of the first replace, but any :alertConfigCriteria or :innerQuery token inside
    	// criteriaQuery is still present for the second replace.
    	String alertConfigCriteria = QUERY_TO_GET_DATA_BETWEEN_DATES.replace(":alertConfigCriteria", criteriaQuery);
    	String finalOuterQuery = alertConfigCriteria.replace(":innerQuery", MonitoringUtils.getUnionQuery(BASE_QUERY_FOR_TABLE, fromDate, toDate));
    	// Each alias the outer query selects is declared with a Hibernate type. Sums map to Long,
    	// minimums and maximums to Integer, and averages to Double. aliasToBean depends on these
    	// names matching RealTimeMetrics properties, so adding a column needs a select alias, a
    	// scalar and a bean property.
    	Query<RealTimeMetrics> query = getCurrentSession()
                .createNativeQuery(finalOuterQuery)
                .addScalar("serviceName", StringType.INSTANCE)
                .addScalar("operationName", StringType.INSTANCE)
                .addScalar("verb", StringType.INSTANCE)
                .addScalar("serviceCategory", StringType.INSTANCE)
                .addScalar("parentServiceName", StringType.INSTANCE)
                .addScalar("serviceVersion", StringType.INSTANCE)
                .addScalar("errorCount", LongType.INSTANCE)
                .addScalar("count", LongType.INSTANCE)
                .addScalar("serviceMin", IntegerType.INSTANCE)
                .addScalar("serviceMax", IntegerType.INSTANCE)
                .addScalar("serviceAvg", DoubleType.INSTANCE)
                .addScalar("preProcessorMin", IntegerType.INSTANCE)
                .addScalar("preProcessorMax", IntegerType.INSTANCE)
                .addScalar("preProcessorAvg", DoubleType.INSTANCE)
                .addScalar("postProcessorMin", IntegerType.INSTANCE)
                .addScalar("postProcessorMax", IntegerType.INSTANCE)
                .addScalar("postProcessorAvg", DoubleType.INSTANCE)
                .addScalar("requestMapperMin", IntegerType.INSTANCE)
                .addScalar("requestMapperMax", IntegerType.INSTANCE)
                .addScalar("requestMapperAvg", DoubleType.INSTANCE)
                .addScalar("responseMapperMin", IntegerType.INSTANCE)
                .addScalar("responseMapperMax", IntegerType.INSTANCE)
                .addScalar("responseMapperAvg", DoubleType.INSTANCE)
                .addScalar("backendRequestMin", IntegerType.INSTANCE)
                .addScalar("backendRequestMax", IntegerType.INSTANCE)
                .addScalar("backendRequestAvg", DoubleType.INSTANCE)
                .addScalar("parsingMin", IntegerType.INSTANCE)
                .addScalar("parsingMax", IntegerType.INSTANCE)
                .addScalar("parsingAvg", DoubleType.INSTANCE)
                .addScalar("urlProviderProcessingMin", IntegerType.INSTANCE)
                .addScalar("urlProviderProcessingMax", IntegerType.INSTANCE)
                .addScalar("urlProviderProcessingAvg", DoubleType.INSTANCE)
                .addScalar("internalDurationMin", IntegerType.INSTANCE)
                .addScalar("internalDurationMax", IntegerType.INSTANCE)
                .addScalar("internalDurationAvg", DoubleType.INSTANCE);
        // Every named parameter left in the final text must have an entry here. An unbound one
        // makes the query fail at execution, and an entry with no matching parameter is rejected
        // by setParameter.
        queryParams.forEach((k, v) -> query.setParameter(k, v));
        // Each result row becomes a new RealTimeMetrics whose setters receive the scalar values by
        // alias. The list is empty when no group passes the criteria.
        return query.setResultTransformer(Transformers.aliasToBean(RealTimeMetrics.class)).list();
    }
}
