/*
 * Picks the service-duration query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class ServiceDurationReport extends AbstractMetricsReport{

	public ServiceDurationReport(){
		super();
	}
	
	@Override
	public String getQueryKeyPrefix() {
		return "SERVICE_DURATION_QUERY_";
	}

}
