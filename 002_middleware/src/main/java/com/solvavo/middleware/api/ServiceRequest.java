package com.solvavo.middleware.api;

import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.MiddlewareException;

/**
 * A service request built by ServiceRequestBuilder, ready to be invoked.
 */
public interface ServiceRequest {

    Result invokeServiceAndGetResult() throws MiddlewareException;
}
