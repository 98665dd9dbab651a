/*
 * Holds one trace-log row for display. aliasToBean fills it by calling each setter whose name
 * matches a column alias. Apart from plain getters and setters, the only logic is getElapsedTime,
 * which derives the time taken from the two device timestamps rather than from any stored field.
 */
package com.wellato.console.admin.ui.bean;

import java.sql.Timestamp;

/**
 * One trace-log row (a device request and its response), filled by aliasToBean from the
 * TraceDataColumnAlias names. tableId is the number of the day table the row came from.
 */
public class TraceLogData {

	private String requestId;

	private String appId;

	private String deviceId;

	private String sessionId;

	private String userId;

	private String requestMethod;

	/**
	 * This is the time the request was made; getElapsedTime measures from it.
	 */
	private Timestamp deviceRequestTimeStamp;

	/**
	 * This stays null when the row has no response; getElapsedTime then returns an empty string.
	 */
	private Timestamp deviceResponseTimeStamp;

	/**
	 * The sizes are boxed, so a missing value stays null instead of becoming 0.
	 */
	private Integer deviceRequestSize;

	private Integer deviceResponseSize;

	private Integer opStatus;

	private Integer tableId;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public Timestamp getDeviceRequestTimeStamp() {
		return deviceRequestTimeStamp;
	}

	public void setDeviceRequestTimeStamp(Timestamp deviceRequestTimeStamp) {
		this.deviceRequestTimeStamp = deviceRequestTimeStamp;
	}

	public Timestamp getDeviceResponseTimeStamp() {
		return deviceResponseTimeStamp;
	}

	public void setDeviceResponseTimeStamp(Timestamp deviceResponseTimeStamp) {
		this.deviceResponseTimeStamp = deviceResponseTimeStamp;
	}

	public Integer getDeviceRequestSize() {
		return deviceRequestSize;
	}

	public void setDeviceRequestSize(Integer deviceRequestSize) {
		this.deviceRequestSize = deviceRequestSize;
	}

	public Integer getDeviceResponseSize() {
		return deviceResponseSize;
	}

	public void setDeviceResponseSize(Integer deviceResponseSize) {
		this.deviceResponseSize = deviceResponseSize;
	}

	public Integer getOpStatus() {
		return opStatus;
	}

	public void setOpStatus(Integer opStatus) {
		this.opStatus = opStatus;
	}

	public Integer getTableId() {
		return tableId;
	}

	public void setTableId(Integer tableId) {
		this.tableId = tableId;
	}

	/**
	 * Seconds from the request to the response, e.g. "1.25"; empty while there is no response.
	 */
	public String getElapsedTime() {
		// If either stamp is null, the method returns an empty string rather than "0", so a row
		// without a response shows a blank instead of a time.
		if (deviceRequestTimeStamp == null || deviceResponseTimeStamp == null) {
			return "";
		}
		// Dividing by 1000.0, a double, keeps the fraction. For example, a request at 10:00:00.000
		// and a response at 10:00:01.250 differ by 1250 ms, giving "1.25". An exact 2000 ms gives
		// "2.0", and integer division would have cut 1250 down to "1".
		return String.valueOf((deviceResponseTimeStamp.getTime() - deviceRequestTimeStamp.getTime()) / 1000.0);
	}
}
