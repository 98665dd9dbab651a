package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.impl.DefaultEnvironment;
import com.solvavo.middleware.environment.impl.OnPremMobileFabricEnvironment;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.ReadableTenantEnvManager;

import javax.servlet.ServletContext;

/**
 * What kind of environment this server runs in.
 */
public final class MiddlewareUtils {

    /** The servlet-context attribute holding the readable tenant manager. */
    public static final String TENANT_ENV_MANAGER_ATTRIBUTE = "tenantEnvManager";

    private MiddlewareUtils() {
    }

    /**
     * @return whether the server runs in the cloud, where logs and files live on Amazon S3
     */
    public static boolean isAmazonS3Support() {
        return MiddlewareValidationListener.isCloudSupport();
    }

    /**
     * @return whether no Mobile Fabric environment is registered with this server
     */
    public static boolean isDefaultEnvironment() {
        return EnvironmentFactory.getEnvironment() instanceof DefaultEnvironment;
    }

    /**
     * @return whether this server is registered with a Mobile Fabric environment on premise
     */
    public static boolean isOnPremMobileFabEnvironment() {
        return EnvironmentFactory.getEnvironment() instanceof OnPremMobileFabricEnvironment;
    }

    @SuppressWarnings("unchecked")
    public static ReadableTenantEnvManager<AppCache> getReadableTenantEnvManager(final ServletContext servletContext) {
        return (ReadableTenantEnvManager<AppCache>) servletContext.getAttribute(TENANT_ENV_MANAGER_ATTRIBUTE);
    }

    /**
     * Records on the request the app, its version and the service it runs, for the connectors.
     */
    public static void updateCurrentServiceData(final DataControllerRequest request, final String appId,
            final String appVersion, final String serviceId) {
        request.setAttribute("currentAppId", appId);
        request.setAttribute("currentAppVersion", appVersion);
        request.setAttribute("currentServiceId", serviceId);
    }
}
