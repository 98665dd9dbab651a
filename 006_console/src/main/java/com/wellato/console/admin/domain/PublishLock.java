/*
 * Maps one row of server_lock, keyed by an assigned lock-type string and holding an identifier and
 * a status for that lock type. The lockCount field is the JPA version column, used for optimistic
 * locking.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "server_lock")
public class PublishLock extends BaseEntity {

	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "lock_type")
	private String lockType;

	@Column(name = "lock_identifier")
	private String lockIdentifier;

	@Column(name = "lock_status")
	private String lockStatus;
	/**
	 * The persistence provider raises this count on each update and checks it, so a write from a
	 * stale copy fails with an optimistic lock exception instead of overwriting a newer change.
	 */
	@Version
	@Column(name = "lock_count")
	private int lockCount;

	public int getLockCount() {
		return lockCount;
	}

	public void setLockCount(int lockCount) {
		this.lockCount = lockCount;
	}

	public String getLockType() {
		return lockType;
	}

	public void setLockType(String lockType) {
		this.lockType = lockType;
	}

	public String getLockIdentifier() {
		return lockIdentifier;
	}

	public void setLockIdentifier(String lockIdentifier) {
		this.lockIdentifier = lockIdentifier;
	}

	public String getLockStatus() {
		return lockStatus;
	}

	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}
}
