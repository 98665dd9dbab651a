package com.wellato.console.service.testtool;

/**
 * Result of one test run. testResponse and testResponseContext are non-null after construction.
 * statusCode stays 0, and errmsg and stackTrace stay null, until a setter is called.
 */
public class TestResponseData {
	private TestResponse testResponse;
	private TestResponseContext testResponseContext;
	/**
	 * 0 until set, so 0 cannot be told apart from a status that was never recorded.
	 */
	private int statusCode;
	private String errmsg;
	private String stackTrace;

	/**
	 * Constructor
	 */
	public TestResponseData() {
		this.testResponse = new TestResponse();
		this.testResponseContext = new TestResponseContext();
	}

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @param statusCode
	 *            the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the errmsg
	 */
	public String getErrmsg() {
		return errmsg;
	}

	/**
	 * @param errmsg
	 *            the errmsg to set
	 */
	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	/**
	 * @return the stackTrace
	 */
	public String getStackTrace() {
		return stackTrace;
	}

	/**
	 * @param stackTrace
	 *            the stackTrace to set
	 */
	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	/**
	 * @return the testResponse
	 */
	public TestResponse getTestResponse() {
		return testResponse;
	}

	/**
	 * @param testResponse
	 *            the testResponse to set
	 */
	public void setTestResponse(TestResponse testResponse) {
		this.testResponse = testResponse;
	}

	/**
	 * @return the testResponseContext
	 */
	public TestResponseContext getTestResponseContext() {
		return testResponseContext;
	}

	/**
	 * @param testResponseContext
	 *            the testResponseContext to set
	 */
	public void setTestResponseContext(TestResponseContext testResponseContext) {
		this.testResponseContext = testResponseContext;
	}

}
