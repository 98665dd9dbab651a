/*
 * Holds one point of request-monitoring chart data: a request count, an average service value, an
 * error count and the time the point belongs to. The fields are wrapper types, so any of them may
 * be null.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

public class GraphData implements Serializable
{
	private static final long serialVersionUID = 9102936790243607L;
	private Long requestCount;
	private Double serviceAvg;
	private Long errorCount;
	/**
	 * Marked as a full date-and-time value rather than only a date or only a time.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date timestamp;

	public GraphData() {
		super();
	}

	/**
	 * Fills every field in one call, unlike the no-argument constructor, which leaves all four
	 * null until the setters run.
	 */
	public GraphData(Long requestCount, Double serviceAvg, Long errorCount, Date timestamp) {
		super();
		this.requestCount = requestCount;
		this.serviceAvg = serviceAvg;
		this.errorCount = errorCount;
		this.timestamp = timestamp;
	}

	public Long getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(Long requestCount) {
		this.requestCount = requestCount;
	}

	public Double getServiceAvg() {
		return serviceAvg;
	}

	public void setServiceAvg(Double serviceAvg) {
		this.serviceAvg = serviceAvg;
	}

	public Long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

}
