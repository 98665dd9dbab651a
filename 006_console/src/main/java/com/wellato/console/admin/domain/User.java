/*
 * Hibernate entity for console users, with their roles joined through user_roles. Three fields are
 * @Transient form fields: confirmPassword, roleIds and roleNames. They are never stored and are
 * null on a user just loaded. A new User starts not deleted and enabled. AdminUserDetails copies
 * the userid, password and enabled flag from it to sign the user in.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * A console user who signs in with userid and password (stored as the password encoder's digest).
 * A deleted user keeps its row with deleted set. roleIds ("1,2") and roleNames ("Admin,Viewer")
 * carry the roles to and from the users page.
 */
@Entity
@Table(name = "users")
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY lets the database assign the id on insert, so it stays null until the user is
	 * saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Long id;

	/**
	 * Unique and non-null, so two rows cannot share a userid, a deleted one included.
	 */
	@Column(name = "userid", unique = true, nullable = false)
	private String userid;

	@Column(name = "name")
	private String name;

	@Column(name = "email")
	private String email;

	@Column(name = "password")
	private String password;

	/**
	 * Never persisted; it holds the second password entry for comparison only.
	 */
	@Transient
	private String confirmPassword;

	/**
	 * The defaults apply only to new objects; a row with NULL in these columns loads as null, and
	 * AdminUserDetails treats a null enabled as disabled.
	 */
	@Column(name = "deleted")
	private Boolean deleted = Boolean.FALSE;

	@Column(name = "enabled")
	private Boolean enabled = Boolean.TRUE;

	/**
	 * EAGER loads the roles with the user, so they remain readable after the session closes. Role
	 * does not override equals, so this set tells roles apart by identity.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "user_roles", joinColumns = @JoinColumn(name = "user_id"),
			inverseJoinColumns = @JoinColumn(name = "role_id"))
	private Set<Role> roles = new HashSet<>();

	/**
	 * Not persisted; changing it does not change roles until a caller rebuilds the role set from
	 * it.
	 */
	@Transient
	private String roleIds;

	@Transient
	private String roleNames;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	public Boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Set<Role> getRoles() {
		return roles;
	}

	/**
	 * Replaces the whole collection; passing null leaves getRoles returning null.
	 */
	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	public String getRoleIds() {
		return roleIds;
	}

	public void setRoleIds(String roleIds) {
		this.roleIds = roleIds;
	}

	public String getRoleNames() {
		return roleNames;
	}

	public void setRoleNames(String roleNames) {
		this.roleNames = roleNames;
	}
}
