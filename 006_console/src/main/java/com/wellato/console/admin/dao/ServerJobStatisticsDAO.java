/*
 * Looks up job statistics in the tenant database, through the session factory that TenantBaseDAO
 * supplies. Its only query returns every row whose jobId property equals the given id, and an
 * empty list when there are none.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ServerJobStatistics;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("serverJobStatisticsDAO")
public class ServerJobStatisticsDAO extends TenantBaseDAO<ServerJobStatistics> {

    private static final String JOB_ID = "jobId";

    public ServerJobStatisticsDAO() {
        super(ServerJobStatistics.class);
    }

    public List<ServerJobStatistics> getServerJobStatisticsByJobId(long jobId) {
        PredicateHelper<ServerJobStatistics> predicateHelper = getPredicateHelper();
        return findByCriteria(predicateHelper, predicateHelper.equals(JOB_ID, jobId));
    }
}
