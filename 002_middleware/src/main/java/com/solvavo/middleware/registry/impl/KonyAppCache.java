package com.solvavo.middleware.registry.impl;

import com.solvavo.commons.vo.AppVersion;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterCache;
import com.solvavo.middleware.registry.ModifiableAppCache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The published apps of a tenant, in memory, by app id and version.
 */
public class KonyAppCache implements ModifiableAppCache {

    private final String schemaName;

    private final Map<AppVersion, ApplicationMetadata> appMetadataMap = new ConcurrentHashMap<>();

    private final DataAdapterCache dataAdapterCache = new DataAdapterCache();

    /**
     * A cache of no particular tenant schema.
     */
    public KonyAppCache() {
        this(null);
    }

    /**
     * @param schemaName the admin schema of the tenant whose apps these are
     */
    public KonyAppCache(final String schemaName) {
        this.schemaName = schemaName;
    }

    @Override
    public String getSchemaName() {
        return schemaName;
    }

    @Override
    public ApplicationMetadata getAppMetadata(final AppVersion appVersion) {
        return appMetadataMap.get(appVersion);
    }

    @Override
    public void putAppMetadata(final AppVersion appVersion, final ApplicationMetadata appMetadata) {
        appMetadataMap.put(appVersion, appMetadata);
    }

    @Override
    public DataAdapterCache getDataAdapterCache() {
        return dataAdapterCache;
    }
}
