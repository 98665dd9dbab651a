/*
 * Request-side subclass of TestContext that adds no state or behaviour.
 */
package com.wellato.console.service.testtool;

public class TestRequestContext extends TestContext {

	/**
	 * Constructor
	 */
	public TestRequestContext() {
		super();
	}
}
