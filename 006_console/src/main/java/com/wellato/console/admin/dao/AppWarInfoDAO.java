/*
 * Looks up war records (AppWarInfo) by war name, by GUID, or by the id of their owning process.
 * The first two use the base DAO's predicate helper; the process lookup builds a Criteria query
 * that joins each war record to its processInfo association and matches that process's id.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.AppWarInfo;
import com.wellato.console.admin.domain.ProcessInfo;

import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.springframework.stereotype.Repository;

@Repository("appWarInfoDao")
public class AppWarInfoDAO extends TenantBaseDAO<AppWarInfo> {
	public AppWarInfoDAO() {
		super(AppWarInfo.class);
	}

	public List<AppWarInfo> getAppWarInfoByName(String warName) {
		PredicateHelper<AppWarInfo> predicateHelper = getPredicateHelper();

		return findByCriteria(predicateHelper, predicateHelper.like("appWarName", warName));
	}

	public List<AppWarInfo> getAppInfoByGUID(String appGUID) {
		PredicateHelper<AppWarInfo> predicateHelper = getPredicateHelper();
		return findByCriteria(predicateHelper, predicateHelper.like("appGUID", appGUID));
	}

	public List<AppWarInfo> getAppWarByProcessId(long processId) {
		Session session = getCurrentSession();
		CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
		CriteriaQuery<AppWarInfo> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
		Root<AppWarInfo> root = criteriaQuery.from(getEntityClass());

		// The join has no type given, so it is inner and war records without a processInfo are
		// never returned.
		Join<AppWarInfo, ProcessInfo> processInfoJoin = root.join("processInfo");

		criteriaQuery.where(criteriaBuilder.equal(processInfoJoin.get("id"), processId));

		return list(session.createQuery(criteriaQuery));
	}
}
