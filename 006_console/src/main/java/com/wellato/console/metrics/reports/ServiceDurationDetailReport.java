/*
 * Picks the service-duration-detail query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class ServiceDurationDetailReport extends AbstractMetricsReport{
	
	public ServiceDurationDetailReport(){
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "SERVICE_DURATION_DETAIL_QUERY_";
	}

	

}
