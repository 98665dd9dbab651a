package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.MiddlewareException;

import javax.servlet.http.HttpServletRequest;

/**
 * Supplies the runtime's ServicesManager; the runtime registers one with
 * ServicesManagerHelper.setServicesManagerSupplier.
 */
public interface MWSupplier {

    ServicesManager getServicesManager() throws MiddlewareException;

    ServicesManager getServicesManager(HttpServletRequest httpRequest) throws MiddlewareException;
}
