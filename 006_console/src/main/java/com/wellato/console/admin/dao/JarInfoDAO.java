/*
 * Reads JarInfo rows from the tenant store. Most lookups go through PredicateHelper and
 * findByCriteria; native SQL on server_jar_info and app_jar_info is used where jars are picked
 * through their app links. getJarsToDeploy is the one multi-step path.
 * getPreparestmtSQLforJarsToDeploy writes a query with one ? per list element, and
 * bindParamsToSQLQuery then fills those placeholders by position. Both methods must visit the
 * lists in the same order (missing names, excluded app ids, available names), or values land in
 * the wrong slots.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.JarInfo;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("jarInfoDao")
public class JarInfoDAO extends TenantBaseDAO<JarInfo> {

    private static final Logger LOGGER = Logger.getLogger(JarInfoDAO.class);

    public JarInfoDAO() {
        super(JarInfo.class);
    }

    /**
     * jarName goes to LIKE unchanged, so it matches exactly unless the caller includes % or _
     * wildcards.
     */
    public List<JarInfo> getJarInfoByName(String jarName) {
        PredicateHelper<JarInfo> pred = getPredicateHelper();
        return findByCriteria(pred, pred.like("jarName", jarName));
    }

    /**
     * Both values must match exactly; no pattern matching is applied here.
     */
    public List<JarInfo> getJarInfoByNameAndModule(String jarName, String jarModule) {
        PredicateHelper<JarInfo> pred = getPredicateHelper();
        return findByCriteria(pred, pred.and(pred.equals("jarName", jarName), pred.equals("jarModule", jarModule)));
    }
    
    public List<JarInfo> getJarInfoByAppId(final long appId) {
        // Picks every jar row whose jar_id is linked to the given app in app_jar_info; the app id
        // is written into the SQL text rather than bound as a parameter.
        String sql = "select * from server_jar_info where jar_id in (select distinct jar_id from app_jar_info where app_id = " + appId + ")";
        Query<JarInfo> sqlQuery =  getCurrentSession().createNativeQuery(sql).addEntity(JarInfo.class);
        return list(sqlQuery);
    }

    public List<JarInfo> getNewJars(final Date lastUpdateDate) {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<JarInfo> criteriaQuery = criteriaBuilder.createQuery(JarInfo.class);
        Root<JarInfo> root = criteriaQuery.from(JarInfo.class);
        // The comparison is strict, so a jar stamped exactly at lastUpdateDate is not returned;
        // ascending order puts the newest jar last in the list.
        criteriaQuery.where(criteriaBuilder.greaterThan(root.get("lastUpdatedTimestamp"), lastUpdateDate));
        criteriaQuery.orderBy(criteriaBuilder.asc(root.get("lastUpdatedTimestamp")));
        Query query = session.createQuery(criteriaQuery);
        return list(query);
    }

    public List<String> getAllJarNames() {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<JarInfo> criteriaQuery = criteriaBuilder.createQuery(JarInfo.class);
        Root<JarInfo> root = criteriaQuery.from(JarInfo.class);
        // Only the jarName attribute is selected, so the list holds one name per row and repeats a
        // name stored on several rows.
        criteriaQuery.select(root.get("jarName"));
        Query query = session.createQuery(criteriaQuery);
        return listAs(query);
    }

    public List<String> getAllUniqueJarNames() {
        Session session = getCurrentSession();
        CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
        CriteriaQuery<JarInfo> criteriaQuery = criteriaBuilder.createQuery(JarInfo.class);
        Root<JarInfo> root = criteriaQuery.from(JarInfo.class);
        // distinct(true) collapses repeated names, e.g. rows named a, a, b give [a, b].
        criteriaQuery.select(root.get("jarName")).distinct(true);
        Query query = session.createQuery(criteriaQuery);
        return listAs(query);
    }

    public List<JarInfo> getJarsToDeploy(final Set<String> missingJarsInzip, final List<String> availableJarsInzip, final List<Long> excludedAppIds) {
        // The SQL builder and the binder read the same three arguments, so placeholders and bound
        // values match in count and order.
        String query = getPreparestmtSQLforJarsToDeploy(missingJarsInzip, availableJarsInzip, excludedAppIds);
        LOGGER.D().debugLog(Logger.T, "Query to get jars for deploy: {}", query);
        Query<JarInfo> sqlQuery =  getCurrentSession().createNativeQuery(query).addEntity(JarInfo.class);
        bindParamsToSQLQuery(missingJarsInzip, availableJarsInzip, excludedAppIds, sqlQuery);
        return list(sqlQuery);
    }
    
    public Long getTotalAvailableJarsCount(Collection<String> jarNames) {
        Session session = getCurrentSession();
        CriteriaBuilder builder = session.getCriteriaBuilder();
        CriteriaQuery criteria = builder.createQuery(JarInfo.class);
        Root jarInfoRoot = criteria.from(JarInfo.class);
        // A null or empty name collection adds no filter, so the count covers every jar row rather
        // than being zero.
        if (jarNames != null && !jarNames.isEmpty()) {
            final CriteriaBuilder.In in = builder.in(jarInfoRoot.get("jarName"));
            criteria.where(in.value(jarNames));
        }
        criteria.select(builder.count(jarInfoRoot));
        return (Long) session.createQuery(criteria).uniqueResult();
    }

    private void bindParamsToSQLQuery(final Set<String> missingJarsInzip, final List<String> availableJarsInzip, final List<Long> excludedAppIds, final Query<?> sqlQuery) {
        // Starts at -1 so the pre-increment hands out 0 to the first value; the counter carries
        // across lists, e.g. 2 missing names take 0 and 1 and the first excluded app id takes 2.
        int paramCount = -1;
        if (missingJarsInzip != null) {
            for (String missingJars : missingJarsInzip) {
                sqlQuery.setParameter(++paramCount, missingJars);
            }
        }

        // Excluded app ids are bound before available names because their placeholders come first
        // in the generated SQL; a null id list goes straight to the names.
        if (excludedAppIds != null) {
            for (Long appId : excludedAppIds) {
                sqlQuery.setParameter(++paramCount, appId);
            }
            bindParmsFromAvailableJarList(availableJarsInzip, sqlQuery, paramCount);
        } else {
            bindParmsFromAvailableJarList(availableJarsInzip, sqlQuery, paramCount);
        }
    }

    private void bindParmsFromAvailableJarList(final List<String> availableJarsInzip, final Query<?> sqlQuery, int paramCount) {
        // A null or empty list binds nothing, matching the SQL, which writes no placeholders for
        // an empty list.
        if (availableJarsInzip != null) {
            for (String availableJars : availableJarsInzip) {
                sqlQuery.setParameter(++paramCount, availableJars);
            }
        }
    }

    private String getPreparestmtSQLforJarsToDeploy(final Set<String> missingJarsInzip, final List<String> availableJarsInzip, final List<Long> excludedAppIds) {

        // With nothing to filter on, every jar is returned and there are no parameters to bind.
        if (CollectionUtils.isEmpty(missingJarsInzip) && CollectionUtils.isEmpty(availableJarsInzip) && CollectionUtils.isEmpty(excludedAppIds)) {
            return "select * from server_jar_info";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("select * from server_jar_info where ");

        // The jar_name IN clause is joined to the app-link clause by OR, so a jar qualifies by
        // either test.
        if (CollectionUtils.isNotEmpty(missingJarsInzip)) {
            builder.append("jar_name in (");
            this.appendQueryParamList(builder, missingJarsInzip.size());
            if (CollectionUtils.isNotEmpty(availableJarsInzip) || CollectionUtils.isNotEmpty(excludedAppIds)) {
                builder.append(" or ");
            }
        }

        if (CollectionUtils.isNotEmpty(excludedAppIds)) {
            builder.append("jar_id in (select distinct jar_id from app_jar_info where app_id not in (");
            this.appendQueryParamList(builder, excludedAppIds.size());

            // With both lists present the name exclusion sits inside the app-link subquery, e.g.
            // two of each give app_id not in (?,? )and jar_name not in(?,? )).
            if (CollectionUtils.isNotEmpty(availableJarsInzip)) {
                builder.append("and jar_name not in(");
                this.appendQueryParamList(builder, availableJarsInzip.size());
            }

            builder.append(")");
        } else if (CollectionUtils.isNotEmpty(availableJarsInzip)) {
            builder.append("jar_id in (select distinct jar_id from app_jar_info where jar_name not in (");
            this.appendQueryParamList(builder, availableJarsInzip.size());
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Writes paramsCount placeholders and closes the list, e.g. 3 gives ?,?,? ); callers pass only
     * non-empty sizes, since 0 would still write one ?.
     */
    private void appendQueryParamList(final StringBuilder queryBuilder, final int paramsCount) {
        for (int i = 1; i < paramsCount; i++) {
            queryBuilder.append("?,");
        }
        queryBuilder.append("? )");
    }
}
