/*
 * Base class for metrics DAOs that build SQL text from optional filters and bind only the
 * parameters that are present. Subclasses supply the SessionFactory and may override the search
 * clause. The error and instance-id fragments refer to a table alias S. Each fragment helper and
 * its matching binding helper use the same non-blank test, so a fragment and its binding must be
 * driven by the same value. Otherwise the query gets a named parameter that is never set.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.controllers.ErrorFilter;
import com.wellato.console.constants.ConsoleConstants;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public abstract class AbstractRealTimeMetricsDAO<T> {

	private final Class<T> entityClass;

	public AbstractRealTimeMetricsDAO(Class<T> entityType) {
		super();
		this.entityClass = entityType;
	}

	public abstract SessionFactory getSessionFactory();

	public Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	public Class<T> getEntityClass() {
		return entityClass;
	}

	public List<T> list(Query<T> queryObj) {
		return queryObj.list();
	}

	/**
	 * Both bounds are replaced as soon as either one is null, so a caller that passes only from
	 * still gets the last week. Given from=1000 and to=5000, the result holds dates at exactly
	 * those epoch milliseconds.
	 */
	protected Date[] initializeTimestampIfNull(Long from, Long to) {
		if (from == null || to == null) {
			// Setting the default time interval to 1 week
			to = Instant.now().toEpochMilli();
			from = to - ConsoleConstants.WEEK_IN_MILLS;
		}
		return new Date[] {new Date(from), new Date(to)};
	}

	protected void setStringIfValueNotNull(Query<?> query, String name, String value) {
		if (StringUtils.isNotBlank(value)) {
			query.setParameter(name, value);
		}
	}

	protected void setMaskedStringIfValueNotNull(Query<?> query, String name, String value) {
		if (StringUtils.isNotBlank(value)) {
			// Wraps the value for a LIKE substring match, so "abc" is bound as "%abc%".
			query.setParameter(name, "%" + value + "%");
		}
	}

	protected String criteriaForErrorFilter(String filter, String errorColumnName) {
		ErrorFilter errorFilter = getErrorFilter(filter);
		String criteria = null;
		// INCLUDE_ERRORS adds nothing, EXCLUDE_ERRORS keeps rows whose error column is zero, and
		// ERRORS_ONLY keeps rows where it is positive. Any other constant leaves criteria null.
		switch (errorFilter) {
		case INCLUDE_ERRORS:
			criteria = "";
			break;
		case EXCLUDE_ERRORS:
			criteria = " AND S." + errorColumnName + " = 0 ";
			break;
		case ERRORS_ONLY:
			criteria = " AND S." + errorColumnName + " > 0";
			break;
		default:
			break;
		}
		return criteria;
	}

	protected String criteriaForSearchFilter(String searchKey) {
		return StringUtils.isNotBlank(searchKey) ? getBaseSearchFilterQuery() : "";
	}

	protected String getInstanceIdCriteria(String instanceId) {
		// Adds the fragment only for a non-blank id, so the caller must bind instanceID under the
		// same condition.
		return (StringUtils.isNotBlank(instanceId)) ? "AND S.instance_id = :instanceID" : "";
	}

	protected String getBaseSearchFilterQuery() {
		return "";
	}

	/**
	 * A blank filter means include errors. Any other text must match a constant name exactly, or
	 * valueOf throws IllegalArgumentException.
	 */
	private ErrorFilter getErrorFilter(String errorFilter) {
		return (StringUtils.isBlank(errorFilter)) ? ErrorFilter.INCLUDE_ERRORS : ErrorFilter.valueOf(errorFilter);
	}
}
