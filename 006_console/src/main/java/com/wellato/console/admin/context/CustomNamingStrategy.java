/*
 * Maps six fixed Hibernate class names to table names. The map is static and shared, and each
 * constructor call puts the same six entries back into it.
 */
package com.wellato.console.admin.context;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.cfg.DefaultNamingStrategy;

public class CustomNamingStrategy extends DefaultNamingStrategy {

    private static final long serialVersionUID = 8033846442660364276L;
    private static Map<String, String> customNamingsMap;

    static {
        customNamingsMap = new HashMap<String, String>();
    }

    public CustomNamingStrategy() {
        populateCustomNamings();
    }

    /**
     * map {HibernateClassName,DBTableName} between Hibernate class name and
     * Database Table Name.
     */
    private void populateCustomNamings() {
        customNamingsMap.put("MobFabConfiguration", "server_configuration");
        customNamingsMap.put("MobFabEnv", "server_environment");
        customNamingsMap.put("JarInfo", "server_jar_info");
        customNamingsMap.put("ProcessInfo", "process_info");
        customNamingsMap.put("PublishLock", "server_lock");
        customNamingsMap.put("TenantDetails", "tenant_mappings");
    }

    @Override
    public String classToTableName(final String className) {
        // Exact lookup with no fallback to the default naming: "PublishLock" yields "server_lock",
        // and any unlisted class name yields null.
        return customNamingsMap.get(className);
    }
}
