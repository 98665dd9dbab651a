/*
 * Repository bean "metadatadao" holding a JdbcTemplate that is set only through its setter. The
 * field stays null until that setter runs.
 */
package com.wellato.console.metrics.dao;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("metadatadao")
public class MetadataDAO {

	private JdbcTemplate metadataJdbcTemplate;

	public JdbcTemplate getMetadataJdbcTemplate() {
		return metadataJdbcTemplate;
	}

	public void setMetadataJdbcTemplate(JdbcTemplate metadataJdbcTemplate) {
		this.metadataJdbcTemplate = metadataJdbcTemplate;
	}
}
