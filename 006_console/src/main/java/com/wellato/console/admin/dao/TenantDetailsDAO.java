/*
 * Lookup operations for tenant records: listing all tenants, and finding a tenant or its schema by
 * tenant id or environment GUID.
 */
package com.wellato.console.admin.dao;

import com.wellato.console.admin.domain.TenantDetails;

import java.util.List;

public interface TenantDetailsDAO {

    List<TenantDetails> listTenants();

    String getSchemaByTenantId(String tenantId);

    TenantDetails getTenantByTenantId(String tenantId);
    
    TenantDetails getTenantByEnvGuid(String envGuid);
}
