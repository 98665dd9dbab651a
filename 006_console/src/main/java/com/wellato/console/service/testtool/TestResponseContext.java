/*
 * Response-side subclass of TestContext that adds no state or behaviour.
 */
package com.wellato.console.service.testtool;

public class TestResponseContext extends TestContext {

	/**
	 * Constructor
	 */
	public TestResponseContext() {
		super();
	}
}
