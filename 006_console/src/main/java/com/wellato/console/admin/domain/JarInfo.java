/*
 * Maps one row of server_jar_info, storing a JAR's name, module label and binary content as a Blob
 * under a sequence-generated key. Identity for equals and hashCode rests on the name alone, which
 * the mapping also declares unique.
 */
package com.wellato.console.admin.domain;

import com.wellato.mobilefabric.util.EqualsHelper;

import java.sql.Blob;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "server_jar_info")
public class JarInfo extends BaseEntity {
	private static final long serialVersionUID = 1L;
	/**
	 * This is a primitive long, so it reads 0 until the sequence assigns a value on persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "seq_server_jar_info")
	@SequenceGenerator(name = "seq_server_jar_info", sequenceName = "seq_server_jar_info")
	@Column(name = "jar_id")
	private long jarId;
	@Column(name = "jar_name", unique = true)
	private String jarName;
	@Column(name = "jar_content")
	private Blob jarContent;

	@Column(name = "jar_module")
	private String jarModule;

	public String getJarName() {
		return jarName;
	}

	public void setJarName(String jarName) {
		this.jarName = jarName;
	}

	public Blob getJarContent() {
		return jarContent;
	}

	public void setJarContent(Blob jarContent) {
		this.jarContent = jarContent;
	}

	public long getJarId() {
		return jarId;
	}

	public void setJarId(long jarId) {
		this.jarId = jarId;
	}

	public String getJarModule() {
		return jarModule;
	}

	public void setJarModule(String jarModule) {
		this.jarModule = jarModule;
	}

	/**
	 * A non-null pre-check result decides the answer at once. Otherwise obj is cast, which throws
	 * ClassCastException if it is not a JarInfo. Only jarName is compared, so rows with different
	 * ids or content but the same name count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		Boolean preCheckEquals = EqualsHelper.preCheckEquals(this, obj);
		if (preCheckEquals != null) {
			return preCheckEquals;
		}

		JarInfo compare = (JarInfo) obj;

		return EqualsHelper.checkEquals(true, jarName, compare.jarName);
	}

	/**
	 * Uses only jarName, the same field equals compares, so equal instances give equal hashes.
	 */
	@Override
	public int hashCode() {
		return EqualsHelper.buildHashCode(jarName);
	}

}
