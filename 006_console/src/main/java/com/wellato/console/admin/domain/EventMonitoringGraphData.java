/*
 * Holds one point of event-monitoring chart data: an event count, a subscriber error count, a
 * subscriber error percentage and a timestamp, all as nullable wrapper types with plain accessors.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Temporal;
import javax.persistence.TemporalType;

public class EventMonitoringGraphData implements Serializable {
	private static final long serialVersionUID = -7994729897801572734L;
	private Long eventCount;
	private Long subscriberErrorCount;
	private Double subscriberErrorPercent;
	@Temporal(TemporalType.TIMESTAMP)
	private Date timestamp;

	/**
	 * Sets the three measures only. The timestamp stays null until setTimestamp is called, so
	 * callers that chart by time must set it afterwards.
	 */
	public EventMonitoringGraphData(Long eventCount, Long subscriberErrorCount,
			Double subscriberErrorPercent) {
		this.eventCount = eventCount;
		this.subscriberErrorCount = subscriberErrorCount;
		this.subscriberErrorPercent = subscriberErrorPercent;
	}

	/**
	 * Lets code build an empty instance and fill it through the setters.
	 */
	public EventMonitoringGraphData() {
		super();
	}

	public Long getEventCount() {
		return eventCount;
	}

	public void setEventCount(Long eventCount) {
		this.eventCount = eventCount;
	}

	public Long getSubscriberErrorCount() {
		return subscriberErrorCount;
	}

	public void setSubscriberErrorCount(Long subscriberErrorCount) {
		this.subscriberErrorCount = subscriberErrorCount;
	}

	public Double getSubscriberErrorPercent() {
		return subscriberErrorPercent;
	}

	public void setSubscriberErrorPercent(Double subscriberErrorPercent) {
		this.subscriberErrorPercent = subscriberErrorPercent;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
}
