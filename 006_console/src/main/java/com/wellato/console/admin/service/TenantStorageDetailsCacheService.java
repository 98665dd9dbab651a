/*
 * Keeps a small storage snapshot for each environment near its limit in a shared cache. The cache
 * is found through the servlet context attribute "cacheDirector", and entries are keyed by the
 * environment GUID plus ".tenantStorageDetail". add stores or removes an entry by comparing with
 * the Warning threshold, so the cache only holds environments at or above it. Each cache call does
 * nothing when the attribute is absent, and logs errors rather than throwing them.
 */
package com.wellato.console.admin.service;

import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.console.admin.storage.limit.sqs.message.NotificationType;
import com.wellato.middleware.dbcommons.entity.TenantStorageDetail;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@Qualifier("tenantStorageDetailsCacheService")
public class TenantStorageDetailsCacheService {

    private static final Logger LOGGER = Logger.getLogger(TenantStorageDetailsCacheService.class);

    private static final String TENANTS_STORAGE_DATA_CACHE_KEY_SUFFIX = ".tenantStorageDetail";

    @Autowired
    private ServletContext context;

    /**
     * Returns null when no cache director is registered, when the key is absent, or when reading
     * or casting the entry fails.
     */
    public TenantStorageDetail get(String envGuid) {
        CacheDirector cacheDirector = getCacheDirector();
        try {
            if (cacheDirector == null) {
                return null;
            }
            Object tenantStorageDetail = cacheDirector.getCache()
                    .retrieveFromCache(envGuid + TENANTS_STORAGE_DATA_CACHE_KEY_SUFFIX);
            if (tenantStorageDetail == null) {
                return null;
            }
            LOGGER.D().debugLog(LOGGER.T, "Got tenant storage details from cache");
            return (TenantStorageDetail) tenantStorageDetail;
        } catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Error while getting tenants data from cache", e);
            return null;
        }
    }

    /**
     * Overwrites any earlier entry for the same GUID; a null argument fails inside the try and is
     * only logged.
     */
    public void update(TenantStorageDetail tenantStorageDetail) {
        CacheDirector cacheDirector = getCacheDirector();
        try {
            if (cacheDirector != null) {
                cacheDirector.getCache().insertIntoCache(
                        tenantStorageDetail.getEnvironmentGuid() + TENANTS_STORAGE_DATA_CACHE_KEY_SUFFIX,
                        tenantStorageDetail);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Unable to update tenants data to cache", e);
        }
    }

    /**
     * Map keys are ignored; each entry is keyed by its own environment GUID.
     */
    public void addAll(Map<String, TenantStorageData> tenantStorageDetailsMap) {
        tenantStorageDetailsMap.forEach((id, tenantStorageData) -> {
            add(tenantStorageData);
        });
    }

    public void add(TenantStorageData tenantStorageData) {
        TenantStorageDetail tenantStorageDetail = createTenantDetailObjectForCache(tenantStorageData);
        // For example, a record below the Warning threshold has its cache entry removed, even if
        // one was stored on an earlier run.
        if (tenantStorageData.getPercentage() >= NotificationType.Warning.getStorageLimit()) {
            update(tenantStorageDetail);
        } else {
            remove(tenantStorageDetail);
        }
    }

    private void remove(TenantStorageDetail tenantStorageDetail) {
        CacheDirector cacheDirector = getCacheDirector();
        try {
            if (cacheDirector != null) {
                cacheDirector.getCache().removeFromCache(
                        tenantStorageDetail.getEnvironmentGuid() + TENANTS_STORAGE_DATA_CACHE_KEY_SUFFIX);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(LOGGER.T, "Unable to delete tenants data from cache", e);
        }
    }

    /**
     * Looked up on each call, so a director registered on the context after startup is still
     * found.
     */
    private CacheDirector getCacheDirector() {
        return (CacheDirector) this.context.getAttribute("cacheDirector");
    }

    /**
     * Only GUID, size and limit are copied; the notification flags and timestamp are not cached.
     */
    private TenantStorageDetail createTenantDetailObjectForCache(TenantStorageData tenantStorageData) {
        TenantStorageDetail tenantsStorageDetail = new TenantStorageDetail();
        tenantsStorageDetail.setEnvironmentGuid(tenantStorageData.getEnvironmentGuid());
        tenantsStorageDetail.setStorageSize(tenantStorageData.getStorageSize());
        tenantsStorageDetail.setSizeLimit(tenantStorageData.getSizeLimit());
        return tenantsStorageDetail;
    }
}
