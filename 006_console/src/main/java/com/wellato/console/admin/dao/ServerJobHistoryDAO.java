/*
 * Reads and deletes ServerJobHistory rows in the tenant store. Reads use criteria queries. Deletes
 * use HQL strings with named parameters passed to deleteByQuery, either as one name and value or
 * as a map of names to values.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ServerJobHistory;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("serverJobHistoryDAO")
public class ServerJobHistoryDAO extends TenantBaseDAO<ServerJobHistory> {

    /**
     * jobId is both the attribute name in queries and the named parameter :jobId in both delete
     * statements.
     */
    private final static String JOB_ID = "jobId";
    private final static String JOB_RUN_ID = "id";
    private static final String LASTUPDATEDTIMESTAMP_NAMED_PARAM="lastUpdatedTimestamp";
    private static final String DELETE_HISTORY_BY_JOB_ID="delete from ServerJobHistory where jobId = :jobId";
    /**
     * The comparison is strict: rows stamped exactly at the cutoff are kept.
     */
    private static final String DELETE_HISTORY_BY_RETENTION_PERIOD="delete from ServerJobHistory where jobId = :jobId and lastUpdatedTimestamp < :lastUpdatedTimestamp";

    public ServerJobHistoryDAO() {
        super(ServerJobHistory.class);
    }

    public List<ServerJobHistory> getServerJobHistoryByJobId(long jobId) {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<ServerJobHistory> criteriaQuery = criteriaBuilder.createQuery(ServerJobHistory.class);
        Root<ServerJobHistory> root = criteriaQuery.from(ServerJobHistory.class);
        criteriaQuery.where(criteriaBuilder.equal(root.get(JOB_ID), jobId));
        // Descending id puts the highest run id first.
        criteriaQuery.orderBy(criteriaBuilder.desc(root.get(JOB_RUN_ID)));
        return list(getCurrentSession().createQuery(criteriaQuery));
    }

    public void deleteJobHistoryByJobId(long jobId) {
        deleteByQuery(DELETE_HISTORY_BY_JOB_ID,JOB_ID,jobId);
    }

    public void deleteJobHistoryByJobIdAndUpdatedTime(long jobId, Date udatedTimeStamp){
        Map<String,Object> nameParamMap= new HashMap<>();
        nameParamMap.put(JOB_ID,jobId);
        // The map keys must equal the :jobId and :lastUpdatedTimestamp names in the statement, or
        // the parameters are left unbound.
        nameParamMap.put(LASTUPDATEDTIMESTAMP_NAMED_PARAM,udatedTimeStamp);
        deleteByQuery(DELETE_HISTORY_BY_RETENTION_PERIOD,nameParamMap);
    }

    public List<ServerJobHistory> getServerJobHistoryById(long id) {
        PredicateHelper<ServerJobHistory> pred = getPredicateHelper();
        return findByCriteria(pred, pred.equals(JOB_RUN_ID, id));
    }
}
