/*
 * Transactional service that reads server certificates through its DAO and deletes one by id.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.ServerCertificateDAO;
import com.wellato.console.admin.domain.ServerCertificate;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("serverCertificateService")
@Transactional
@Qualifier("tenantTransactionManager")
public class ServerCertificateService extends BaseDAOService<ServerCertificate, ServerCertificateDAO> {

    @Autowired
    private ServerCertificateDAO serverCertificateDAO;

    @Override
    public ServerCertificateDAO getDao() {
        return serverCertificateDAO;
    }

    public List<ServerCertificate> getAllServerCerts() {
        return getDao().getAllServerCertificates();
    }

    public ServerCertificate getServerCertficate(long id) {
        return getDao().getServerCertificate(id);
    }

    /**
     * Loads the certificate first so that an unknown id does nothing instead of handing null to
     * deleteEntity.
     */
    public void deleteById(long id) {
        ServerCertificate serverCerts = this.getDao().getServerCertificate(id);
        if (serverCerts != null) {
            getDao().deleteEntity(serverCerts);
        }
    }

}
