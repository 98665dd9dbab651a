package com.wellato.console.service.testtool;

/**
 * One test request: its data, configuration and request context. The constructor creates all
 * three, but each setter replaces them as given, null included.
 */
class TestPayload {
	private TestData testData;
	private TestConfig testConfig;
	private TestRequestContext testContext;

	/**
	 * Constructor
	 */
	public TestPayload() {
		this.testData = new TestData();
		this.testConfig = new TestConfig();
		this.testContext = new TestRequestContext();
	}

	/**
	 * @return the testData
	 */
	TestData getTestData() {
		return testData;
	}

	/**
	 * @param testData
	 *            the testData to set
	 */
	void setTestData(TestData testData) {
		this.testData = testData;
	}

	/**
	 * @return the testConfig
	 */
	TestConfig getTestConfig() {
		return testConfig;
	}

	/**
	 * @param testConfig
	 *            the testConfig to set
	 */
	void setTestConfig(TestConfig testConfig) {
		this.testConfig = testConfig;
	}

	/**
	 * @return the testContext
	 */
	TestRequestContext getTestContext() {
		return testContext;
	}

	/**
	 * @param testContext
	 *            the testContext to set
	 */
	void setTestContext(TestRequestContext testContext) {
		this.testContext = testContext;
	}
}
