package com.wellato.console.service.testtool;

/**
 * Groups the service metadata with the request and response payload types for one test.
 * serviceMetadata starts non-null; both payload types stay null until set, and no setter validates
 * its value.
 */
class TestConfig {
	private TestServiceMetadata serviceMetadata;
	private String requestPayloadType;
	private String responsePayloadType;

	/**
	 * Constructor
	 */
	public TestConfig() {
		this.serviceMetadata = new TestServiceMetadata();
	}

	/**
	 * @return the serviceMetadata
	 */
	TestServiceMetadata getServiceMetadata() {
		return serviceMetadata;
	}

	/**
	 * @param serviceMetadata
	 *            the serviceMetadata to set
	 */
	void setServiceMetadata(TestServiceMetadata serviceMetadata) {
		this.serviceMetadata = serviceMetadata;
	}

	/**
	 * @return the requestPayloadType
	 */
	String getRequestPayloadType() {
		return requestPayloadType;
	}

	/**
	 * @param requestPayloadType
	 *            the requestPayloadType to set
	 */
	void setRequestPayloadType(String requestPayloadType) {
		this.requestPayloadType = requestPayloadType;
	}

	/**
	 * @return the responsePayloadType
	 */
	String getResponsePayloadType() {
		return responsePayloadType;
	}

	/**
	 * @param responsePayloadType
	 *            the responsePayloadType to set
	 */
	void setResponsePayloadType(String responsePayloadType) {
		this.responsePayloadType = responsePayloadType;
	}

}
