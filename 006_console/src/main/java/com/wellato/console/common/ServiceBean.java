/*
 * A plain bean with no logic. The lists and strings are null and both flags are false until their
 * setters are called.
 */
package com.wellato.console.common;

import java.util.List;

/**
 * The service the service test page shows: its app, service or object id, parameter names and
 * whether request and response pass through unchanged.
 */
public class ServiceBean {

	private String appId;

	private String serviceId;

	private String objectId;

	/**
	 * This is null until set. The getter hands back the same list, so changes made through it show
	 * up in this bean.
	 */
	private List<String> paramNames;

	/**
	 * The pass-through flags are primitive booleans, so an unset flag reads as false, not null.
	 */
	private boolean requestPassThrough;

	private boolean responsePassThrough;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public List<String> getParamNames() {
		return paramNames;
	}

	public void setParamNames(List<String> paramNames) {
		this.paramNames = paramNames;
	}

	public boolean isRequestPassThrough() {
		return requestPassThrough;
	}

	public void setRequestPassThrough(boolean requestPassThrough) {
		this.requestPassThrough = requestPassThrough;
	}

	public boolean isResponsePassThrough() {
		return responsePassThrough;
	}

	public void setResponsePassThrough(boolean responsePassThrough) {
		this.responsePassThrough = responsePassThrough;
	}
}
