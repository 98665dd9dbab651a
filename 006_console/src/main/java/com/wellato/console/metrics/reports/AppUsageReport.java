/*
 * Selects the app usage query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class AppUsageReport extends AbstractMetricsReport{

	public AppUsageReport(){
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "APP_USAGE_QUERY_";
	}
	

}
