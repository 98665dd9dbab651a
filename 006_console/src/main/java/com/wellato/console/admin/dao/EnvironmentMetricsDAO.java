/*
 * Reads server-environment monitoring samples (CPU load, memory use and thread counts per
 * instance) from a family of day-numbered metrics tables and maps each row onto a domain bean for
 * graphing. Each finder follows the same steps: it settles the time window, splices the instance
 * filter into a SQL template, hands the template to MonitoringUtils.getUnionQuery to span the
 * tables, binds the window bounds and optional instance id, and sorts the combined rows by
 * timestamp. A separate query gathers the distinct instance ids across all nine tables.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.EnvironmentCPUData;
import com.wellato.console.admin.domain.EnvironmentMemoryData;
import com.wellato.console.admin.domain.EnvironmentThreadData;
import com.solvavo.middleware.monitoring.MonitoringUtils;

import java.util.Date;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.hibernate.transform.Transformers;
import org.hibernate.type.DoubleType;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;
import org.hibernate.type.TimestampType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level read-only transaction wraps every public finder, so getCurrentSession is called
 * inside an open transaction; the unchecked suppression covers the raw casts from native query
 * results.
 */
@SuppressWarnings("unchecked")
@Transactional(readOnly = true)
@Repository
public class EnvironmentMetricsDAO extends AbstractRealTimeMetricsDAO<EnvironmentCPUData> {

    /**
     * Bound by qualifier, so queries run against the tenant database rather than any other
     * SessionFactory bean in the context.
     */
    @Autowired
    @Qualifier("tenantSessionFactory")
    private SessionFactory                 sessionFactory;
    /**
     * Not executable on its own: the %d in the table name is left for
     * MonitoringUtils.getUnionQuery to resolve, and the trailing :instanceID token is replaced as
     * text before the query is built, not bound as a parameter.
     */
    private static final String BASE_QUERY_FOR_ENVIRONMENT_CPU_GRAPH_DATA=
                                       "SELECT instance_id as instanceId, " +
                                       "cpu_load as cpuLoad, " +
                                       "timestamp " +
                                           "FROM server_env_metrics_day%d S " +
                                       "WHERE " +
                                           "timestamp BETWEEN :from AND :to :instanceID";

    /**
     * Available amounts are committed minus used, e.g. heap committed 1024 and used 768 gives
     * heapAvailable 256. Percentages multiply by 100.0 so the division is decimal, not integer:
     * heap 300 of total 800 gives 37.5.
     */
    private static final String BASE_QUERY_FOR_ENVIRONMENT_MEMORY_GRAPH_DATA =
                                        "SELECT " +
                                        "memory_total_used as memoryUsed, " +
                                        "memory_heap_used as memoryHeapUsed, " +
                                        "memory_non_heap_used as memoryNonHeapUsed, " +
                                        "(memory_total_committed - memory_total_used) as memoryAvailable, " +
                                        "(memory_heap_committed - memory_heap_used) as heapAvailable, " +
                                        "(memory_non_heap_committed - memory_non_heap_used) as nonHeapAvailable, " +
                                        "instance_id as instanceId, " +
                                        "round(((memory_heap_used * 100.0)/memory_total_used), 2) as heapUsedPercentage, " +
                                        "round(((memory_non_heap_used * 100.0)/memory_total_used), 2 ) as nonHeapUsedPercentage, " +
                                        "timestamp " +
                                        "FROM server_env_metrics_day%d S " +
                                        "WHERE " +
                                           "timestamp BETWEEN :from AND :to :instanceID";

    /**
     * Each avg column is the share of all threads in that state rounded to two places, e.g. 12
     * runnable of 40 threads gives avgRunnableCount 30.0.
     */
    private static final String BASE_QUERY_FOR_ENVIRONMENT_THREAD_GRAPH_DATA =
                                        "SELECT "+
                                            "instance_id as instanceId, "+
                                            "thread_count as threadCount, " +
                                            "thread_runnable_count as threadRunnableCount, " +
                                            "thread_blocked_count as threadBlockedCount, " +
                                            "thread_deadlock_count as threadDeadlockCount, " +
                                            "thread_waiting_count as  threadWaitingCount, " +
                                            "thread_timed_waiting_count as threadTimedWaitCount, " +
                                            " round(((thread_runnable_count * 100.0)/thread_count), 2) as avgRunnableCount, " +
                                            " round(((thread_blocked_count * 100.0)/thread_count), 2) as avgBlockedCount, " +
                                            " round(((thread_waiting_count * 100.0)/thread_count), 2) as avgWaitingCount, " +
                                            "round(((thread_timed_waiting_count * 100.0)/thread_count), 2) as avgTimedWaitingCount, " +
                                            "round(((thread_deadlock_count * 100.0)/thread_count), 2) as avgDeadlockCount, " +
                                            "timestamp "+
                                        "FROM server_env_metrics_day%d S "+
                                        "WHERE "+
                                            "timestamp BETWEEN :from AND :to :instanceID" ;
    
    /**
     * UNION, unlike UNION ALL, also drops ids repeated across tables, so each instance id appears
     * once however many days it reported on.
     */
    private static final String BASE_QUERY_FOR_NODELIST =
            "SELECT distinct instance_id FROM server_env_metrics_day1 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day2 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day3 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day4 UNION "+
            " SELECT distinct instance_id FROM server_env_metrics_day5 UNION "+
            "SELECT distinct instance_id FROM  server_env_metrics_day6 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day7 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day8 UNION "+
            "SELECT distinct instance_id FROM server_env_metrics_day9";

    /**
     * Passes the entity class to the generic base, which types its helpers for EnvironmentCPUData
     * even though the memory and thread finders return other beans.
     */
    public EnvironmentMetricsDAO(){
        super(EnvironmentCPUData.class);
    }

    /**
     * Supplies the injected tenant factory to the base class; the inherited getCurrentSession used
     * by every finder here is reached through this override.
     */
    @Override
    public SessionFactory getSessionFactory(){
        return sessionFactory;
    }

    /**
     * Returns CPU samples in ascending timestamp order; instanceID may be null, in which case no
     * instanceID parameter is bound below.
     */
    public List<EnvironmentCPUData> findEnvironmentCPUDataBetween(Long from, Long to, String instanceID){
        // The helper returns the start at index 0 and the end at index 1; these Date values feed
        // both the union builder and the from/to bindings, so the table selection and the BETWEEN
        // filter use the same window.
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];

        // The text substitution must happen before getUnionQuery copies the template, otherwise
        // every copy would keep the raw :instanceID token.
        String baseQueryForEnvironmentGraphDataWithInstanceId = BASE_QUERY_FOR_ENVIRONMENT_CPU_GRAPH_DATA.replace(":instanceID", getInstanceIdCriteria(instanceID));

        // The outer SELECT wraps the union so one ORDER BY sorts rows from all tables together.
        // Each addScalar alias must match a property on the bean for aliasToBean to populate it,
        // and fixes the Java type read from the column.
        Query<EnvironmentCPUData> query = getCurrentSession().
                createSQLQuery("SELECT * FROM (" + MonitoringUtils.getUnionQuery(baseQueryForEnvironmentGraphDataWithInstanceId, fromDate, toDate) + ") C ORDER BY timestamp")
                .addScalar("instanceId", StringType.INSTANCE)
                .addScalar("cpuLoad", DoubleType.INSTANCE)
                .addScalar("timestamp", TimestampType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);

        // Binds the instance id only when it is non-null, so the named parameter is set only if
        // the spliced criteria text refers to it.
        setStringIfValueNotNull(query, "instanceID", instanceID);

        // Goes through the inherited list helper, whereas the memory and thread finders call list
        // on the query directly.
        return list(query.setResultTransformer(Transformers.aliasToBean(EnvironmentCPUData.class)));
    }

    /**
     * Same flow as the CPU finder, with more columns mapped onto EnvironmentMemoryData.
     */
    public List<EnvironmentMemoryData> findEnvironmentMemoryDataBetween(Long from, Long to, String instanceID){
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];

        String baseQueryForEnvironmentGraphDataWithInstanceId = BASE_QUERY_FOR_ENVIRONMENT_MEMORY_GRAPH_DATA.replace(":instanceID",getInstanceIdCriteria(instanceID));

        Query<EnvironmentMemoryData> query = getCurrentSession().
                createSQLQuery("SELECT * FROM ("+ MonitoringUtils.getUnionQuery(baseQueryForEnvironmentGraphDataWithInstanceId, fromDate, toDate) + ") M ORDER BY timestamp")
                .addScalar("instanceId", StringType.INSTANCE)
                .addScalar("memoryUsed", IntegerType.INSTANCE)
                .addScalar("memoryHeapUsed", IntegerType.INSTANCE)
                .addScalar("memoryNonHeapUsed", IntegerType.INSTANCE)
                .addScalar("memoryAvailable", IntegerType.INSTANCE)
                .addScalar("heapAvailable", IntegerType.INSTANCE)
                .addScalar("nonHeapAvailable", IntegerType.INSTANCE)
                .addScalar("heapUsedPercentage", DoubleType.INSTANCE)
                .addScalar("nonHeapUsedPercentage", DoubleType.INSTANCE)
                .addScalar("timestamp", TimestampType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);

        setStringIfValueNotNull(query, "instanceID", instanceID);
        // aliasToBean calls a setter for each scalar alias above, so a column renamed in the SQL
        // template must be renamed in its addScalar and on the bean too.
        return query.setResultTransformer(Transformers.aliasToBean(EnvironmentMemoryData.class)).list();
    }

    /**
     * Same flow as the other finders, returning thread counts and their percentage shares per
     * sample.
     */
    public List<EnvironmentThreadData> findEnvironmentThreadDataBetween(Long from, Long to, String instanceID){
        Date[] period = initializeTimestampIfNull(from, to);
        Date fromDate = period[0];
        Date toDate = period[1];

        String baseQueryForThreadGraphDataWithInstanceId = BASE_QUERY_FOR_ENVIRONMENT_THREAD_GRAPH_DATA.replace(":instanceID",getInstanceIdCriteria(instanceID));

        // The avgDeadlockCount scalar is declared in a different order than in the SELECT;
        // aliasToBean matches by alias name, so the order of these calls does not matter.
        Query<EnvironmentThreadData> query = getCurrentSession().
                createSQLQuery("SELECT * FROM ("+ MonitoringUtils.getUnionQuery(baseQueryForThreadGraphDataWithInstanceId, fromDate, toDate) + ") T ORDER BY timestamp")
                .addScalar("instanceId", StringType.INSTANCE)
                .addScalar("threadCount", IntegerType.INSTANCE)
                .addScalar("threadRunnableCount", IntegerType.INSTANCE)
                .addScalar("threadBlockedCount", IntegerType.INSTANCE)
                .addScalar("threadDeadlockCount", IntegerType.INSTANCE)
                .addScalar("threadWaitingCount", IntegerType.INSTANCE)
                .addScalar("threadTimedWaitCount", IntegerType.INSTANCE)
                .addScalar("avgRunnableCount", DoubleType.INSTANCE)
                .addScalar("avgBlockedCount", DoubleType.INSTANCE)
                .addScalar("avgDeadlockCount", DoubleType.INSTANCE)
                .addScalar("avgWaitingCount", DoubleType.INSTANCE)
                .addScalar("avgTimedWaitingCount", DoubleType.INSTANCE)
                .addScalar("timestamp", TimestampType.INSTANCE)
                .setParameter("from", fromDate, TimestampType.INSTANCE)
                .setParameter("to", toDate, TimestampType.INSTANCE);

        setStringIfValueNotNull(query, "instanceID", instanceID);
        return query.setResultTransformer(Transformers.aliasToBean(EnvironmentThreadData.class)).list();
    }

    /**
     * Runs without parameters or a time window and returns every instance id found in any of the
     * nine tables, in whatever order the database returns them.
     */
    public List<String> findNodesList() {
        return (List<String>) getCurrentSession().
                createSQLQuery(BASE_QUERY_FOR_NODELIST).list();
    }

}
