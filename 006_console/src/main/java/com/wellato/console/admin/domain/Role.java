package com.wellato.console.admin.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A console role; its name (e.g. ROLE_ADMIN) is the granted authority, its display name what the
 * users page shows.
 */
@Entity
@Table(name = "roles")
public class Role implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	@Column(name = "name", unique = true, nullable = false)
	private String name;

	@Column(name = "display_name")
	private String display_name;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDisplay_name() {
		return display_name;
	}
}
