package com.solvavo.middleware.classloader;

/**
 * Stands in for the middleware engine's class loader factory (not in this repository): holds the
 * server's one manager of the class loader over the custom jars.
 */
public final class MiddlewareClassloaderFactory {

    private static final ClassLoaderManager CLASS_LOADER_MANAGER = new ClassLoaderManager();

    private MiddlewareClassloaderFactory() {
    }

    public static ClassLoaderManager getClassLoaderManager() {
        return CLASS_LOADER_MANAGER;
    }
}
