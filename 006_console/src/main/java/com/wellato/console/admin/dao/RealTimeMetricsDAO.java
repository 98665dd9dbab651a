/*
 * Reads request-timing metrics from day-partitioned tables named server_timer_metrics_day plus a
 * number, using native SQL through Hibernate. The graph and table finders start from a query
 * template whose tokens (:instanceID, :searchFilter, :errorFilter, :parentServiceName,
 * :innerQuery) are replaced as plain text with criteria strings from the base class.
 * MonitoringUtils.getUnionQuery then turns the template into a union for the requested period, and
 * an outer query re-aggregates those per-day rows. Only after the finished text is passed to
 * createSQLQuery are the named parameters bound. Rows come back as GraphData points per timestamp
 * or RealTimeMetrics rows per service identity, matched to bean properties by column alias.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.GraphData;
import com.wellato.console.admin.domain.RealTimeMetrics;
import com.solvavo.middleware.monitoring.MonitoringUtils;

import java.util.Date;
import java.util.List;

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
 * Every public finder here only issues SELECTs, so the class-level read-only transaction covers
 * all of them, including findNodesList.
 */
@Transactional(readOnly = true)
@Repository("RealTimeMetricsDAO")
public class RealTimeMetricsDAO extends AbstractRealTimeMetricsDAO<RealTimeMetrics> {

    /**
     * The qualifier picks the tenant session factory among several SessionFactory beans;
     * getSessionFactory hands exactly this instance to the base class.
     */
    @Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory sessionFactory;

    /**
     * The base class is told the entity type it works with.
     */
    public RealTimeMetricsDAO() {
        super(RealTimeMetrics.class);
    }

    /**
     * Overrides the base-class hook so the base class gets the factory injected above.
     */
    @Override
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    /**
     * Per-day template for the service table: rows are grouped by the six identity columns (name,
     * operation, version, category, parent, verb), counts are summed, and for every timing stage
     * min, max, mean, p90 and p95 are folded with MIN, MAX and AVG. The aliases are exactly the
     * column names FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES reads from its derived table, so a
     * renamed alias must be renamed there too. The %d in the table name and the three tokens after
     * :to are never bound as parameters; they are filled in as text before the query is created.
     */
    private static final String BASE_QUERY_FOR_TABLE = "SELECT " +
                                                           " S.service_name serviceName, " +
                                                           " S.operation_name operationName, " +
                                                           " S.verb, " +
                                                           " S.service_category serviceCategory, " +
                                                           " S.service_version serviceVersion, " +
                                                           " S.parent_service_name parentServiceName, " +
                                                           " SUM(S.error_count) errorCount, " +
                                                           " SUM(S.count) count, " +

                                                           " MIN(S.service_min) serviceMin, " +
                                                           " MAX(S.service_max) serviceMax, " +
                                                           " AVG(S.service_mean) serviceAvg," + 
                                                           " AVG(S.service_p90) serviceP90," +
                                                           " AVG(S.service_p95) serviceP95, " +

                                                           " MIN(S.pre_processor_min) preProcessorMin," +
                                                           " MAX(S.pre_processor_max) preProcessorMax, " + 
                                                           " AVG(S.pre_processor_mean) preProcessorAvg," + 
                                                           " AVG(S.pre_processor_p90) preProcessorP90," +
                                                           " AVG(S.pre_processor_p95) preProcessorP95, " +

                                                           " MIN(S.post_processor_min) postProcessorMin," +
                                                           " MAX(S.post_processor_max) postProcessorMax, " + 
                                                           " AVG(S.post_processor_mean) postProcessorAvg," + 
                                                           " AVG(S.post_processor_p90) postProcessorP90," +
                                                           " AVG(S.post_processor_p95) postProcessorP95, " +

                                                           " MIN(S.request_mapper_min) requestMapperMin," +
                                                           " MAX(S.request_mapper_max) requestMapperMax," + 
                                                           " AVG(S.request_mapper_mean) requestMapperAvg, " + 
                                                           " AVG(S.request_mapper_p90) requestMapperP90," +
                                                           " AVG(S.request_mapper_p95) requestMapperP95, " +

                                                           " MIN(S.response_mapper_min) responseMapperMin," +
                                                           " MAX(S.response_mapper_max) responseMapperMax," + 
                                                           " AVG(S.response_mapper_mean) responseMapperAvg, " + 
                                                           " AVG(S.response_mapper_p90) responseMapperP90," +
                                                           " AVG(S.response_mapper_p95) responseMapperP95, " +

                                                           " MIN(S.backend_request_min) backendRequestMin," +
                                                           " MAX(S.backend_request_max) backendRequestMax," + 
                                                           " AVG(S.backend_request_mean) backendRequestAvg, " + 
                                                           " AVG(S.backend_request_p90) backendRequestP90," +
                                                           " AVG(S.backend_request_p95) backendRequestP95, " +

                                                           " MIN(S.parsing_min) parsingMin," +
                                                           " MAX(S.parsing_max) parsingMax," + 
                                                           " AVG(S.parsing_mean) parsingAvg," + 
                                                           " AVG(S.parsing_p90) parsingP90," +
                                                           " AVG(S.parsing_p95) parsingP95, " +

                                                           " MIN(S.url_provider_processing_min) urlProviderProcessingMin," +
                                                           " MAX(S.url_provider_processing_max) urlProviderProcessingMax, " + 
                                                           " AVG(S.url_provider_processing_mean) urlProviderProcessingAvg, " + 
                                                           " AVG(S.url_provider_processing_p90) urlProviderProcessingP90," +
                                                           " AVG(S.url_provider_processing_p95) urlProviderProcessingP95, " +

                                                           " MIN(S.internal_duration_min) internalDurationMin," +
                                                           " MAX(S.internal_duration_max) internalDurationMax," + 
                                                           " AVG(S.internal_duration_mean) internalDurationAvg, " +
                                                           " AVG(S.internal_duration_p90) internalDurationP90," +
                                                           " AVG(S.internal_duration_p95) internalDurationP95 " +


                                                           " FROM server_timer_metrics_day%d S " +
                                                           " WHERE S.timestamp BETWEEN :from " + 
                                                                                     "                         AND :to :instanceID :searchFilter :errorFilter " +
                                                           " GROUP BY S.service_name , S.operation_name , S.service_version, S.service_category , S.parent_service_name , S.verb";

   /**
    * Per-day template for the overview chart: one row per timestamp with summed count and errors
    * and the averaged service mean. It takes the same three textual tokens after :to as the table
    * template, so any criteria substituted there must fit after a BETWEEN condition, that is, be
    * empty or start with AND.
    */
   private static final String BASE_QUERY_FOR_GRAPH = "SELECT SUM(S.count) count, AVG(S.service_mean) serviceAvg, SUM(S.error_count) errorCount, S.timestamp timestamp " +

                                                           "FROM server_timer_metrics_day%d S " +
                                                           "WHERE S.timestamp BETWEEN :from " +
                                                                                   "AND :to :instanceID :searchFilter :errorFilter " +
                                                           "GROUP BY timestamp";
   
   /**
    * Per-day template for one service's chart. The :parentServiceName token directly follows the
    * column and supplies the whole comparison, either IS NULL or "= :parentServiceName". The
    * :instanceID token is placed between that comparison and "AND S.verb", so its replacement must
    * be empty or a complete AND-prefixed condition, or the SQL breaks. No search filter is
    * possible here because the template has no :searchFilter token.
    */
   private static final String BASE_QUERY_FOR_SERVICE = "SELECT SUM(S.count) count, AVG(S.service_mean) serviceAvg, SUM(S.error_count) errorCount, S.timestamp timestamp " +

                                                        "FROM server_timer_metrics_day%d S " +

                                                        "WHERE " +
                                                            " S.service_name = :serviceName " +
                                                            "AND S.operation_name = :operationName " +
                                                            "AND S.service_version = :serviceVersion " +
                                                            "AND " +
                                                            " S.service_category = :serviceCategory " +
                                                            "AND S.parent_service_name :parentServiceName :instanceID " +
                                                            "AND S.verb = :verb " +
                                                            "AND S.timestamp BETWEEN :from " +
                                                                                    "AND :to :errorFilter " +
                                                        "GROUP BY timestamp";

   /**
    * Lists node ids across the nine fixed day tables, with no time filter. UNION without ALL drops
    * duplicates, so an instance seen on several days appears once.
    */
   private static final String BASE_QUERY_FOR_NODELIST = "SELECT distinct instance_id FROM server_timer_metrics_day1 UNION " + 
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day2 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day3 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day4 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day5 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day6 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day7 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day8 UNION " +
                                                         "SELECT distinct instance_id FROM server_timer_metrics_day9";

   /**
    * Outer query that re-aggregates the unioned per-day rows per service identity: SUM of sums,
    * MIN of minimums, MAX of maximums and AVG of the inner averages and percentiles. For example,
    * a service with per-day minimums 5 and 3 and means 100 and 200 ends up with serviceMin 3 and
    * serviceAvg 150, because the means are averaged without weighting by count. :innerQuery is a
    * text token, replaced before the query is created, not a bound parameter.
    */
   private static final String FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES = "SELECT " +
      " S.serviceName, " +
      " S.operationName, " +
      " S.verb, " +
      " S.serviceCategory, " +
      " S.serviceVersion, " +
      " S.parentServiceName, " +
      " SUM(S.errorCount) errorCount, " +
      " SUM(S.count) count, " +

      " MIN(S.serviceMin) serviceMin, " +
      " MAX(S.serviceMax) serviceMax, " +
      " AVG(S.serviceAvg) serviceAvg," +
      " AVG(S.serviceP90) serviceP90," +
      " AVG(S.serviceP95) serviceP95, " +

      " MIN(S.preProcessorMin) preProcessorMin," +
      " MAX(S.preProcessorMax) preProcessorMax," +
      " AVG(S.preProcessorAvg) preProcessorAvg, " +
      " AVG(S.preProcessorP90) preProcessorP90," +
      " AVG(S.preProcessorP95) preProcessorP95, " +

      " MIN(S.postProcessorMin) postProcessorMin," +
      " MAX(S.postProcessorMax) postProcessorMax, " +
      " AVG(S.postProcessorAvg) postProcessorAvg," +
      " AVG(S.postProcessorP90) postProcessorP90," +
      " AVG(S.postProcessorP95) postProcessorP95, " +

      " MIN(S.requestMapperMin) requestMapperMin," +
      " MAX(S.requestMapperMax) requestMapperMax," +
      " AVG(S.requestMapperAvg) requestMapperAvg, " +
      " AVG(S.requestMapperP90) requestMapperP90," +
      " AVG(S.requestMapperP95) requestMapperP95, " +

      " MIN(S.responseMapperMin) responseMapperMin," +
      " MAX(S.responseMapperMax) responseMapperMax," +
      " AVG(S.responseMapperAvg) responseMapperAvg, " +
      " AVG(S.responseMapperP90) responseMapperP90," +
      " AVG(S.responseMapperP95) responseMapperP95, " +

      " MIN(S.backendRequestMin) backendRequestMin," +
      " MAX(S.backendRequestMax) backendRequestMax," +
      " AVG(S.backendRequestAvg) backendRequestAvg, " +
      " AVG(S.backendRequestP90) backendRequestP90," +
      " AVG(S.backendRequestP95) backendRequestP95, " +

      " MIN(S.parsingMin) parsingMin," +
      " MAX(S.parsingMax) parsingMax," +
      " AVG(S.parsingAvg) parsingAvg, " +
      " AVG(S.parsingP90) parsingP90," +
      " AVG(S.parsingP95) parsingP95, " +

      " MIN(S.urlProviderProcessingMin) urlProviderProcessingMin," +
      " MAX(S.urlProviderProcessingMax) urlProviderProcessingMax, " +
      " AVG(S.urlProviderProcessingAvg) urlProviderProcessingAvg, " +
      " AVG(S.urlProviderProcessingP90) urlProviderProcessingP90," +
      " AVG(S.urlProviderProcessingP95) urlProviderProcessingP95, " +

      " MIN(S.internalDurationMin) internalDurationMin," +
      " MAX(S.internalDurationMax) internalDurationMax," +
      " AVG(S.internalDurationAvg) internalDurationAvg, " +
      " AVG(S.internalDurationP90) internalDurationP90," +
      " AVG(S.internalDurationP95) internalDurationP95 " +


      " FROM (:innerQuery) S " +
      " GROUP BY S.serviceName , S.operationName , S.serviceVersion, S.serviceCategory , S.parentServiceName , S.verb";


    /**
     * Search fragment matched against three columns through the single named parameter :searchKey.
     * Hibernate binds one value to every occurrence of a named parameter, so a single
     * setMaskedStringIfValueNotNull call covers all three LIKEs. It uses the S alias of the
     * per-day templates, so it only fits inside those.
     */
    private static final String BASE_SEARCH_FILTER_QUERY = " AND (S.service_name LIKE :searchKey OR " +
                                                            "S.operation_name LIKE :searchKey OR " +
                                                            "S.parent_service_name LIKE :searchKey)";

    /**
     * Gives the base class this DAO's search fragment; the column names are the raw per-day table
     * columns, not the outer aliases.
     */
    @Override
    protected String getBaseSearchFilterQuery() {
        return BASE_SEARCH_FILTER_QUERY;
    }

    /**
     * Builds the overview chart: per-timestamp request count, error count and average service time
     * across all services, optionally narrowed by instance, search text and error filter.
     */
    public List<GraphData> findGraphDataBetween(Long from, Long to, String instanceID, String errorFilter, String searchFilter) {
        // The helper's two-element array is read as [from, to]. Both dates are used twice: passed
        // to getUnionQuery to build the union, and bound to :from and :to below.
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];
        
        // The three tokens are replaced in sequence, each on the previous result. String.replace
        // substitutes every occurrence in one pass and does not rescan inserted text, so a
        // criteria string that itself contains a bind parameter such as :instanceID is left intact
        // for binding later.
        String baseQueryForGraphWithInstanceId = BASE_QUERY_FOR_GRAPH.replace(":instanceID", getInstanceIdCriteria(instanceID));
        String baseQueryForGraphWithsearchFilter = baseQueryForGraphWithInstanceId.replace(":searchFilter", criteriaForSearchFilter(searchFilter));
        // The raw column name error_count is passed because the filter lands inside the per-day
        // query, where the outer alias errorCount does not exist yet.
        String baseQueryForGraphWithErrorFilter = baseQueryForGraphWithsearchFilter.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "error_count"));

        
        // The outer query re-groups the unioned rows by timestamp, so a timestamp present in
        // several day tables collapses to one point: counts 10 and 30 sum to a requestCount of 40,
        // while means 100 and 200 give serviceAvg 150. The inner alias count is renamed
        // requestCount here to match the GraphData property. Each addScalar fixes the Java type of
        // a column, and ORDER BY returns the points in time order for the chart.
        Query<GraphData> query = getCurrentSession().createSQLQuery("SELECT " +
                                                                    "SUM(S.count) requestCount, " +
                                                                    "AVG(S.serviceAvg) serviceAvg, " +
                                                                    "SUM(S.errorCount) errorCount, " +
                                                                    "S.timestamp timestamp " +
                                                                    "FROM ( " +  MonitoringUtils.getUnionQuery(baseQueryForGraphWithErrorFilter, fromDate, toDate) + " ) S " +
                                                                     "GROUP BY S.timestamp " + 
                                                                     "ORDER BY S.timestamp ")
                                                                   .addScalar("requestCount", LongType.INSTANCE)
                                                                   .addScalar("serviceAvg", DoubleType.INSTANCE)
                                                                   .addScalar("errorCount", LongType.INSTANCE)
                                                                   .addScalar("timestamp", TimestampType.INSTANCE)
                                                                   .setParameter("from", fromDate, TimestampType.INSTANCE)
                                                                   .setParameter("to", toDate, TimestampType.INSTANCE);
        // Bound after creation because the parameter only exists if the substituted criteria text
        // introduced it.
        setStringIfValueNotNull(query, "instanceID", instanceID);
        // Binds :searchKey through the masked-string helper; the parameter is present only when
        // the search fragment was substituted.
        setMaskedStringIfValueNotNull(query, "searchKey", searchFilter);


        // aliasToBean fills GraphData by matching each column alias to a property, so aliases and
        // property names must stay identical.
        return query.setResultTransformer(Transformers.aliasToBean(GraphData.class))
                    .list();
    }

    public List<String> findNodesList() {
        // The single selected column lets the native query return plain values, typed here as
        // String.
        Query<String> query = getCurrentSession().createSQLQuery(BASE_QUERY_FOR_NODELIST);
        return query.list();
    }

    /**
     * Builds the chart for one service identity. The five identity strings and the period select
     * the rows, and instanceID and errorFilter narrow them further. Unlike findGraphDataBetween
     * there is no search filter.
     */
    public List<GraphData> findGraphDataForServiceBetween(String serviceName, String operationName, 
                                                          String serviceVersion, String serviceCategory, String parentServiceName,
                                                          String verb, Long from, Long to, String instanceID, String errorFilter) {
        // Same [from, to] convention as in findGraphDataBetween.
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];

        // An empty parent name selects rows whose parent is NULL. Any other value turns the token
        // into "= :parentServiceName", which is bound later. For example, "" gives
        // "S.parent_service_name IS NULL", and "orders" gives "S.parent_service_name =
        // :parentServiceName" with "orders" bound.
        String baseQueryForServiceWithParentServiceName = BASE_QUERY_FOR_SERVICE.replace(":parentServiceName", "".equals(parentServiceName) ? "IS NULL" : " = :parentServiceName");
        // Must happen before creation, like the other tokens; the result sits between the parent
        // comparison and the verb condition.
        String baseQueryForServiceWithParentServiceNameAndInstanceId = baseQueryForServiceWithParentServiceName.replace(":instanceID", getInstanceIdCriteria(instanceID));

        // As in the overview chart, the error filter is written against the raw error_count column
        // of the per-day tables.
        String baseQueryForGraphWithErrorFilter = baseQueryForServiceWithParentServiceNameAndInstanceId.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "error_count"));

        
        // Same outer re-grouping by timestamp as the overview chart, with the same unweighted
        // averaging of per-day means. The five identity values are bound unconditionally, so a
        // null one yields a "= NULL" comparison, which SQL never counts as true, and the result is
        // empty.
        Query<GraphData> query = getCurrentSession().createSQLQuery("SELECT " +
                                                                    "SUM(S.count) requestCount, " +
                                                                    "AVG(S.serviceAvg) serviceAvg, " +
                                                                    "SUM(S.errorCount) errorCount, " +
                                                                    "S.timestamp timestamp " +
                                                                    "FROM ( " +  MonitoringUtils.getUnionQuery(baseQueryForGraphWithErrorFilter, fromDate, toDate) + " ) S " + 
                                                                    " GROUP BY S.timestamp " +
                                                                    "ORDER BY S.timestamp")
                                                                   .addScalar("requestCount", LongType.INSTANCE)
                                                                   .addScalar("serviceAvg", DoubleType.INSTANCE)
                                                                   .addScalar("errorCount", LongType.INSTANCE)
                                                                   .addScalar("timestamp", TimestampType.INSTANCE)
                                                                   .setParameter("serviceName", serviceName, StringType.INSTANCE)
                                                                   .setParameter("operationName", operationName, StringType.INSTANCE)
                                                                   .setParameter("serviceVersion", serviceVersion, StringType.INSTANCE)
                                                                   .setParameter("serviceCategory", serviceCategory, StringType.INSTANCE)
                                                                   .setParameter("verb", verb, StringType.INSTANCE)
                                                                   .setParameter("from", fromDate, TimestampType.INSTANCE)
                                                                   .setParameter("to", toDate, TimestampType.INSTANCE);

        // Bound through the helper because the parameter only exists when the parent name was not
        // empty and the " = :parentServiceName" form was substituted.
        setStringIfValueNotNull(query, "parentServiceName", parentServiceName);
        // Binds the instance id through the helper, for criteria text that contains :instanceID.
        setStringIfValueNotNull(query, "instanceID", instanceID);


        // Maps each row to GraphData by alias, as in findGraphDataBetween.
        return query.setResultTransformer(Transformers.aliasToBean(GraphData.class))
                    .list();
    }


    /**
     * Builds the service table: one RealTimeMetrics row per service identity with counts and
     * timing statistics for the period, optionally narrowed by instance, search text and error
     * filter.
     */
    public List<RealTimeMetrics> findDataBetween(Long from, Long to, String instanceID, String errorFilter, String searchFilter) {
        // The array is read as [from, to] and used both for the union and for binding :from and
        // :to.
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];

        // The tokens are filled in the same order and manner as in findGraphDataBetween, but
        // against the table template.
        String baseQueryForTableWithInstanceId = BASE_QUERY_FOR_TABLE.replace(":instanceID", getInstanceIdCriteria(instanceID));
        String baseQueryForTableWithsearchFilter = baseQueryForTableWithInstanceId.replace(":searchFilter", criteriaForSearchFilter(searchFilter));
        String baseQueryForTableWithErrorFilter = baseQueryForTableWithsearchFilter.replace(":errorFilter", criteriaForErrorFilter(errorFilter, "error_count"));

        // Aggregates the per-day results of the union query once more, grouped by service.
        String finalOuterQuery = FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES.replace(":innerQuery", MonitoringUtils.getUnionQuery(baseQueryForTableWithErrorFilter, fromDate, toDate));




        // Every alias of the outer query is declared with a fixed type: counts as Long, minimums
        // and maximums as Integer, and averages and percentiles as Double. aliasToBean needs
        // matching RealTimeMetrics properties of compatible types. Adding a timing column
        // therefore means touching BASE_QUERY_FOR_TABLE, FINAL_QUERY_TO_GET_DATA_BETWEEN_DATES,
        // this list and the bean together.
        Query<RealTimeMetrics> query =  getCurrentSession().createSQLQuery(finalOuterQuery)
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
        .addScalar("serviceP90", DoubleType.INSTANCE)
        .addScalar("serviceP95", DoubleType.INSTANCE)

        .addScalar("preProcessorMin", IntegerType.INSTANCE)
        .addScalar("preProcessorMax", IntegerType.INSTANCE)
        .addScalar("preProcessorAvg", DoubleType.INSTANCE)
        .addScalar("preProcessorP90", DoubleType.INSTANCE)
        .addScalar("preProcessorP95", DoubleType.INSTANCE)

        .addScalar("postProcessorMin", IntegerType.INSTANCE)
        .addScalar("postProcessorMax", IntegerType.INSTANCE)
        .addScalar("postProcessorAvg", DoubleType.INSTANCE)
        .addScalar("postProcessorP90", DoubleType.INSTANCE)
        .addScalar("postProcessorP95", DoubleType.INSTANCE)

        .addScalar("requestMapperMin", IntegerType.INSTANCE)
        .addScalar("requestMapperMax", IntegerType.INSTANCE)
        .addScalar("requestMapperAvg", DoubleType.INSTANCE)
        .addScalar("requestMapperP90", DoubleType.INSTANCE)
        .addScalar("requestMapperP95", DoubleType.INSTANCE)

        .addScalar("responseMapperMin", IntegerType.INSTANCE)
        .addScalar("responseMapperMax", IntegerType.INSTANCE)
        .addScalar("responseMapperAvg", DoubleType.INSTANCE)
        .addScalar("responseMapperP90", DoubleType.INSTANCE)
        .addScalar("responseMapperP95", DoubleType.INSTANCE)

        .addScalar("backendRequestMin", IntegerType.INSTANCE)
        .addScalar("backendRequestMax", IntegerType.INSTANCE)
        .addScalar("backendRequestAvg", DoubleType.INSTANCE)
        .addScalar("backendRequestP90", DoubleType.INSTANCE)
        .addScalar("backendRequestP95", DoubleType.INSTANCE)

        .addScalar("parsingMin", IntegerType.INSTANCE)
        .addScalar("parsingMax", IntegerType.INSTANCE)
        .addScalar("parsingAvg", DoubleType.INSTANCE)
        .addScalar("parsingP90", DoubleType.INSTANCE)
        .addScalar("parsingP95", DoubleType.INSTANCE)

        .addScalar("urlProviderProcessingMin", IntegerType.INSTANCE)
        .addScalar("urlProviderProcessingMax", IntegerType.INSTANCE)
        .addScalar("urlProviderProcessingAvg", DoubleType.INSTANCE)
        .addScalar("urlProviderProcessingP90", DoubleType.INSTANCE)
        .addScalar("urlProviderProcessingP95", DoubleType.INSTANCE)
         
        .addScalar("internalDurationMin", IntegerType.INSTANCE)
        .addScalar("internalDurationMax", IntegerType.INSTANCE)
        .addScalar("internalDurationAvg", DoubleType.INSTANCE)
        .addScalar("internalDurationP90", DoubleType.INSTANCE)
        .addScalar("internalDurationP95", DoubleType.INSTANCE)

        .setParameter("from", fromDate, TimestampType.INSTANCE)
        .setParameter("to", toDate, TimestampType.INSTANCE);
        // Optional parameters are bound only after creation, because they appear only when the
        // substituted criteria text introduced them.
        setStringIfValueNotNull(query, "instanceID", instanceID);
        // Binds :searchKey for the search fragment placed inside the per-day query.
        setMaskedStringIfValueNotNull(query, "searchKey", searchFilter);


        // Each grouped row becomes one RealTimeMetrics bean, filled by alias.
        return query.setResultTransformer(Transformers.aliasToBean(RealTimeMetrics.class))
                    .list();
    }
    
}
