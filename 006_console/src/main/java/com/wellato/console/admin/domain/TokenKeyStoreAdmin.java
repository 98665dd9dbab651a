/*
 * Hibernate entity over server_token_keystore, with the id from SEQ_token_keystore_id. It has
 * getters only, so this class reads key rows but does not fill new ones. The public key and the
 * metadata are unbounded text columns, each loaded as one whole String.
 */
package com.wellato.console.admin.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

/**
 * A public key of a token issuer (the ACS of a tenant), found by the hash of the key.
 */
@Entity
@Table(name = "server_token_keystore")
public class TokenKeyStoreAdmin extends BaseEntity {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_token_keystore_id")
	@SequenceGenerator(name = "SEQ_token_keystore_id", sequenceName = "SEQ_token_keystore_id")
	@Column(name = "id")
	private long id;

	@Column(name = "acs_name")
	private String acsName;

	/**
	 * The hash has no unique constraint here, so a search by hash can match more than one row.
	 */
	@Column(name = "public_key_hash")
	private String publicKeyHash;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "public_key")
	private String publicKey;

	@Lob
	@Type(type = "org.hibernate.type.TextType")
	@Column(name = "metadata")
	private String metadata;

	/**
	 * Stored as free text; no allowed values are checked here.
	 */
	@Column(name = "validation_type")
	private String validationType;

	public String getAcsName() {
		return acsName;
	}

	public String getPublicKeyHash() {
		return publicKeyHash;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getMetadata() {
		return metadata;
	}

	public String getValidationType() {
		return validationType;
	}
}
