/*
 * Reads ServerJob rows from the tenant store. It finds them by id, by name or by active status
 * through PredicateHelper, or lists all jobs with their statistics in one criteria query.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ServerJob;
import com.wellato.console.job.ServerJobConstants;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("serverJobDAO")
public class ServerJobDAO extends TenantBaseDAO<ServerJob> {

    /**
     * Entity attribute names used in the predicates below.
     */
    private final static String ID = "id";
    private final static String JOB_NAME = "jobName";
    private final static String JOB_ACTIVE = "jobActive";

    public ServerJobDAO() {
        super(ServerJob.class);
    }

    public List<ServerJob> getServerJobByJobId(long jobId) {
        PredicateHelper<ServerJob> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals(ID, jobId));
    }

    public List<ServerJob> getServerJobByJobName(String jobName) {
        PredicateHelper<ServerJob> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals(JOB_NAME, jobName));
    }

    public List<ServerJob> getAllActiveServerJobs() {
        PredicateHelper<ServerJob> pred = getPredicateHelper();
        // Only jobs whose jobActive equals the status value of JobStatus.ACTIVE are returned.
        return findByCriteria(pred, pred.equals(JOB_ACTIVE, ServerJobConstants.JobStatus.ACTIVE.getStatus()));
    }

    public List<ServerJob> getAllServerJobs() {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<ServerJob> criteriaQuery = criteriaBuilder.createQuery(ServerJob.class);
        Root<ServerJob> root = criteriaQuery.from(ServerJob.class);
        // The left fetch join loads serverJobStatistics in the same query and keeps jobs that have
        // none.
        root.fetch("serverJobStatistics", JoinType.LEFT);
        // Most recently updated job comes first.
        criteriaQuery.orderBy(criteriaBuilder.desc(root.get("lastUpdatedTimestamp")));
        Query query = session.createQuery(criteriaQuery);
        return list(query);
    }
}
