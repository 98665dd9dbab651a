/*
 * Selects the requests-per-form query templates from the report bundle by key prefix.
 */
package com.wellato.console.metrics.reports;

public class RequestPerFormReport extends AbstractMetricsReport{

	public RequestPerFormReport(){
		super();
	}

	@Override
	public String getQueryKeyPrefix() {
		return "REQUESTS_PER_FORM_QUERY_";
	}
	

}
