package com.wellato.console.admin.service;

import com.wellato.console.admin.domain.TenantStorageData;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

/**
 * The Interface Storage Monitoring Service.
 *
 */
public interface StorageMonitoringService {

    /** The admin db name. */
    static final String ADMIN_DB_NAME = "ADMIN_DB_NAME";
    /** The default admin db name. */
    static final String DEFAULT_ADMIN_DB_NAME = "konyadmin";
    /** Percent multiplier. */
    public static final int PERCENT = 100;



    /**
     * Calculate storage size.
     */
    void calculateStorageSize();

    /**
     * Returns the storage data of the tenant, recalculating it first when a refresh is forced.
     *
     * @param tenantBean the tenant
     * @param isForceRefresh whether to recalculate the storage size
     */
    TenantStorageData getTenantStorageData(TenantBean<AppCache> tenantBean, boolean isForceRefresh);

}
