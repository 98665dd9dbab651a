/*
 * Fetches the publish lock from the tenant store: the PublishLock row whose lockType attribute
 * equals publish.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.PublishLock;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository("publishLockDao")
public class PublishLockDAO extends TenantBaseDAO<PublishLock> { 

	private static final String LOCK_TYPE = "lockType";
	private static final String PUBLISH = "publish";

	public PublishLockDAO() {
		super(PublishLock.class);
	}

	public PublishLock getCurrentPublishLock() throws Exception {
		Session session = getCurrentSession();
		CriteriaBuilder criteriaBuilder = session.getCriteriaBuilder();
		CriteriaQuery<PublishLock> criteriaQuery = criteriaBuilder.createQuery(getEntityClass());
		Root<PublishLock> root = criteriaQuery.from(getEntityClass());
		criteriaQuery.where(criteriaBuilder.equal(root.get(LOCK_TYPE), PUBLISH));
		Query<PublishLock> query = session.createQuery(criteriaQuery);
		// null means no publish lock row exists; more than one such row makes uniqueResult throw.
		return  query.uniqueResult();
	}
}
