package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.registry.vo.Service;
import com.solvavo.middleware.services.ServiceDelegate;

/**
 * Stands in for the middleware engine's connector (not in this repository): runs a service of its
 * kind against its back end.
 */
public interface Connector {

    void setCallingProcessor(ServiceDelegate processor);

    Result execute(Service service, DataControllerRequest request, DataControllerResponse response) throws Exception;
}
