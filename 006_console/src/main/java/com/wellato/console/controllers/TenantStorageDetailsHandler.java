/*
 * Fetches a tenant's storage data from StorageMonitoringService and turns it into the
 * TenantStorageDetail bean the controller returns. A request without force that finds nothing is
 * retried once with force; if there is still no data, an exception is thrown. The storage size is
 * rounded to two decimals on the way out.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.console.admin.service.StorageMonitoringService;
import com.wellato.console.admin.storage.limit.sqs.message.TenantStorageDetail;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TenantStorageDetailsHandler {

    private final static Logger LOGGER =
            Logger.getLogger(TenantStorageDetailsHandler.class);

    /**
     * Scale for two-decimal rounding of the storage size.
     */
    private static final double MULTIPLIER = 100.0;

    @Autowired
    private StorageMonitoringService storageMonitoringService;

    /**
     * Throws when no data can be obtained even after a forced fetch, which the controller turns
     * into a 500.
     */
    public TenantStorageDetail getTenantStorageDetails(
            TenantBean<AppCache> tenantBean, boolean isForceRefresh)
            throws Exception {
        LOGGER.D().debugLog(Logger.T,
                "Fetching tenant Storage Details for TenantId {}",
                tenantBean.getTenantIdentifier());
        TenantStorageData tenantStorageData = storageMonitoringService
                .getTenantStorageData(tenantBean, isForceRefresh);

        // A non-forced miss gets one forced retry; a forced miss is not retried, since that call
        // was already forced.
        if (tenantStorageData == null && !isForceRefresh) {
            tenantStorageData = storageMonitoringService
                    .getTenantStorageData(tenantBean, true);
        }

        if (tenantStorageData != null) {
            return convertTenantStorageDataToBean(tenantStorageData);
        } else {
            throw new Exception(
                    "Error while fetching the storage details for tenant: "
                            + tenantBean.getTenantIdentifier());
        }
    }

    /**
     * Copies the size limit and timestamp as they are; a null input yields an empty bean.
     */
    private TenantStorageDetail convertTenantStorageDataToBean(
            TenantStorageData tenantStorageData) {
        TenantStorageDetail tsd = new TenantStorageDetail();
        if (tenantStorageData != null) {
            tsd.setSizeLimit(tenantStorageData.getSizeLimit());
            tsd.setLastUpdatedTimestamp(
                    tenantStorageData.getLastUpdatedTimestamp());
            // Rounds to two decimals: 12.3456 becomes 1234.56, Math.round gives 1235, and dividing
            // by 100.0 gives 12.35.
            tsd.setStorageSize(Math
                    .round(tenantStorageData.getStorageSize() * MULTIPLIER)
                    / MULTIPLIER);
        }
        return tsd;
    }

}
