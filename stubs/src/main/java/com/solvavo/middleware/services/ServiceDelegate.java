package com.solvavo.middleware.services;

import com.solvavo.middleware.connectors.Connector;
import com.solvavo.middleware.connectors.JsonConnector;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.vo.Service;

/**
 * Stands in for the middleware engine's service delegator (not in this repository): picks the
 * connector of a service by its type. The stand-in runs only HTTP (REST) services with a JSON
 * answer (jsonConnector); any other kind is refused as unsupported.
 */
public class ServiceDelegate {

    static final String JSON_CONNECTOR = "jsonConnector";

    public Connector getConnector(final Service service) throws MiddlewareException {
        if (JSON_CONNECTOR.equals(service.getServiceType())) {
            return new JsonConnector();
        }
        throw new MiddlewareException(Opstatus.PROCESSOR_LOADING_CONNECTOR_FAILED.getCode(),
                "Loading connector " + service.getServiceType() + " failed: the service type is not supported here, only "
                        + JSON_CONNECTOR + " services run",
                MiddlewareException.UNSET_HTTP_STATUS_CODE, null);
    }
}
