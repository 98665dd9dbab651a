/*
 * Picks this visitors report's query templates from the shared bundle through its key prefix.
 */
package com.wellato.console.metrics.reports;

public class TrafficTCVisitorsReport extends AbstractMetricsReport{

	public TrafficTCVisitorsReport(){
		super();
	}
	
	@Override
	public String getQueryKeyPrefix() {
		return "TRAFFIC_VISITORS_TC_QUERY_";
	}

}
