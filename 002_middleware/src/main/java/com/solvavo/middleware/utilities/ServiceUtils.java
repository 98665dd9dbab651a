package com.solvavo.middleware.utilities;

import com.solvavo.middleware.registry.impl.ServiceMetadata;
import com.solvavo.middleware.registry.vo.Service;

import java.util.regex.Pattern;

/**
 * Facts about a service of a service definition.
 */
public final class ServiceUtils {

    /** Letters, digits and underscores, starting with a letter. */
    private static final Pattern SERVICE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

    private ServiceUtils() {
    }

    /**
     * @return whether the service hands the request body on unchanged
     */
    public static boolean isRequestPassThrough(final Service service) {
        return service.getServiceInput() != null && service.getServiceInput().isPassthrough();
    }

    /**
     * @return whether the service hands the response body back unchanged
     */
    public static boolean isResponsePassThrough(final Service service) {
        return service.getServiceOutput() != null && service.getServiceOutput().isPassthrough();
    }

    /**
     * @return whether the name can name a service (and its storage schema)
     */
    public static boolean isValidServiceName(final String serviceName) {
        return serviceName != null && SERVICE_NAME.matcher(serviceName).matches();
    }

    /**
     * @return new metadata of the service, its configuration map not yet filled
     */
    public static ServiceMetadata getServiceMetadata(final Service service) {
        return new ServiceMetadata(service, null, null);
    }
}
