/*
 * Holds one certificate record as a plain serializable bean whose ten fields are each filled
 * through a setter. Only the alias, the certificate content and the private key's algorithm and
 * content have getters. The other fields are not transient, so they are still carried along
 * whenever the object is serialized.
 */
package com.wellato.middleware.dbcommons.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A dynamic SSL certificate as the connectors load it: the certificate (PEM) with the domains it
 * is for and, for a client certificate, its private key (PEM) and the key's algorithm.
 */
public class ServerCertificate implements Serializable {

	/**
	 * A fixed version id keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Primitive, so it reads 0 until setId is called.
	 */
	private long id;
	private String alias;
	private String certificateContent;
	private char discriminator;
	private String domains;
	private String keypass;
	private String privatekeyAlgo;
	private String privatekeyContent;
	private String privatekeyPassword;
	private Timestamp updatedTimestamp;

	public void setId(final long id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	public String getCertificateContent() {
		return certificateContent;
	}

	public void setCertificateContent(final String certificateContent) {
		this.certificateContent = certificateContent;
	}

	public void setDiscriminator(final char discriminator) {
		this.discriminator = discriminator;
	}

	public void setDomains(final String domains) {
		this.domains = domains;
	}

	public void setKeypass(final String keypass) {
		this.keypass = keypass;
	}

	public String getPrivatekeyAlgo() {
		return privatekeyAlgo;
	}

	public void setPrivatekeyAlgo(final String privatekeyAlgo) {
		this.privatekeyAlgo = privatekeyAlgo;
	}

	public String getPrivatekeyContent() {
		return privatekeyContent;
	}

	public void setPrivatekeyContent(final String privatekeyContent) {
		this.privatekeyContent = privatekeyContent;
	}

	public void setPrivatekeyPassword(final String privatekeyPassword) {
		this.privatekeyPassword = privatekeyPassword;
	}

	public void setUpdatedTimestamp(final Timestamp updatedTimestamp) {
		this.updatedTimestamp = updatedTimestamp;
	}
}
