/*
 * Maps adapter package ids to DataAdapter instances and to per-adapter connection setup. Lookups
 * scan the constants for an exact id match and throw DataAdapterException when none match. The
 * storage constants (FSA, CLOUDIAN, S3, CLOUDFSA) override constructGenericProperties to merge
 * storage properties for the tenant's schema into the "advancedSettings" JSON. The remaining
 * constants use the empty default.
 */
package com.wellato.console.metaexploreadapter;

import com.google.gson.JsonObject;
import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.dataadapter.annotations.adapter.AnnotationAdapter;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.skyrest.adapter.SkyDataAdapter;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterUtil;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;

import java.util.Map;

public enum MetaExploreAdapterEnum {
    /**
     * The string of each constant is the package id that getAdapter and getAdapterEnum compare
     * against, case-sensitively.
     */
    RDBMS("com.wellato.rdbms"), MONGO("com.wellato.adapter.mongodb"), SALESFORCE("com.wellato.adapter.salesforce"), SKY(
            "com.wellato.skyrest"), IBMMQ("com.wellato.adapter.jms.wmq"), SAPJCO("com.wellato.adapter.sapjco"), FSA("com.wellato.fsa") {
        @Override
        public void constructGenericProperties(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean) {
            addStorageConnectionProperties(connectionProps, tenantBean);
        }
    },
    CLOUDIAN("com.wellato.cloudianfsa") {
        @Override
        public void constructGenericProperties(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean) {
            addStorageConnectionProperties(connectionProps, tenantBean);
        }
    },
    S3("com.wellato.s3fsa") {
        @Override
        public void constructGenericProperties(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean) {
            addStorageConnectionProperties(connectionProps, tenantBean);
        }
    },
    CLOUDFSA("com.wellato.inbuilt.cloudfsa") {
        @Override
        public void constructGenericProperties(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean) {
            addStorageConnectionProperties(connectionProps, tenantBean);
        }
    };

    private String dataAdapaterId;

    private MetaExploreAdapterEnum(String packageId) {
        this.dataAdapaterId = packageId;
    }

    public static void addStorageConnectionProperties(Map<String, Object> connectionProps,
            TenantBean<AppCache> tenantBean) {
        // "advancedSettings" must be a String (or absent) for the cast. The merged JSON replaces
        // it in the caller's map as a string.
        String advancedJson = (String) connectionProps.get("advancedSettings");
        JsonObject advancedSettings = DataAdapterUtil.populateAdvancedJson(advancedJson, null,
                DataAdapterUtil.constructStorageProperties(tenantBean.getAppCache().getSchemaName(),
                        DatabaseHelperFactory.createDatabaseHelper()), null);
        connectionProps.put("advancedSettings", advancedSettings.toString());
    }

    /**
     * Returns a new adapter instance on every call rather than a shared one.
     */
    public static DataAdapter getAdapter(String packageId) throws DataAdapterException {
        for (MetaExploreAdapterEnum dataAdapterEnum : MetaExploreAdapterEnum.values()) {
            if (dataAdapterEnum.getDataAdapaterId().equals(packageId)) {
                return dataAdapterEnum.getAdapterInstance();
            }
        }
        throw new DataAdapterException("Invalid Data Adapter Name" + packageId);
    }

    /**
     * Same scan as getAdapter, but returns the constant itself, which callers use for
     * constructGenericProperties.
     */
    public static MetaExploreAdapterEnum getAdapterEnum(String packageId) throws DataAdapterException {
        for (MetaExploreAdapterEnum dataAdapterEnum : MetaExploreAdapterEnum.values()) {
            if (dataAdapterEnum.getDataAdapaterId().equals(packageId)) {
                return dataAdapterEnum;
            }
        }
        throw new DataAdapterException("Invalid Data Adapter with package: " + packageId);
    }

    public String getDataAdapaterId() {
        return dataAdapaterId;
    }

    private DataAdapter getAdapterInstance() throws DataAdapterException {
        // Only SKY gets SkyDataAdapter; every other id is handed to AnnotationAdapter as its
        // package id.
        if (dataAdapaterId.equals(SKY.getDataAdapaterId())) {
            return new SkyDataAdapter();
        }
        return new AnnotationAdapter(dataAdapaterId);
    }

    /**
     * Construct the appropriate connection properties
     */
    public void constructGenericProperties(Map<String, Object> connectionProps, TenantBean<AppCache> tenantBean) {
        // Do nothing
    }
}
