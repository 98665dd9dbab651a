package com.wellato.console.service.testtool;

import java.util.HashMap;
import java.util.Map;

/**
 * What a test run answered: the back end's headers, the result (response) or, for a response
 * pass-through service, the body (content), and the events as JSON text.
 */
public class TestResponse {
	private Map<String, String> headers = new HashMap<>();
	private String response;
	private String content;
	private String events;

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEvents() {
		return events;
	}

	public void setEvents(String events) {
		this.events = events;
	}
}
