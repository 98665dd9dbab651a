/*
 * Computes each tenant's database storage use and stores it, either for all tenants on a scheduled
 * run or for one tenant on request. The bulk path in calculateStorageSize joins the tenant list
 * with every schema size by environment GUID and sets each tenant's size limit. It then copies
 * notification flags from the data stored by the previous run, passes the result to the
 * notification service, and writes it to the cache and the database. The single-tenant path in
 * getTenantStorageData either recomputes one tenant's entry and writes it to the database and
 * cache, or just reads the stored row.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.dao.TenantSchemaSizeDao;
import com.wellato.console.admin.dao.TenantStorageDao;
import com.wellato.console.admin.domain.TenantDetails;
import com.wellato.console.admin.domain.TenantSchemaSize;
import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.connectors.dataadapter.StorageConnectorUtils;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
@Qualifier("multiTenantStorageMonitoringService")
@Transactional
public class MultiTenantStorageMonitoringService implements StorageMonitoringService {
    private static final Logger             LOGGER = Logger.getLogger(MultiTenantStorageMonitoringService.class);
    
    @Autowired
    private TenantDetailsService            tenantDetailsService;
    
    @Autowired
    private TenantSchemaSizeDao             tenantSchemaSizesDao;
    
    @Autowired
    private TenantStorageDao                tenantStorageDao;
    
    @Autowired
    private StorageNotificationService      storageNotificationService;
    
    @Autowired
    private TenantStorageDetailsCacheService tenantStorageDetailsCacheService;
    
    /**
     * Bulk refresh for all tenants. Any exception from fetching, mapping, notifying or writing is
     * logged here and not rethrown.
     */
    @Override
    public void calculateStorageSize() {
        LOGGER.D().debugLog( Logger.T, "Entered calculateStorageSize" );
        try {
            List<TenantDetails> tenantDetails = tenantDetailsService.listTenants();
            List<TenantSchemaSize> schemaSizes = tenantSchemaSizesDao.getAllSchemaSizes();
            // Both lists must be non-empty. An empty tenant list or an empty schema size list
            // skips the whole run and leaves the stored data as it was.
            if(!tenantDetails.isEmpty() && !schemaSizes.isEmpty()){
                Map<String, TenantStorageData> tenantStorageDetailsMap =  updateTenantStorageDetails(tenantDetails, schemaSizes);
                // The notification service gets the merged map after last run's flags were copied
                // in and before anything is saved. So it sees the previous flags, and any change
                // it makes to the entries is part of the cache and database writes below.
                storageNotificationService.updateNotificationFlagsAndSendNotification(tenantStorageDetailsMap, tenantDetails);
                updateAllTenantsStorageDataToCache(tenantStorageDetailsMap);
                updateAllTenantsStorageDataToDatabase(tenantStorageDetailsMap);
                LOGGER.D().debugLog( Logger.T, "Updated tenant storage sizes"  );
            } else {
                LOGGER.E().errorLog( Logger.T,  "Tenants data could not be fetched" );
            }
        } catch (Exception e) {
            LOGGER.E().errorLog( Logger.T,  "Exception while calculating tenants storage size ",  e );
        }
    }
    
    /**
     * With isForceRefresh, the size is recomputed from the tenant's admin schema and written to
     * the database and the cache before it is returned. Without it, only the row stored by an
     * earlier run is read from the database, and the cache is not consulted.
     */
    @Override
    public TenantStorageData getTenantStorageData(TenantBean<AppCache> tenantBean, boolean isForceRefresh) {
        String envGuid = tenantBean.getEnvProperty(EnvironmentProperties.ENVIRONMENT_ID.name());
        if (isForceRefresh) {
            String adminSchemaName = tenantBean.getSchemaName();
            TenantStorageData tenantStorageData = updateAndReturnTenantStorageData(adminSchemaName, envGuid);
            tenantStorageDao.update( tenantStorageData );
            tenantStorageDetailsCacheService.add( tenantStorageData );
            return tenantStorageData;
        } else {
            return tenantStorageDao.getTenantStorageData( envGuid );
        }
    }
    
    /** 
     * Maps schema sizes to TenantStorageData instances
     * 
     * If a SchemaSize does not have respective TenantStorageData instance, a new instance will be created and included in result
     * 
     * @param tenantMappings List of TenantDetails
     * @param schemaSizes List of SchemaSize
     * @return map of env guid to TenantStorageData representing all the Tenants and their sizes
     */
    Map<String,TenantStorageData> updateTenantStorageDetails(List<TenantDetails> tenantMappings, List<TenantSchemaSize> schemaSizes) {
        Map<String, TenantStorageData> tenantStorageDetailsMap = new HashMap<String, TenantStorageData>();
        Map<String, String> schemaEnvGuidMap = new HashMap<String, String>();
        Map<String, String> envGuidMap = new HashMap<String, String>();
        initializeMaps(tenantMappings, schemaEnvGuidMap, envGuidMap);
        // Each schema size is resolved to a tenant's environment GUID and added to that tenant's
        // entry. Sizes whose schema matches no tenant are dropped.
        schemaSizes.forEach(schemaAndSize -> updateSchemaSizesForTenants(schemaAndSize.getSchemaName(), schemaAndSize.getSchemaSize(), tenantStorageDetailsMap, schemaEnvGuidMap, envGuidMap));
        // A tenant that received no schema size above has no map entry and is skipped here.
        updateStorageSizeLimits(tenantMappings, tenantStorageDetailsMap);
        // Only notification flags come from the previous run; sizes and limits always come from
        // this run.
        Map<String, TenantStorageData> tenantStorageDetailsMapFromLastRun = getTenantStorageDataFromLastRun();
        if (tenantStorageDetailsMapFromLastRun != null && !tenantStorageDetailsMapFromLastRun.isEmpty()) {
            populateNotificationFlagsFromLastRun(tenantStorageDetailsMapFromLastRun, tenantStorageDetailsMap);
        }
        return tenantStorageDetailsMap;
    }
    
    /**
     * Loads every stored entry keyed by environment GUID; when GUIDs repeat, the later row wins.
     * On a DAO failure the error is logged and the map built so far is returned, possibly empty,
     * so the run goes on without previous flags.
     */
    Map<String,TenantStorageData> getTenantStorageDataFromLastRun() {
        Map<String, TenantStorageData> tenantStorageDetailsMap = new HashMap<String, TenantStorageData>();
        try{
            List<TenantStorageData> tenantStorageDataList = tenantStorageDao.getAllTenantsStorageData();
            tenantStorageDataList.forEach(tenantStorage -> tenantStorageDetailsMap.put(tenantStorage.getEnvironmentGuid(), tenantStorage));
        } catch(Exception e) {
            LOGGER.E().errorLog( Logger.T,  "Error while getting data from last run", e );
        }
        return tenantStorageDetailsMap;
    }
    
    /**
     * Recomputes one tenant's entry. The size comes from the schema size DAO for the admin schema
     * and the GUID's first part, the limit comes from the tenant's details, and the timestamp is
     * set to now. An existing stored entry is reused, so its flags are kept; nothing is saved
     * here.
     */
    TenantStorageData updateAndReturnTenantStorageData(String adminSchemaName, String envGuid) {
        double storageSize = tenantSchemaSizesDao.getStorageSizeForTenant(adminSchemaName, getFirstPartFromEnvGUID( envGuid ));
        TenantStorageData tenantStorageData = tenantStorageDao.getTenantStorageData(envGuid);
        if (tenantStorageData == null) {
            tenantStorageData = new TenantStorageData();
            tenantStorageData.setEnvironmentGuid(envGuid);
        }
        tenantStorageData.setStorageSize(storageSize);
        TenantDetails tenantDetail = tenantDetailsService.getTenantByEnvGuid(envGuid);
        tenantStorageData.setSizeLimit(getStorageSizeLimit(tenantDetail));
        tenantStorageData.setLastUpdatedTimestamp(new Date());
        return tenantStorageData;
    }
    
    String getFirstPartFromEnvGUID(String envguid){
        return StorageConnectorUtils.getFirstPartFromEnvGUID( envguid );
    }
    
    /**
     * Builds two lookups from the tenant list: schema name to environment GUID, and the GUID's
     * first part to the full GUID. When two tenants share a key, the later one in the list
     * replaces the earlier one.
     */
    private void initializeMaps(List<TenantDetails> tenantMappings, Map<String, String> schemaEnvGuidMap, Map<String, String> envGuidMap) {
        tenantMappings.forEach(tenantMapping -> {
            schemaEnvGuidMap.put(tenantMapping.getSchemaName(), tenantMapping.getEnvironmentGuid());
            String envguid = tenantMapping.getEnvironmentGuid();
            envGuidMap.put( getFirstPartFromEnvGUID( envguid ), envguid );
        });
    }
    
    /**
     * A cache failure is only logged, so the database write that follows still runs.
     */
    private void updateAllTenantsStorageDataToCache(Map<String, TenantStorageData> tenantStorageDetailsMap) {
        try{
            tenantStorageDetailsCacheService.addAll(tenantStorageDetailsMap);
        } catch(Exception e) {
            LOGGER.E().errorLog( Logger.T, "Error while updating Tenants storage data to cache", e );
        }
    }
    
    /**
     * On a database failure the error is logged and the surrounding Spring transaction is marked
     * rollback-only. Its writes are then undone at commit rather than partly kept.
     */
    private void updateAllTenantsStorageDataToDatabase(Map<String, TenantStorageData> tenantStorageDetailsMap) {
        try{
            tenantStorageDao.update(tenantStorageDetailsMap);
        } catch(Exception e) {
            LOGGER.E().errorLog( Logger.T, "Error while updating Tenants storage data to database", e );
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
        }
    }
    
    /**
     * Adds one schema's size to its tenant's entry and creates the entry on first use; a schema
     * that resolves to no GUID is ignored. A tenant with several schemas ends up with a single
     * entry, fed by each schema through addStorageSize.
     */
    private void updateSchemaSizesForTenants(String schemaName, Double schemaSize, Map<String, TenantStorageData> tenantStorageDetailsMap, Map<String, String> schemaEnvGuidMap, Map<String, String> envGuidMap) {
        String envGuid = getEnvGuidFromSchemaName(schemaName, schemaEnvGuidMap, envGuidMap);
        TenantStorageData tenantStorageData = null;
        if (envGuid != null) {
            if (tenantStorageDetailsMap.containsKey(envGuid)) {
                tenantStorageData = tenantStorageDetailsMap.get(envGuid);
            } else {
                tenantStorageData = new TenantStorageData();
                tenantStorageData.setEnvironmentGuid(envGuid);
                tenantStorageData.setLastUpdatedTimestamp(new Date());
                
            }
            tenantStorageData.addStorageSize(schemaSize);
            tenantStorageDetailsMap.put(envGuid, tenantStorageData);
        }
    }
    
    private void updateStorageSizeLimits(List<TenantDetails> tenantMappings, Map<String, TenantStorageData> tenantStorageDetailsMap) {
        tenantMappings.forEach(tenantDetail -> {
            TenantStorageData tenantStorageData = tenantStorageDetailsMap.get(tenantDetail.getEnvironmentGuid());
            if (tenantStorageData != null) {
                tenantStorageData.setSizeLimit(getStorageSizeLimit(tenantDetail));
            }
        });
    }
    
    /**
     * The tenant's own limit wins. When it is null, the configured DB_STORAGE_LIMIT is read as an
     * Integer and widened to double.
     */
    private double getStorageSizeLimit(TenantDetails tenantDetail) {
        return tenantDetail.getStorageSizeLimit() != null ? tenantDetail.getStorageSizeLimit() : (Integer) StorageProperties.DB_STORAGE_LIMIT.getFromConfig();
    }
    
    /**
     * An exact schema-name match comes first. Otherwise the text after the first underscore is
     * matched against the GUID first parts: for x_y_z the suffix y_z is looked up in envGuidMap,
     * and the full GUID found there is returned. A name without an underscore, or with an
     * unmatched suffix, yields null.
     */
    private String getEnvGuidFromSchemaName(String schemaName, Map<String, String> schemaEnvGuidMap, Map<String, String> envGuidMap) {
        if (schemaEnvGuidMap.containsKey(schemaName)) {
            return schemaEnvGuidMap.get(schemaName);
        } else if( schemaName.contains( "_" )) {
            schemaName = schemaName.substring( schemaName.indexOf( "_" ) + 1 ) ;
            if( envGuidMap.containsKey( schemaName )) {
                return envGuidMap.get( schemaName );
            }
        }
        return null;
    }
    
    /**
     * For each new entry, the flag and flag type are copied from the stored entry with the same
     * GUID. Tenants new to this run keep the values of a fresh TenantStorageData, and stored
     * tenants missing from this run are not added.
     */
    private void populateNotificationFlagsFromLastRun( Map<String, TenantStorageData> tenantStorageDetailsMapExisting, Map<String, TenantStorageData> tenantStorageDetailsMapNew ) {
        tenantStorageDetailsMapNew.forEach((envGuid, storageDetail) -> {
            if (tenantStorageDetailsMapExisting.containsKey(envGuid)) {
                boolean notificationFlag = tenantStorageDetailsMapExisting.get(envGuid).isNotificationFlag();
                String flagType = tenantStorageDetailsMapExisting.get(envGuid).getFlagType();
                storageDetail.setNotificationFlag(notificationFlag);
                storageDetail.setFlagType(flagType);
            }
        });
    }
    
}
