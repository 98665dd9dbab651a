/*
 * Reads ProcessInfo rows from the tenant store, either all whose processStatus is in a given list
 * or the one with a given processGuid.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ProcessInfo;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("processInfoDao")
public class ProcessInfoDao extends TenantBaseDAO<ProcessInfo> {

    public ProcessInfoDao() {
        super(ProcessInfo.class);
    }

    public List<ProcessInfo> getProcesByStatus(final List<String> statusList) {
        PredicateHelper<ProcessInfo> pred = getPredicateHelper();
        return findByCriteria(pred, pred.in("processStatus", statusList));
    }

    public ProcessInfo getByProcessGuid(String processGuid) {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<ProcessInfo> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
        Root<ProcessInfo> root = criteriaQuery.from(getEntityClass());
        criteriaQuery.where(criteriaBuilder.equal(root.get("processGuid"), processGuid));
        Query query = session.createQuery(criteriaQuery);
        // uniqueResult returns null when no row matches and throws when more than one does, so
        // processGuid must identify at most one process.
        return (ProcessInfo) query.uniqueResult();
    }

}
