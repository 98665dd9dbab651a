/*
 * Trace log entry that adds the request and response payloads, held as JDBC Blob values, to what
 * TraceLogData holds.
 */
package com.wellato.console.admin.ui.bean;

import java.sql.Blob;

public class ExportTraceLogData extends TraceLogData {

	private Blob requestPayload;
	
	private Blob responsePayload;

	public Blob getRequestPayload() {
		return requestPayload;
	}

	public void setRequestPayload(Blob requestPayload) {
		this.requestPayload = requestPayload;
	}

	public Blob getResponsePayload() {
		return responsePayload;
	}

	public void setResponsePayload(Blob responsePayload) {
		this.responsePayload = responsePayload;
	}
}
