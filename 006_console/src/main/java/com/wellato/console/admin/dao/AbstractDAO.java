package com.wellato.console.admin.dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.sql.Blob;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;

import org.apache.commons.io.IOUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;

/**
 * Base of the console DAOs: CRUD, HQL and criteria look-ups on one entity class through the
 * current session of the session factory the subclass names.
 */
public abstract class AbstractDAO<T> {

	private final Class<T> entityClass;

	public AbstractDAO(Class<T> entityClass) {
		this.entityClass = entityClass;
	}

	public abstract SessionFactory getSessionFactory();

	public Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	/**
	 * A new helper over a new criteria query on the entity class, in the current session.
	 */
	public PredicateHelper<T> getPredicateHelper() {
		return new PredicateHelper<>(entityClass, getCurrentSession());
	}

	public List<T> findByCriteria(PredicateHelper<T> predicateHelper, Predicate... predicates) {
		predicateHelper.applyPredicates(predicates);
		return list(getCurrentSession().createQuery(predicateHelper.getCriteriaQuery()));
	}

	/**
	 * The single matching entity, or null when none matches.
	 */
	public T findUniqueResultByCriteria(PredicateHelper<T> predicateHelper, Predicate... predicates) {
		predicateHelper.applyPredicates(predicates);
		return getCurrentSession().createQuery(predicateHelper.getCriteriaQuery()).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	public List<T> list(Query<?> query) {
		return (List<T>) query.list();
	}

	@SuppressWarnings("unchecked")
	public static <U> List<U> listAs(Query<?> query) {
		return (List<U>) query.list();
	}

	public T firstOrNull(List<T> list) {
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public T find(Serializable id) {
		return getCurrentSession().get(entityClass, id);
	}

	public List<T> find(String hql) {
		return list(getCurrentSession().createQuery(hql));
	}

	public List<T> find(String hql, String paramName, Object value) {
		Query<?> query = getCurrentSession().createQuery(hql);
		query.setParameter(paramName, value);
		return list(query);
	}

	public List<T> findAll() {
		return getEntityList();
	}

	public List<T> getEntityList() {
		CriteriaBuilder builder = getCurrentSession().getCriteriaBuilder();
		CriteriaQuery<T> query = builder.createQuery(entityClass);
		query.select(query.from(entityClass));
		return list(getCurrentSession().createQuery(query));
	}

	public void saveEntity(T entity) {
		getCurrentSession().save(entity);
	}

	public void saveOrUpdateEntity(T entity) {
		getCurrentSession().saveOrUpdate(entity);
	}

	public void updateEntity(T entity) {
		getCurrentSession().update(entity);
	}

	public void mergeEntity(T entity) {
		getCurrentSession().merge(entity);
	}

	public void deleteEntity(T entity) {
		getCurrentSession().delete(entity);
	}

	/**
	 * Deletes the entities one by one, so cascades and join tables are handled, and returns how
	 * many there were.
	 */
	public int deleteAll() {
		List<T> entities = getEntityList();
		entities.forEach(this::deleteEntity);
		return entities.size();
	}

	public int deleteByQuery(String hql, String paramName, Object value) {
		return bulkUpdate(hql, paramName, value);
	}

	public int deleteByQuery(String hql, Map<String, Object> namedParams) {
		Query<?> query = getCurrentSession().createQuery(hql);
		namedParams.forEach(query::setParameter);
		return query.executeUpdate();
	}

	public int bulkUpdate(String hql, String paramName, Object value) {
		Query<?> query = getCurrentSession().createQuery(hql);
		query.setParameter(paramName, value);
		return query.executeUpdate();
	}

	/**
	 * Reads the stream to its end into a blob; a read failure is thrown as UncheckedIOException.
	 */
	public Blob getBlobFromStream(InputStream inputStream) {
		try {
			return getBlobFromBytes(IOUtils.toByteArray(inputStream));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Blob getBlobFromBytes(byte[] bytes) {
		return getCurrentSession().getLobHelper().createBlob(bytes);
	}
}
