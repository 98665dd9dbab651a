package com.wellato.console.metrics.dao;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Provide Metrics Table access layer to CRUD operations
 */
public interface MetricsDAO {
	/**
	 * Get the reports jdbc Tempate
	 * 
	 * @return the reports JdbcTemplate
	 */
	public JdbcTemplate getReportsJdbcTemplate();
}
