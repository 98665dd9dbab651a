package com.wellato.console.service.testtool;

import java.util.HashMap;
import java.util.Map;

/**
 * The input of one test request: the raw body, headers, query parameters and form fields. The
 * maps start empty.
 */
class TestData {
	private String rawData;
	private Map<String, String> headers = new HashMap<>();
	private Map<String, Object> queryParams = new HashMap<>();
	private Map<String, Object> formData = new HashMap<>();

	String getRawData() {
		return rawData;
	}

	void setRawData(String rawData) {
		this.rawData = rawData;
	}

	Map<String, String> getHeaders() {
		return headers;
	}

	void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	Map<String, Object> getQueryParams() {
		return queryParams;
	}

	void setQueryParams(Map<String, Object> queryParams) {
		this.queryParams = queryParams;
	}

	Map<String, Object> getFormData() {
		return formData;
	}

	void setFormData(Map<String, Object> formData) {
		this.formData = formData;
	}
}
