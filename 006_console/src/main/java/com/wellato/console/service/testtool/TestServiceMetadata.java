package com.wellato.console.service.testtool;

/**
 * Identifies the service operation a test targets. All fields are null until set, no setter checks
 * its value, and appVersion is kept as plain text.
 */
class TestServiceMetadata {
	private String serviceId;
	private String operationId;
	private String objectId;
	private String operationType;
	private String appVersion;

	/**
	 * Constructor
	 */
	public TestServiceMetadata() {

	}

	/**
	 * @return the serviceId
	 */
	String getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId
	 *            the serviceId to set
	 */
	void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	/**
	 * @return the operationId
	 */
	String getOperationId() {
		return operationId;
	}

	/**
	 * @param operationId
	 *            the operationId to set
	 */
	void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	/**
	 * @return the objectId
	 */
	String getObjectId() {
		return objectId;
	}

	/**
	 * @param objectId
	 *            the objectId to set
	 */
	void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * @return the operationType
	 */
	String getOperationType() {
		return operationType;
	}

	/**
	 * @param operationType
	 *            the operationType to set
	 */
	void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	/**
	 * @return the appVersion
	 */
	String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
