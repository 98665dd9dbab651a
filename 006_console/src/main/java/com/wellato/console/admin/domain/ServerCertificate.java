/*
 * Maps one stored server certificate to the server_certificate table. It keeps the certificate and
 * private key material as text, alongside their file names, password and algorithm, and the parsed
 * subject, issuer and expiry details. The Jackson annotations split the fields into three groups.
 * Plain fields go both ways in JSON; keypass and the private key file name, password and algorithm
 * are accepted on input but never written out; the two content fields are left out of JSON in both
 * directions. getCertAliasDuplicate derives an alias from certAlias that depends on tenant mode.
 */
package com.wellato.console.admin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "server_certificate")
public class ServerCertificate extends BaseEntity {
	private static final long serialVersionUID = -8340192409310568819L;
	
	/**
	 * Ids come from the SEQ_server_cert_id database sequence. Because the field is a primitive
	 * long, it reads 0 until the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "SEQ_server_cert_id")
	@SequenceGenerator(name = "SEQ_server_cert_id", sequenceName = "SEQ_server_cert_id")
	@Column(name = "id")
	private long id;
	
	@Column(name = "cert_alias", nullable = false)
	private String certAlias;
	
	@Column(name = "target_domains")
	private String targetDomains;
	
	@Column(name = "certificate_content")
	private String certificateContent;
	
	@Column(name = "certificate_file_name", nullable = false)
	private String certificateFileName;
	
	@Column(name = "keypass")
	private String keypass;
	
	@Column(name = "discriminator")
	private String discriminator;
	
	@Column(name = "privatekey_content")
	private String privatekeyContent;
	
	@Column(name = "privatekey_file_name")
	private String privatekeyFileName;
	
	@Column(name = "privatekey_password")
	private String privatekeyPassword;
	
	@Column(name = "privatekey_algo")
	private String privatekeyAlgo;
	
	@Column(name = "expires_on")
	private Timestamp expiresOn;
	
	@Column(name = "subject_domains")
	private String subjectDomains;
	
	@Column(name = "subject_organization")
	private String subjectOrganization;
	
	@Column(name = "issuer_cn")
	private String issuerCN;
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getCertAlias() {
		return certAlias;
	}
	
	public void setCertAlias(String certAlias) {
		this.certAlias = certAlias;
	}
	
	public String getTargetDomains() {
		return targetDomains;
	}
	
	public void setTargetDomains(String targetDomains) {
		this.targetDomains = targetDomains;
	}
	
	@JsonIgnore
	public String getCertificateContent() {
		return certificateContent;
	}
	
	public void setCertificateContent(String certificateContent) {
		this.certificateContent = certificateContent;
	}
	
	public String getCertificateFileName() {
		return certificateFileName;
	}
	
	public void setCertificateFileName(String certificateFileName) {
		this.certificateFileName = certificateFileName;
	}
	
	@JsonIgnore
	public String getKeypass() {
		return keypass;
	}
	
	@JsonProperty
	public void setKeypass(String keypass) {
		this.keypass = keypass;
	}
	
	public String getDiscriminator() {
		return discriminator;
	}
	
	public void setDiscriminator(String discriminator) {
		this.discriminator = discriminator;
	}
	
	@JsonIgnore
	public String getPrivatekeyContent() {
		return privatekeyContent;
	}
	
	public void setPrivatekeyContent(String privatekeyContent) {
		this.privatekeyContent = privatekeyContent;
	}
	
	@JsonIgnore
	public String getPrivatekeyFileName() {
		return privatekeyFileName;
	}
	
	/**
	 * Uses the same write-only JSON pairing as keypass, as do the private key password and
	 * algorithm below.
	 */
	@JsonProperty
	public void setPrivatekeyFileName(String privatekeyFileName) {
		this.privatekeyFileName = privatekeyFileName;
	}
	
	@JsonIgnore
	public String getPrivatekeyPassword() {
		return privatekeyPassword;
	}
	
	@JsonProperty
	public void setPrivatekeyPassword(String privatekeyPassword) {
		this.privatekeyPassword = privatekeyPassword;
	}
	
	@JsonIgnore
	public String getPrivatekeyAlgo() {
		return privatekeyAlgo;
	}
	
	@JsonProperty
	public void setPrivatekeyAlgo(String privatekeyAlgo) {
		this.privatekeyAlgo = privatekeyAlgo;
	}
	
	public Timestamp getExpiresOn() {
		return expiresOn;
	}
	
	public void setExpiresOn(Timestamp expiresOn) {
		this.expiresOn = expiresOn;
	}
	
	public String getSubjectDomains() {
		return subjectDomains;
	}
	
	public void setSubjectDomains(String subjectDomains) {
		this.subjectDomains = subjectDomains;
	}
	
	public String getSubjectOrganization() {
		return subjectOrganization;
	}
	
	public void setSubjectOrganization(String subjectOrganization) {
		this.subjectOrganization = subjectOrganization;
	}
	
	public String getIssuerCN() {
		return issuerCN;
	}
	
	public void setIssuerCN(String issuerCN) {
		this.issuerCN = issuerCN;
	}
	
	/**
	 * When TenantUtilities reports multi-tenant mode, returns the text after the first "::", so
	 * "t1::web" gives "web". Otherwise it returns certAlias unchanged. In the multi-tenant branch
	 * a null certAlias would throw NullPointerException. Jackson also serializes this getter as a
	 * certAliasDuplicate property.
	 */
	public String getCertAliasDuplicate() {
		if (TenantUtilities.isMultiTenant())
			return certAlias.substring(certAlias.indexOf("::") + 2) ;
		else
			return certAlias;
	}
}
