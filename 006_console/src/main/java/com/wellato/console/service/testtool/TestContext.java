package com.wellato.console.service.testtool;

import java.util.HashMap;
import java.util.Map;

/**
 * The context of a test request or response: the session values, starting empty.
 */
public class TestContext {
	private Map<String, Object> session = new HashMap<>();

	/**
	 * Constructor
	 */
	public TestContext() {
	}

	public Map<String, Object> getSession() {
		return session;
	}

	public void setSession(Map<String, Object> session) {
		this.session = session;
	}
}
