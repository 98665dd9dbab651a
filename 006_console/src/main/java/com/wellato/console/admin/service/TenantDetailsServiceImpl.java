/*
 * Serves tenant lookups by passing each call unchanged to TenantDetailsDAO, inside a transaction
 * from the class-level javax.transaction Transactional annotation.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.TenantDetailsDAO;
import com.wellato.console.admin.domain.TenantDetails;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Transactional
@Qualifier("masterTransactionManager")
@Service("TenantDetailsService")
public class TenantDetailsServiceImpl implements TenantDetailsService {
    @Autowired
    private TenantDetailsDAO tenantDetailsDAO;

    @Override
    public List<TenantDetails> listTenants() {
        return tenantDetailsDAO.listTenants();
    }

    @Override
    public TenantDetails getTenantByTenantId(String tenantId) {
        return tenantDetailsDAO.getTenantByTenantId(tenantId);
    }

    @Override
    public TenantDetails getTenantByEnvGuid(String envGuid) {
        return tenantDetailsDAO.getTenantByEnvGuid(envGuid);
    }

    /**
     * The tenant name is handed as is to getSchemaByTenantId, so callers must pass the value that
     * this DAO query matches on.
     */
    @Override
    public String getSchemaNameByTenantName(String tenantName) {
        return tenantDetailsDAO.getSchemaByTenantId(tenantName);
    }
}
