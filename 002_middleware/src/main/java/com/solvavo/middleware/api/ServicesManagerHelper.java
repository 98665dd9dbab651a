package com.solvavo.middleware.api;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.exceptions.MiddlewareException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Static access point to the services manager; every lookup goes through the supplier registered
 * with setServicesManagerSupplier.
 */
public final class ServicesManagerHelper {
    private static final Logger LOGGER = Logger.getLogger(ServicesManagerHelper.class);
    
    private static MWSupplier servicesManagerSupplier;

    /**
     * The supplier set last serves all later lookups; passing null makes every getter return null.
     */
    public static void setServicesManagerSupplier(MWSupplier servicesManagerSupplier) {
        ServicesManagerHelper.servicesManagerSupplier = servicesManagerSupplier;
    }

    public static ServicesManager getServicesManager(HttpServletRequest httpRequest) throws MiddlewareException {
        return servicesManagerSupplier == null ? null : servicesManagerSupplier.getServicesManager(httpRequest);
    }

    /**
     * The context argument is ignored; this delegates to the no-argument lookup.
     */
    public static ServicesManager getServicesManager(ServletContext context) throws MiddlewareException {
        return getServicesManager();
    }

    public static ServicesManager getServicesManager() throws MiddlewareException {
        LOGGER.D().debugLog(Logger.T, "Inside getServicesManager() to create a new services manager");
        return servicesManagerSupplier == null ? null : servicesManagerSupplier.getServicesManager();
    }

    private ServicesManagerHelper() {
        /* Utility class. */
    }
}
