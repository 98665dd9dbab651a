/*
 * Finds token key store records by public key hash, optionally narrowed by acsName, through
 * TokenKeyStoreAdminDAO, which getDao supplies to BaseDAOService. Each finder keeps only the first
 * DAO result via firstOrNull.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.TokenKeyStoreAdminDAO;
import com.wellato.console.admin.domain.TokenKeyStoreAdmin;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("tokenKeyStoreAdminService")
@Transactional
public class TokenKeyStoreAdminService
        extends BaseDAOService<TokenKeyStoreAdmin, TokenKeyStoreAdminDAO> {

    @Autowired
    private TokenKeyStoreAdminDAO tokenKeyStoreAdminDao;

    @Override
    protected TokenKeyStoreAdminDAO getDao() {
        return tokenKeyStoreAdminDao;
    }

    /**
     * acsName goes first and the hash second, matching the DAO method's argument order.
     */
    public TokenKeyStoreAdmin getKeyStoreByPublicKeyHashAndTenantId(String acsName, String publicKeyHash) {
        return getDao().firstOrNull(getDao().getKeyStoreByPublicKeyHashAndTenantId(acsName, publicKeyHash));
    }

    public TokenKeyStoreAdmin getKeyStoreByPublicKeyHash(String publicKeyHash) {
        return getDao().firstOrNull(getDao().getKeyStoreByPublicKeyHash(publicKeyHash));
    }
}
