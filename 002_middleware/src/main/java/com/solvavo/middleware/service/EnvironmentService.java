package com.solvavo.middleware.service;

import com.solvavo.middleware.tenant.TenantException;

import java.util.Map;

/**
 * Reads the environment a server is registered with.
 */
public interface EnvironmentService {

    /**
     * @return the environment properties of the single tenant
     */
    Map<String, String> getEnvironmentDetails() throws TenantException;
}
