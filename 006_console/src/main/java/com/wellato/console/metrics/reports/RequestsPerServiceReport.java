/*
 * Picks the requests-per-service query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class RequestsPerServiceReport extends AbstractMetricsReport{

	public RequestsPerServiceReport() {
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "REQUESTS_PER_SERVICE_QUERY_";
	}

}
