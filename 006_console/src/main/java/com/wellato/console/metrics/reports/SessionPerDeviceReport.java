/*
 * Picks the sessions-per-device query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class SessionPerDeviceReport extends AbstractMetricsReport{
	
	public SessionPerDeviceReport(){
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "SESSIONS_PER_DEVICE_QUERY_";
	}

}
