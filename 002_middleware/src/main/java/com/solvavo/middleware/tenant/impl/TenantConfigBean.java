package com.solvavo.middleware.tenant.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of one tenant: its id (the guid of its environment), its admin schema and its
 * environment properties.
 */
public class TenantConfigBean {

    private final String tenantId;
    private final String schemaName;
    private final Map<String, String> properties;

    public TenantConfigBean(final String tenantId, final String schemaName, final Map<String, String> properties) {
        this.tenantId = tenantId;
        this.schemaName = schemaName;
        this.properties = properties != null ? new HashMap<>(properties) : new HashMap<>();
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getEnvProperty(final String name) {
        return properties.get(name);
    }

    /**
     * @return a copy of the environment properties
     */
    public Map<String, String> getProperties() {
        return new HashMap<>(properties);
    }
}
