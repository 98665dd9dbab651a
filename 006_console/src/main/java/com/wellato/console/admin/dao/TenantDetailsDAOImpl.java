/*
 * Reads tenant records through MasterBaseDAO. Every lookup is a single like predicate on one
 * property. When several rows match, the single-result methods take the first one, and they return
 * null when nothing matches.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.TenantDetails;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository("TenantDetailsDAO")
public class TenantDetailsDAOImpl extends MasterBaseDAO<TenantDetails> implements TenantDetailsDAO {

    public TenantDetailsDAOImpl() {
        super(TenantDetails.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public List<TenantDetails> listTenants() {
    	return getEntityList();
    }

    @Override
    public TenantDetails getTenantByTenantId(String tenantId) {
        PredicateHelper<TenantDetails> predicateHelper = getPredicateHelper();
        // Filters on the tenant_identifier property, the same filter getSchemaByTenantId uses, so
        // the two stay consistent only if both keep this name.
        return firstOrNull(findByCriteria(predicateHelper, predicateHelper.like("tenant_identifier", tenantId)));
    }

    @Override
    public TenantDetails getTenantByEnvGuid(String envGuid) {
        PredicateHelper<TenantDetails> predicateHelper = getPredicateHelper();
        // Environment lookups filter on environmentGuid, a different property from the tenant-id
        // lookups.
        return firstOrNull(findByCriteria(predicateHelper, predicateHelper.like("environmentGuid", envGuid)));
    }

    @Override
    public String getSchemaByTenantId(String tenantId) {
        PredicateHelper<TenantDetails> predicateHelper = getPredicateHelper();
        List<TenantDetails> tenants = findByCriteria(predicateHelper, predicateHelper.like("tenant_identifier", tenantId));
        // Returns only the schema name of the first match, or null when no tenant matches.
        return tenants.isEmpty() ? null : tenants.get(0).getSchemaName();
    }
}
