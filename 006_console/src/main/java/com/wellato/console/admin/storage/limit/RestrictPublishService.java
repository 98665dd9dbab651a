/*
 * Blocks a publish once the tenant's stored data has reached its size limit.
 * restrictPublishServiceOnLimitExceeded first asks whether any check applies, then fetches the
 * tenant's storage figures from StorageMonitoringService and passes them to validateSize, which
 * throws PublishValidationException to stop the caller. When no check applies, the storage service
 * is not called.
 */
package com.wellato.console.admin.storage.limit;

import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.service.StorageMonitoringService;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.TenantUtilities;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stops a publish request when the tenant storage size limit is exceeded.
 *
 */
@Component
public class RestrictPublishService {

    private static final Logger LOGGER = Logger.getLogger(RestrictPublishService.class);

    @Autowired
    private StorageMonitoringService storageMonitoringService;

    /**
     * Returns normally when publishing may go on; the only failure path is the exception raised by
     * validateSize.
     */
    public void restrictPublishServiceOnLimitExceeded(TenantBean<AppCache> tenantBean) throws PublishValidationException {

        LOGGER.D().debugLog(Logger.T, "START: validating Size");

        if(isStorageSizeCheckRequiredForPublish()){
            TenantStorageData tenantStoageData = this.storageMonitoringService.getTenantStorageData(tenantBean, false);
            this.validateSize(tenantStoageData);
        }

        LOGGER.D().debugLog(Logger.T, "END: validating Size");
    }

    private void validateSize(TenantStorageData tenantStorageData) throws PublishValidationException {

        // A null result or a size limit of -1 never blocks; otherwise usage of 100 percent or more
        // blocks, so 100 throws while 99 passes.
        if(tenantStorageData != null && (tenantStorageData.getSizeLimit() != -1) && tenantStorageData.getPercentage() >= 100) {
            throw new PublishValidationException(AdminError.VALIDATION_STORAGE_LIMIT_EXCEEDED);
        }
    }

    /**
     * <p>
     * This Method is to check, whether Limit validation required or not
     * </p>
     * Check MultiTenant or OnPrem with storage size Prop
     */
    private boolean isStorageSizeCheckRequiredForPublish(){

        // A multi-tenant setup always checks; elsewhere the check runs only when a storage size
        // property is defined.
        return TenantUtilities.isMultiTenant() || StorageProperties.isStorageSizeDefined();
    }
}
