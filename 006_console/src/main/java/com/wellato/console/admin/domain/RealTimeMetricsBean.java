/*
 * Holds one row of live per-operation service metrics for the admin console: the strings that
 * identify the service and operation, call and error counts, a response time, and an alert-type
 * label for each metric. Every value is filled through a setter except errorPercent.
 * setErrorPercent derives that value from count and errorCount, so those two must be set before it
 * is called.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;

public class RealTimeMetricsBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String serviceName;
	private String operationName;
	private String serviceVersion;
	private String verb;
	private String serviceCategory;
	private String parentServiceName;
	/**
	 * Total calls counted. It is the divisor in setErrorPercent, so it must be non-null and
	 * non-zero before that call.
	 */
	private Long count;
	private Long errorCount;
	private String errorCountAlertType;
	private Double serverResponseTime;
	private String errorResponseAlertType;
	private Double errorPercent;
	private String errorPercentAlertType;

	public String getErrorResponseAlertType() {
		return errorResponseAlertType;
	}

	public void setErrorResponseAlertType(String errorResponseAlertType) {
		this.errorResponseAlertType = errorResponseAlertType;
	}

	public Double getErrorPercent() {
		return errorPercent;
	}

	/**
	 * Takes no argument. It computes the percentage in long arithmetic and only then widens the
	 * result to double, so any fraction is cut off: 1 error in 3 calls gives 100 / 3 = 33 and
	 * stores 33.0. A null count or errorCount throws NullPointerException when it is unboxed, and
	 * a count of 0 throws ArithmeticException.
	 */
	public void setErrorPercent() {
		int hundred = 100;
		this.errorPercent = (double) (errorCount * hundred / count);
	}

	public String getErrorPercentAlertType() {
		return errorPercentAlertType;
	}

	public void setErrorPercentAlertType(String errorPercentAlertType) {
		this.errorPercentAlertType = errorPercentAlertType;
	}

	public String getErrorCountAlertType() {
		return errorCountAlertType;
	}

	public void setErrorCountAlertType(String errorCountAlertType) {
		this.errorCountAlertType = errorCountAlertType;
	}

	public Double getServerResponseTime() {
		return serverResponseTime;
	}

	public void setServerResponseTime(Double serverResponseTime) {
		this.serverResponseTime = serverResponseTime;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getVerb() {
		return verb;
	}

	public void setVerb(String verb) {
		this.verb = verb;
	}

	public String getServiceVersion() {
		return serviceVersion;
	}

	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}

	public String getParentServiceName() {
		return parentServiceName;
	}

	public void setParentServiceName(String parentServiceName) {
		this.parentServiceName = parentServiceName;
	}

	public String getServiceCategory() {
		return serviceCategory;
	}

	public void setServiceCategory(String serviceCategory) {
		this.serviceCategory = serviceCategory;
	}

	public Long getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(Long errorCount) {
		this.errorCount = errorCount;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
