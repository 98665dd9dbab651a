package com.solvavo.middleware.classloader;

import com.solvavo.middleware.config.ConfigProperty;

/**
 * How the custom jars of published services are grouped into class-loading modules: the setting
 * that gives each service publish its own module, the keys of the publish request that name a
 * module, and the name of the shared module.
 */
public final class ClassLoaderProperties<T extends Comparable<T>> extends ConfigProperty<T> {

    /**
     * Each publish without a named module gets a module of its own.
     */
    public static final ClassLoaderProperties<Boolean> IS_SERVICE_LEVEL_ISOLATION_ENABLED = new ClassLoaderProperties<>(
            "KONY_SERVER_IS_SERVICE_LEVEL_ISOLATION_ENABLED", Boolean.class, false);

    /**
     * The object of a publish request that names the module of its jars.
     */
    public static final ClassLoaderProperties<String> JAR_MODULES_PAYLOAD_KEY = new ClassLoaderProperties<>(
            "jar_modules", String.class, null);

    /**
     * The key of the module name in that object.
     */
    public static final ClassLoaderProperties<String> MODULE_PAYLOAD_KEY = new ClassLoaderProperties<>("module",
            String.class, null);

    /**
     * The module jars go to when the request names none.
     */
    public static final ClassLoaderProperties<String> DEFAULT_MODULE_NAME = new ClassLoaderProperties<>("default",
            String.class, null);

    private ClassLoaderProperties(final String name, final Class<T> type, final T defaultValue) {
        super(name, type, defaultValue);
    }
}
