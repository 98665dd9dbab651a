/*
 * Measures the storage used by the one environment this server runs, saves the result and triggers
 * limit notifications. calculateStorageSize reads the admin schema name and the environment GUID,
 * then builds fresh storage data through updateAndReturnTenantStorageData. It lets
 * StorageNotificationService update the notification flags, then refreshes the cache and persists
 * the record. getTenantStorageData returns the stored record, or recomputes, persists and caches
 * it when a refresh is forced. The size limit comes from SERVER_DB_STORAGE_LIMIT or, when that is
 * blank, from the storage configuration, with -1 standing for a limit that could not be parsed.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.TenantSchemaSizeDao;
import com.wellato.console.admin.dao.TenantStorageDao;
import com.wellato.console.admin.domain.TenantDetails;
import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.service.EnvironmentService;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Qualifier("singleTenantStorageMonitoringService")
@Transactional
public class SingleTenantStorageMonitoringService implements StorageMonitoringService {

    private static final Logger LOGGER = Logger.getLogger(SingleTenantStorageMonitoringService.class);

    @Autowired
    private TenantSchemaSizeDao tenantSchemaSizesDao;
    @Autowired
    private TenantStorageDao tenantStorageDao;
    @Autowired
    private TenantStorageDetailsCacheService tenantStorageDetailsCacheService;
    @Autowired
    private StorageNotificationService storageNotificationService;
    @Autowired
    private EnvironmentService environmentService;

    /**
     * Empty by default because of the trailing colon in the placeholder; getMaxAllowedSize then
     * falls back to the storage configuration and stores that text here.
     */
    @Value("${SERVER_DB_STORAGE_LIMIT:}")
    private String serverDBStorageLimit;

    /**
     * Runs one full cycle of measuring, notifying, caching and persisting; every exception is
     * caught and logged, so callers never see a failure.
     */
    @Override
    public void calculateStorageSize() {
        try {
            LOGGER.D().debugLog(LOGGER.T, "In calculate Storage Size");
            String adminSchemaName = ConfigUtility.getProperty(ADMIN_DB_NAME, DEFAULT_ADMIN_DB_NAME);
            Map<String, String> environmentDetails = this.environmentService.getEnvironmentDetails();
            String envGuid = getEnvironmentId(environmentDetails);
            LOGGER.D().debugLog(LOGGER.T, "Environment GUID :{}", envGuid);
            // Without both a schema name and a GUID there is nothing to measure, so the run stops
            // after logging.
            if (StringUtils.isBlank(adminSchemaName) || StringUtils.isBlank(envGuid)) {
                LOGGER.E().errorLog(LOGGER.T, "No tenant details found for {}", envGuid);
                return;
            }

            TenantStorageData tenantStorageData = this.updateAndReturnTenantStorageData(adminSchemaName, envGuid);
            Map<String, TenantStorageData> tenantStorageDataMap = new HashMap<>();
            // The map is keyed by the record's environment GUID, which must equal the GUID used in
            // getTenantDetails so the notification service can find the account details.
            tenantStorageDataMap.put(tenantStorageData.getEnvironmentGuid(), tenantStorageData);
            List<TenantDetails> tenantDetails = getTenantDetails(environmentDetails);
            // Notification runs before the cache and database writes because it may change the
            // notification flag and flag type on tenantStorageData, and those changes must reach
            // the stored record.
            this.storageNotificationService.updateNotificationFlagsAndSendNotification(tenantStorageDataMap,
                    tenantDetails);
            this.tenantStorageDetailsCacheService.add(tenantStorageData);
            // Persisting last saves the new size, limit, timestamp and any flag change together.
            this.tenantStorageDao.update(tenantStorageData);
        } catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Exception while calculating tenants storage size ", e);
        }
    }

    /**
     * Without a forced refresh the stored record is returned as is, with its earlier size and
     * timestamp.
     */
    @Override
    public TenantStorageData getTenantStorageData(TenantBean<AppCache> tenantBean, boolean isForceRefresh) {
        String adminSchemaName = ConfigUtility.getProperty(ADMIN_DB_NAME, DEFAULT_ADMIN_DB_NAME);
        String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());

        if (!isForceRefresh) {
            return this.tenantStorageDao.getTenantStorageData(envGuid);
        }

        // A forced refresh recomputes and saves the size but skips the notification pass, so the
        // notification flags stay as last stored.
        TenantStorageData tenantStorageData = this.updateAndReturnTenantStorageData(adminSchemaName, envGuid);
        this.tenantStorageDao.update(tenantStorageData);
        this.tenantStorageDetailsCacheService.add(tenantStorageData);
        return tenantStorageData;
    }

    /**
     * Builds the data without saving it, so callers must persist it; an existing record is reused
     * so its notification flag and flag type survive, while size, limit and timestamp are
     * overwritten.
     */
    TenantStorageData updateAndReturnTenantStorageData(String adminSchemaName, String envGuid) {
        // The size is queried in the admin schema for the tenant named by the first part of the
        // environment GUID, as split by StorageConnectorUtils.
        double storageSize = this.tenantSchemaSizesDao.getStorageSizeForTenant(adminSchemaName,
                StorageConnectorUtils.getFirstPartFromEnvGUID(envGuid));
        TenantStorageData tenantStorageData = this.tenantStorageDao.getTenantStorageData(envGuid);
        if (tenantStorageData == null) {
            tenantStorageData = new TenantStorageData();
            tenantStorageData.setEnvironmentGuid(envGuid);
        }
        tenantStorageData.setStorageSize(storageSize);
        tenantStorageData.setSizeLimit(getMaxAllowedSize());
        tenantStorageData.setLastUpdatedTimestamp(new Date());
        return tenantStorageData;
    }

    /**
     * Builds a one-element list describing this server's environment, because the notification
     * service needs account data to address its message.
     */
    private List<TenantDetails> getTenantDetails(Map<String, String> environmentDetails) {
        List<TenantDetails> tenantDetailsList = new ArrayList<>();
        TenantDetails tenantDetails = new TenantDetails();
        tenantDetails.setEnvironmentGuid(getEnvironmentId(environmentDetails));
        // The environment GUID also serves as the tenant identifier, which the notification
        // service logs when a message cannot be serialized.
        tenantDetails.setTenantIdentifier(getEnvironmentId(environmentDetails));
        tenantDetails.setAccountGuid(environmentDetails.get(EnvironmentProperties.KONY_ACCOUNT_GUID.name()));
        // Concatenating with an empty string turns a missing account ID into the text "null"
        // rather than a null reference.
        tenantDetails.setAccountId(environmentDetails.get(EnvironmentProperties.KONY_ACCOUNT_ID.name()) + "");
        tenantDetailsList.add(tenantDetails);
        return tenantDetailsList;
    }

    private String getEnvironmentId(Map<String, String> environmentDetails) {
        return environmentDetails.get(EnvironmentProperties.ENVIRONMENT_ID.name());
    }

    /**
     * Returns -1 when no number can be parsed; the notification service skips any record whose
     * limit is -1.
     */
    private double getMaxAllowedSize() {
        double maxAllowedSize = -1;
        try {
            // The fallback text is kept in the field, so later calls reuse it as long as it is not
            // blank.
            if (StringUtils.isBlank(this.serverDBStorageLimit)) {
                this.serverDBStorageLimit = String.valueOf(StorageProperties.DB_STORAGE_LIMIT.getFromConfig());
            }
            // For example "500" yields 500.0, while "abc" throws NumberFormatException, which is
            // logged and leaves -1.
            maxAllowedSize = Double.parseDouble(this.serverDBStorageLimit);
        } catch (NumberFormatException e) {
            LOGGER.E().errorLog(LOGGER.T, "Invalid Storage limit Configuration {}", this.serverDBStorageLimit);
        }
        return maxAllowedSize;
    }

}
