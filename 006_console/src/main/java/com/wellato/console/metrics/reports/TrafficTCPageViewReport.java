/*
 * Picks this page-view report's query templates from the shared bundle through its key prefix.
 */
package com.wellato.console.metrics.reports;

public class TrafficTCPageViewReport extends AbstractMetricsReport {

	public TrafficTCPageViewReport() {
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "TRAFFIC_PAGEVIEW_TC_QUERY_";
	}

}
