/*
 * Runs HQL updates, native SQL reads, paged native reads and JDBC metadata lookups, each by
 * passing a callback that the injected HibernateTemplate calls with a Session. These query methods
 * catch every exception, log the query text and the exception, and return -1 or null instead of
 * throwing. Callers therefore have to check for those values. createClob works differently: it
 * opens its own session from the template's session factory, closes it in finally, and lets
 * exceptions from creating the Clob propagate.
 */
package com.wellato.console.admin.dao;

import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.LobHelper;
import org.hibernate.Session;
import org.hibernate.jdbc.ReturningWork;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.stereotype.Repository;

/**
 * Implementation of AdminDAO using hibernate template
 */
@Repository("admindao")
public class AdminDAOImpl implements AdminDAO {
	private static final Logger LOGGER = Logger.getLogger(AdminDAOImpl.class);
	/**
	 * Set by Spring injection or through the setter. Every method reaches the database through
	 * this template.
	 */
	@Autowired
	private HibernateTemplate hibernateTemplate;

	@Override
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	/**
	 * @param hibernateTemplate
	 *            The hibernateTemplate to set.
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	/**
	 * With a null namedParam the statement runs without binding anything. The result is the number
	 * of rows affected.
	 */
	@Override
	public int executeUpdate(final String queryString, final String namedParam,
			final Object value) {
		try {
			Object result = getHibernateTemplate().execute(
					new HibernateCallback<Object>() {
						@Override
						public Object doInHibernate(Session session)
								throws HibernateException {
							Query<?> query = session
									.createQuery(queryString);
							if (namedParam != null) {
								query.setParameter(namedParam, value);
							}
							return query.executeUpdate();
						}
					});
			// The callback returns the boxed int from executeUpdate, so this cast unboxes it.
			return (int) result;
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while executing query : {}",
					queryString);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			// Row counts are never negative, so -1 tells the caller that the update failed.
			return -1;
		}
	}

	/**
	 * A null map throws NullPointerException when it is iterated, and the catch below turns that
	 * into -1.
	 */
	@Override
	public int executeUpdate(final String queryString,
			final Map<String, Object> values) {
		try {
			Object result = getHibernateTemplate().execute(
					new HibernateCallback<Object>() {
						@Override
						public Object doInHibernate(Session session)
								throws HibernateException {
							Query<?> query = session
									.createQuery(queryString);
							for (Map.Entry<String, Object> value : values
									.entrySet()) {
								query.setParameter(value.getKey(),
										value.getValue());
							}
							return query.executeUpdate();
						}
					});
			return (int) result;
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while executing query : {}",
					queryString);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			return -1;
		}
	}

	/**
	 * Reads the metadata from the session's JDBC connection inside doReturningWork. It returns
	 * null if that fails.
	 */
	public DatabaseMetaData getMetaData() {
		try {
			return getHibernateTemplate().execute(
					new HibernateCallback<DatabaseMetaData>() {
						@Override
						public DatabaseMetaData doInHibernate(Session session)
								throws HibernateException {
							return session
									.doReturningWork(new ReturningWork<DatabaseMetaData>() {
										@Override
										public DatabaseMetaData execute(
												Connection connection)
												throws SQLException {
											return connection.getMetaData();
										}

									});
						}
					});
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while getting metadata ", e);
			return null;
		}
	}

	@Override
	public List<?> executeNativeSQL(final String queryString,
			final Map<String, Object> namedParams) {
		try {
			List<?> records = getHibernateTemplate().execute(
					new HibernateCallback<List<?>>() {
						@Override
						public List<?> doInHibernate(Session session)
								throws HibernateException {
							Query<?> query = session
									.createNativeQuery(queryString);
							// Unlike the update methods, this one accepts a null map and then runs
							// the query unbound.
							if (namedParams != null) {
								for (Map.Entry<String, Object> entry : namedParams
										.entrySet()) {
									query.setParameter(entry.getKey(),
											entry.getValue());
								}
							}
							return query.list();
						}
					});
			return records;
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T,
					"Error while executing native query : {}", queryString);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			return null;
		}
	}

	@Override
	public List<?> executeNativeSQLByPage(final String queryString,
			final int pageSize, final int pageNumber,
			final Map<String, Object> namedParams) {
		try {
			List<?> records = getHibernateTemplate().execute(
					new HibernateCallback<List<?>>() {
						@Override
						public List<?> doInHibernate(Session session)
								throws HibernateException {
							Query<?> query = session
									.createNativeQuery(queryString);
							if (namedParams != null) {
								for (Map.Entry<String, Object> entry : namedParams
										.entrySet()) {
									query.setParameter(entry.getKey(),
											entry.getValue());
								}
							}
							query.setMaxResults(pageSize);
							// Page numbers start at 1. With pageSize 20 and pageNumber 3, the
							// first 40 rows are skipped and up to 20 are returned, which are rows
							// 41 to 60.
							query.setFirstResult(pageSize * (pageNumber - 1));
							return query.list();
						}
					});
			return records;
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T,
					"Error while executing native query : {}", queryString);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			return null;
		}
	}

	@Override
	public Clob createClob(String clobString) {
		Session session = null;
		try {
			// This is a separately opened session rather than the template's current one, so this
			// method has to close it. The Clob comes from that session's LobHelper.
			session = getHibernateTemplate().getSessionFactory().openSession();
			LobHelper helper = session.getLobHelper();
			return (Clob) helper.createClob(clobString);
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					LOGGER.E().errorLog(Logger.T,
							"Error while closing hibernate session", e);
				}
			}
		}
	}
}
