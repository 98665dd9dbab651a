package com.solvavo.middleware.api;

import com.solvavo.middleware.exceptions.MiddlewareException;

/**
 * Reports usage of one service request; a metric that cannot be submitted is signalled with
 * MiddlewareException.
 */
public interface MeteringService {
    /**
     * @param serviceID	   The ID of the service being reported on.
     * @param useTime	   The number of milliseconds for this request.
     * @param success	   A boolean value indicating whether the request succeeded or failed.
     * @param billable	   A boolean value indicating whether the service is billable or not.
     * @return true on success.
     * @throws  MiddlewareException if the metric could not be submitted.
     */
	boolean submitMetricToMeteringService(String serviceID, int useTime, boolean success, boolean billable) throws MiddlewareException;
}
