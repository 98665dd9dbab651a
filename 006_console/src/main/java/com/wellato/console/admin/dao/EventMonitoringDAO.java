/*
 * Reads per-event delivery metrics for the admin console from nine day-numbered tables,
 * server_event_metrics_day1 to day9. It returns aggregated table rows, time series for a chart of
 * all events or of one event, the list of instance IDs, and a pipe-separated CSV export. Each
 * query method fills a template's placeholder tokens by plain text replacement with fragments from
 * inherited helpers. It then passes the result, which still holds a %d table suffix, and the
 * period to MonitoringUtils.getUnionQuery, wraps that in an outer query that re-aggregates, and
 * only then binds named parameters. downloadCSV reuses getDataForGivenTimePeriod for its rows.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.controllers.ErrorFilter;
import com.wellato.console.admin.domain.EventMonitoringBean;
import com.wellato.console.admin.domain.EventMonitoringGraphData;
import com.solvavo.middleware.monitoring.MonitoringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.DoubleType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Makes every public method run in a read-only Spring transaction, so the nested call from
 * downloadCSV shares the transaction its caller opened.
 */
@Transactional(readOnly = true)
@Repository("EventMonitoringDAO")
public class EventMonitoringDAO extends AbstractRealTimeMetricsDAO<EventMonitoringBean> {

    /**
     * Uses hyphens and an underscore instead of colons and spaces, so the formatted instants can
     * go straight into a download file name.
     */
    private final static String         DATE_FORMATTER_PATTERN                       = "yyyy-MM-dd_HH-mm-ss";
    /**
     * The fifteen column titles are joined with "|" to match the "sep=|" line in downloadCSV; each
     * data row comes from EventMonitoringBean.toString, so its field order has to follow this
     * header for columns to line up.
     */
    private static final String HEADER = String.join("|", Arrays.asList("Event Name", "Event Type", "Event Source", "App Name",
            "Subscribers Count", "Queued Count", "Processed Count", "Subscribers Error Count", "Subscribers Error Percent",
            "Event Delivery Time Min", "Event Delivery Time Max", "Event Delivery Time Mean",
            "Event Queue Time Min", "Event Queue Time Max", "Event Queue Time Mean"));

    /**
     * UNION, unlike UNION ALL, drops duplicates, so an instance that wrote to several of the nine
     * day tables is listed once; no time range applies here.
     */
    private static final String         NODELIST_BASE_QUERY                        =   "SELECT distinct instance_id FROM server_event_metrics_day1"
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day2")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day3")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day4")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day5")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day6")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day7")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day8")
                                                                                       .concat(" UNION SELECT distinct instance_id FROM server_event_metrics_day9");

    /**
     * Per-day template: %d picks the day table, and :instanceID, :searchFilter and :errorFilter
     * are text tokens replaced with SQL fragments before Hibernate sees the query, while :from and
     * :to stay as bound parameters. Rows are grouped by the four identity columns, and each alias
     * must match a column the outer query reads.
     */
    private static final String         TABLE_BASE_QUERY                            =   "SELECT ".concat(
                                                                                      "S.event_name eventName, ").concat(
                                                                                              "S.event_type eventType, ").concat(
                                                                                                      "S.event_source eventSource, ").concat(
                                                                                                              "S.app_name appName, ").concat(
                                                                                                                      "SUM(S.subscribers_count) subscribersCount, ").concat(
                                                                                                                              "SUM(S.queued_count) queuedCount, ").concat(
                                                                                                                                      "SUM(S.processed_count) processedCount, ").concat(
                                                                                                                                              "SUM(S.subscribers_error_count) subscribersErrorCount, ").concat(
                                                                                                                                                      "MIN(S.event_delivery_time_min) eventDeliveryTimeMin, ").concat(
                                                                                                                                                              "MAX(S.event_delivery_time_max) eventDeliveryTimeMax, ").concat(
                                                                                                                                                                      "AVG(S.event_delivery_time_mean) eventDeliveryTimeMean, ").concat(
                                                                                                                                                                              "MIN(S.event_queue_time_min) eventQueueTimeMin, ").concat(
                                                                                                                                                                                      "MAX(S.event_queue_time_max) eventQueueTimeMax, ").concat(
                                                                                                                                                                                              "AVG(S.event_queue_time_mean) eventQueueTimeMean ").concat(
                                                                                                                                                                                                      "FROM server_event_metrics_day%d S ").concat(
                                                                                                                                                                                                              "WHERE S.timestamp BETWEEN :from AND :to :instanceID :searchFilter :errorFilter ").concat(
                                                                                                                                                                                                                      "GROUP BY S.event_name, S.event_type, S.event_source, S.app_name");
    /**
     * Re-aggregates the per-day groups produced by the union: sums of sums, minimum of minimums
     * and maximum of maximums give exact totals, but AVG of per-day means weights each day's group
     * equally, e.g. means 10 over 100 rows and 20 over 1 row give 15. :innerQuery is replaced as
     * text, not bound.
     */
    private static final String         FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES       =   "SELECT  S.eventName, S.eventType, S.eventSource, S.appName, "
                                                                                                .concat("SUM(S.subscribersCount) subscribersCount, ")
                                                                                                .concat("SUM(S.queuedCount) queuedCount, ")
                                                                                                .concat("SUM(S.processedCount) processedCount, ")
                                                                                                .concat("SUM(S.subscribersErrorCount) subscribersErrorCount, ")
                                                                                                .concat("MIN(S.eventDeliveryTimeMin) eventDeliveryTimeMin,  ")
                                                                                                .concat("MAX(S.eventDeliveryTimeMax) eventDeliveryTimeMax, ")
                                                                                                .concat("AVG(S.eventDeliveryTimeMean) eventDeliveryTimeMean,  ")
                                                                                                .concat("MIN(S.eventQueueTimeMin) eventQueueTimeMin, ")
                                                                                                .concat("MAX(S.eventQueueTimeMax) eventQueueTimeMax, ")
                                                                                                .concat("AVG(S.eventQueueTimeMean) eventQueueTimeMean ")
                                                                                                .concat("FROM (:innerQuery) S GROUP BY S.eventName, S.eventType, S.eventSource, S.appName");
    /**
     * Per-day chart template: queued_count is summed as eventCount and error counts are summed for
     * each timestamp, across all events that pass the filters.
     */
    private static final String         GRAPH_BASE_QUERY                            =   "SELECT ".concat(
                                                                                            "SUM(S.queued_count) eventCount, ").concat(  
                                                                                                    "SUM(S.subscribers_error_count) subscriberErrorCount, ").concat(  
                                                                                                            "S.timestamp timestamp ").concat(  
                                                                                                                    "FROM server_event_metrics_day%d S ").concat(  
                                                                                                                            "WHERE S.timestamp BETWEEN :from AND :to :instanceID :searchFilter :errorFilter ").concat(  
                                                                                                                                    "GROUP BY timestamp");
    /**
     * Single-event variant: event_name is always compared with a bound value, while the type,
     * source and app tokens become either IS NULL or an equality test in getGraphDataForEvent;
     * there is no search filter token here.
     */
    private static final String         GRAPH_BASE_QUERY_FOR_EVENT                          = "SELECT "
                            .concat("SUM(S.queued_count) eventCount, ")
                            .concat("SUM(S.subscribers_error_count) subscriberErrorCount, ")
                            .concat("S.timestamp timestamp " )
                            .concat("FROM server_event_metrics_day%d S ")
                            .concat("WHERE  S.event_name = :eventName ")
                            .concat("AND S.event_type :eventType ")
                            .concat("AND S.event_source :eventSource ")
                            .concat("AND  S.app_name :appName ")
                            .concat("AND S.timestamp BETWEEN :from AND :to :instanceID :errorFilter ")
                            .concat("GROUP BY timestamp");
    /**
     * One :searchKey is used in all four LIKE tests, so a single bound value matches a row if any
     * of event name, type, source or app name fits it.
     */
    private static final String         BASE_SEARCH_FILTER_QUERY                    =   " AND (S.event_name LIKE :searchKey OR "
                                                                                                .concat("S.event_type LIKE :searchKey OR ")
                                                                                                .concat("S.event_source LIKE :searchKey OR ")
                                                                                                .concat("S.app_name LIKE :searchKey")
                                                                                                .concat(")");

    /**
     * Uses the tenant-specific session factory chosen by qualifier; the getSessionFactory override
     * hands it to the inherited code.
     */
    @Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory              sessionFactory;
    
    /**
     * Passes the bean class to the generic base for this DAO's entity type.
     */
    public EventMonitoringDAO() {
        super(EventMonitoringBean.class);
    }

    @Override
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Supplies this DAO's search fragment, whose column names belong to the event metrics tables,
     * to the inherited filter logic.
     */
    @Override
    protected String getBaseSearchFilterQuery() {
        return BASE_SEARCH_FILTER_QUERY;
    }

    /**
     * No scalar types or transformer are set, so the native result list is returned as
     * List<String> without a checked conversion.
     */
    public List<String> getNodesList() {
        return getCurrentSession()
                .createSQLQuery(NODELIST_BASE_QUERY)
                .list();
    }

    /**
     * Builds the table view: token replacement, union over the period's day tables, outer
     * re-aggregation, then typed scalars so aliasToBean can call the bean setters with matching
     * types.
     */
    public List<EventMonitoringBean> getDataForGivenTimePeriod(Long from, Long to, String instanceID, String errorFilter, String searchFilter) {

        // The inherited helper turns the nullable epoch values into two dates, start at index 0
        // and end at index 1, used both in the union and as bind values.
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];
        // String.replace swaps every occurrence, so each token is filled in one pass; the order
        // matters only in that all tokens must be gone before createSQLQuery parses parameter
        // names.
        String baseQueryForTableWithInstanceId = TABLE_BASE_QUERY.replace(":instanceID", getInstanceIdCriteria(instanceID));
        String baseQueryForTableWithsearchFilter = baseQueryForTableWithInstanceId.replace(":searchFilter", criteriaForSearchFilter(searchFilter));
        String baseQueryForTableWithErrorFilter = baseQueryForTableWithsearchFilter.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "subscribers_error_count"));
        // The union is built from the fully filtered template, so every day table in it carries
        // the same WHERE conditions and the same :from and :to parameters.
        String finalOuterQuery = FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES.replace(":innerQuery", MonitoringUtils.getUnionQuery(baseQueryForTableWithErrorFilter, fromDate, toDate));
        // Each alias is declared with its type; SUM and MIN/MAX results are read as Integer and
        // the two AVG results as Double, matching the bean property types aliasToBean expects.
        Query<EventMonitoringBean> query = getCurrentSession().createSQLQuery(finalOuterQuery)
                .addScalar("eventName", StringType.INSTANCE)
                .addScalar("eventType", StringType.INSTANCE)
                .addScalar("eventSource", StringType.INSTANCE)
                .addScalar("appName", StringType.INSTANCE)
                .addScalar("subscribersCount", IntegerType.INSTANCE)
                .addScalar("queuedCount", IntegerType.INSTANCE)
                .addScalar("processedCount", IntegerType.INSTANCE)
                .addScalar("subscribersErrorCount", IntegerType.INSTANCE)
                .addScalar("eventDeliveryTimeMin", IntegerType.INSTANCE)
                .addScalar("eventDeliveryTimeMax", IntegerType.INSTANCE)
                .addScalar("eventDeliveryTimeMean", DoubleType.INSTANCE)
                .addScalar("eventQueueTimeMin", IntegerType.INSTANCE)
                .addScalar("eventQueueTimeMax", IntegerType.INSTANCE)
                .addScalar("eventQueueTimeMean", DoubleType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);
                // Binding goes through inherited helpers after the text is final, so a parameter
                // is set only where a value was given, and the fragments inserted above decide
                // whether the SQL names :instanceID or :searchKey at all.
                setStringIfValueNotNull(query, "instanceID", instanceID);
                setMaskedStringIfValueNotNull(query, "searchKey", searchFilter);
        // aliasToBean maps each column alias to the bean property of the same name, so renaming an
        // alias in either template breaks the mapping.
        return query.setResultTransformer(Transformers.aliasToBean(EventMonitoringBean.class)).list();
    }

    /**
     * Builds the chart series for all events in the period, with the same instance, search and
     * error filters as the table view, grouped and ordered by timestamp.
     */
    public List<EventMonitoringGraphData> getGraphDataForGivenTimePeriod(Long from, Long to, String instanceID, String errorFilter, String searchFilter) {

        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];
        String baseQueryForGraphWithInstanceId = GRAPH_BASE_QUERY.replace(":instanceID", getInstanceIdCriteria(instanceID));
        String baseQueryForGraphWithsearchFilter = baseQueryForGraphWithInstanceId.replace(":searchFilter", criteriaForSearchFilter(searchFilter));
        String baseQueryForGraphWithErrorFilter = baseQueryForGraphWithsearchFilter.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "subscribers_error_count"));
        // The outer query re-sums per timestamp across the day tables and derives the error share;
        // 100.0 forces decimal division, e.g. 3 errors over 40 queued events gives 7.5.
        Query<EventMonitoringGraphData> query =   getCurrentSession()
                .createSQLQuery(
                        "SELECT SUM(S.eventCount) eventCount, "
                                .concat("SUM(S.subscriberErrorCount) subscriberErrorCount, ")
                                .concat("(SUM(S.subscriberErrorCount) * 100.0 / SUM(S.eventCount)) subscriberErrorPercent, ")
                                .concat("S.timestamp timestamp ")
                                .concat("FROM (").concat(" "+MonitoringUtils.getUnionQuery(baseQueryForGraphWithErrorFilter, fromDate, toDate)+" )")
                                .concat(" S GROUP BY S.timestamp ORDER BY S.timestamp ")
                )
                .addScalar("eventCount", LongType.INSTANCE)
                .addScalar("subscriberErrorCount", LongType.INSTANCE)
                .addScalar("subscriberErrorPercent", DoubleType.INSTANCE)
                .addScalar("timestamp", TimestampType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);
                // Same conditional binding as the table query, since the filled template may or
                // may not contain the :instanceID and :searchKey names.
                setStringIfValueNotNull(query, "instanceID", instanceID);
                setMaskedStringIfValueNotNull(query, "searchKey", searchFilter);
        return query.setResultTransformer(Transformers.aliasToBean(EventMonitoringGraphData.class)).list();
    }

    /**
     * Builds the chart series for one event identified by name, type, source and app name, without
     * a search filter.
     */
    public List<EventMonitoringGraphData> getGraphDataForEvent(String eventName, String eventType, String eventSource, String appName, Long from, Long to, String instanceID, String errorFilter) {

        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];
        // A blank value becomes IS NULL, so blank and missing attributes both match rows whose
        // column is NULL. String.replace makes a single pass, so the inserted ":eventType" text is
        // not replaced again and survives as a bind parameter.
        String baseQueryForGraphWithEventType = GRAPH_BASE_QUERY_FOR_EVENT.replace(":eventType", StringUtils.isBlank(eventType) ? "IS NULL"  : " = :eventType");
        String baseQueryForGraphWithEventSource = baseQueryForGraphWithEventType.replace(":eventSource", StringUtils.isBlank(eventSource) ? "IS NULL" : " = :eventSource");
        String baseQueryForServiceWithAppName = baseQueryForGraphWithEventSource.replace(":appName", StringUtils.isBlank(appName) ? "IS NULL" : " = :appName");
        String baseQueryForServiceWithInstanceId = baseQueryForServiceWithAppName.replace(":instanceID", getInstanceIdCriteria(instanceID));
        // Instance and error criteria are filled after the identity tokens, using the same helpers
        // as the other chart query.
        String baseQueryForGraphWithErrorFilter = baseQueryForServiceWithInstanceId.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "subscribers_error_count"));
        // Timestamps come out in chronological order because the outer query orders by
        // S.timestamp.
        Query<EventMonitoringGraphData> query = getCurrentSession()
                .createSQLQuery(
                        "SELECT "
                                .concat("SUM(S.eventCount) eventCount, ")
                                .concat("SUM(S.subscriberErrorCount) subscriberErrorCount, ")
                                .concat("(SUM(S.subscriberErrorCount) * 100.0 / SUM(S.eventCount)) subscriberErrorPercent, ")
                                .concat("S.timestamp timestamp ")
                                .concat("FROM (").concat(" "+MonitoringUtils.getUnionQuery(baseQueryForGraphWithErrorFilter, fromDate, toDate)+" )")
                                .concat(" S  GROUP BY S.timestamp ORDER BY S.timestamp")
                )
                .addScalar("eventCount", LongType.INSTANCE)
                .addScalar("subscriberErrorCount", LongType.INSTANCE)
                .addScalar("subscriberErrorPercent", DoubleType.INSTANCE)
                .addScalar("timestamp", TimestampType.INSTANCE)
                .setParameter("eventName", eventName,StringType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);
                // These three names appear in the SQL only when their values were non-blank, which
                // matches binding only non-null values for the non-blank cases.
                setStringIfValueNotNull(query, "eventType", eventType);
                setStringIfValueNotNull(query, "eventSource", eventSource);
                setStringIfValueNotNull(query, "appName", appName);
                setStringIfValueNotNull(query, "instanceID", instanceID);
        return query.setResultTransformer(Transformers.aliasToBean(EventMonitoringGraphData.class)).list();
    }

    /**
     * Builds the export for the whole period, passing an empty instance ID and search text and
     * ErrorFilter.INCLUDE_ERRORS, and returns the file name on the left and the body on the right.
     */
    public ImmutablePair<String, String> downloadCSV(Long from, Long to) {
        List<EventMonitoringBean> eventMonitoringData = getDataForGivenTimePeriod(from, to, "", ErrorFilter.INCLUDE_ERRORS.name(), "");
        // SimpleDateFormat.format treats a Long as epoch milliseconds; a null bound becomes
        // "start" or "end", so with no range the name is "start-to-end.csv".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
        String fileName = (from != null ? simpleDateFormat.format(from) : "start") + "-to-"
                + (to != null ? simpleDateFormat.format(to) : "end") + ".csv";
        List<String> result = new ArrayList<>();
        result.add(HEADER);
        for(EventMonitoringBean eventData : eventMonitoringData) {
            result.add(eventData.toString());
        }
        // The first line declares the pipe as delimiter for spreadsheet tools; with no data the
        // body is only that line and the header.
        String responseBody = String.join("\n", "sep=|", String.join("\n", result));
        return new ImmutablePair<>(fileName, responseBody);
    }
}
