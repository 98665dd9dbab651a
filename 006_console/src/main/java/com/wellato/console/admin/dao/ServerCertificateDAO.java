/*
 * Exposes ServerCertificate reads from the tenant store by delegating to the inherited
 * getEntityList and find-by-id methods.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.ServerCertificate;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("serverCertificate")
public class ServerCertificateDAO extends TenantBaseDAO<ServerCertificate> {

	public ServerCertificateDAO() {
		super(ServerCertificate.class);
	}

	public List<ServerCertificate> getAllServerCertificates() {
		return this.getEntityList();
	}
	
	public ServerCertificate getServerCertificate(final long certificateId) {
		return this.find(certificateId);
	}
}
