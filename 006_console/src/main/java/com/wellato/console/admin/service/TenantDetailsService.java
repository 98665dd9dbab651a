/*
 * Lookups of tenant details: all tenants, one tenant by tenant ID or by environment GUID, and a
 * schema name by tenant name.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.domain.TenantDetails;

import java.util.List;

public interface TenantDetailsService {
    List<TenantDetails> listTenants();

    TenantDetails getTenantByTenantId(String tenantId);

    TenantDetails getTenantByEnvGuid(String envGuid);

    String getSchemaNameByTenantName(String tenantName);
}
