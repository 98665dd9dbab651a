/*
 * Mutable view bean describing one service for display: its owning app, identifiers, type,
 * endpoint, input and output parameter lists, headers, a body pass-through flag and a map of
 * source services for orchestration parameters. String fields start as empty strings and the
 * collections start empty, so a fresh instance returns no nulls. Getters hand out the stored
 * collections themselves, so adding to a returned list changes this bean. Setters store the
 * reference they receive, including null.
 */
package com.wellato.console.admin.ui.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisplayServiceView {
	private String appId = "";
	private String appName = "";
	private String serviceId = "";
	private String serviceType = "";
	private List<ParamBean> serviceInputParams;
	private List<ParamBean> serviceOutputParams;
	private List<ParamBean> headersParams;
	private String endPointURL = "";
	private boolean isBodyPassThrough = false;
	/**
	 * Maps a string key to a list of strings; it is reached through getSourceServiceForOrchParams
	 * and its setter, whose names differ from the field's.
	 */
	private Map<String, List<String>> sourceServicesForOrchParams;

	/**
	 * The collections are created here, so each instance owns its own lists and map.
	 */
	public DisplayServiceView() {
		this.serviceInputParams = new ArrayList<ParamBean>();
		this.serviceOutputParams = new ArrayList<ParamBean>();
		this.headersParams = new ArrayList<ParamBean>();
		this.sourceServicesForOrchParams = new HashMap<String, List<String>>();
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public List<ParamBean> getServiceInputParams() {
		return serviceInputParams;
	}

	public void setServiceInputParams(List<ParamBean> serviceInputParams) {
		this.serviceInputParams = serviceInputParams;
	}

	public List<ParamBean> getServiceOutputParams() {
		return serviceOutputParams;
	}

	public void setServiceOutputParams(List<ParamBean> serviceOutputParams) {
		this.serviceOutputParams = serviceOutputParams;
	}

	public List<ParamBean> getHeadersParams() {
		return headersParams;
	}

	public void setHeadersParams(List<ParamBean> headersParams) {
		this.headersParams = headersParams;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getEndPointURL() {
		return endPointURL;
	}

	public void setEndPointURL(String endPointURL) {
		this.endPointURL = endPointURL;
	}

	public boolean isBodyPassThrough() {
		return isBodyPassThrough;
	}

	public void setBodyPassThrough(boolean isBodyPassThroughInput) {
		this.isBodyPassThrough = isBodyPassThroughInput;
	}

	public Map<String, List<String>> getSourceServiceForOrchParams() {
		return sourceServicesForOrchParams;
	}

	public void setSourceServiceForOrchParams(
			Map<String, List<String>> sourceServiceForOrchParams) {
		this.sourceServicesForOrchParams = sourceServiceForOrchParams;
	}

}
