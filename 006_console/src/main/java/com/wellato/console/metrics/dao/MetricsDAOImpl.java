/*
 * Repository bean "metricsdao" exposing the injected reports JdbcTemplate, which
 * MetricsResourceHandler hands to each report before it fetches data.
 */
package com.wellato.console.metrics.dao;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("metricsdao")
public class MetricsDAOImpl implements MetricsDAO {

	@Autowired
	private JdbcTemplate reportsJdbcTemplate;

	@Override
	public JdbcTemplate getReportsJdbcTemplate() {
		return reportsJdbcTemplate;
	}

}
