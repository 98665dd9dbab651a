/*
 * Static entry point that hands out ServicesManager instances from one shared MWSupplier.
 * setServicesManagerSupplier must be called before any getter, because each getter dereferences
 * the stored supplier and would otherwise fail with a NullPointerException.
 */
package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.MiddlewareException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides ServicesManager instances through the configured supplier.
 */
public final class ServicesManagerHelper {
    private static final Logger LOGGER = LogManager.getLogger(ServicesManagerHelper.class);
    /**
     * Shared by every caller in the JVM; replacing it changes the supplier for all later lookups.
     */
    private static MWSupplier servicesManagerSupplier;

    public static void setServicesManagerSupplier(MWSupplier servicesManagerSupplier) {
        ServicesManagerHelper.servicesManagerSupplier = servicesManagerSupplier;
    }

    /**
     * Request-scoped lookup: the supplier receives the servlet request itself.
     */
    public static ServicesManager getServicesManager(HttpServletRequest httpRequest) throws MiddlewareException {
        return servicesManagerSupplier.getServicesManager(httpRequest);
    }

    /**
     * The context argument is ignored; this just delegates to the no-argument variant.
     */
    public static ServicesManager getServicesManager(ServletContext context) throws MiddlewareException {
        return getServicesManager();
    }

    public static ServicesManager getServicesManager() throws MiddlewareException {
        LOGGER.debug("Inside getServicesManager() to create a new services manager");
        return servicesManagerSupplier.getServicesManager();
    }

    private ServicesManagerHelper() {
    }
}
