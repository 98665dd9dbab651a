/*
 * Describes the service a scheduled job calls: the endpoint parts, operation, request body data,
 * headers, security level, login settings and nested auth credentials.
 * JobServiceExecutorByServerUrl reads it to build and authenticate the request. Jackson leaves out
 * null fields when it writes the bean.
 */
package com.wellato.console.job;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are omitted from JSON output. The header map starts empty, so it is written as an
 * empty object unless it is set to null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class JobServiceInfoBean implements Serializable {

    private static final long serialVersionUID = -4895911290397840577L;
    
    private String version;
	/**
	 * The value "objSer", in any case, sends the request through the object-service handler; any
	 * other value uses a plain POST.
	 */
	private String serviceType;
	private String serviceName;
	private String objectName;
	/**
	 * The executor compares this without regard to case against get and getBinary to choose
	 * whether payLoad or postData is recorded with the response.
	 */
	private String operationName;
	/**
	 * Starts as a non-null empty map. The getter returns this same instance, so changes made by
	 * callers alter the bean.
	 */
	private Map<String, String> requestheaderMap = new HashMap<String, String>();
	private String payLoad;
	private String queryParams;
	private String objectType;
	private String serviceExecutionType;
	private String serverUrl;
	private String postData;
	/**
	 * A null value or "public" in any case skips the gateway login.
	 */
	private String operationSecurityLevel;
	private String serviceAuthType;
	/**
	 * Must equal a LoginTypes constant name exactly, because the executor converts it with
	 * valueOf.
	 */
	private String loginType;
	/**
	 * Must equal a ServiceType constant name exactly, for the same valueOf conversion.
	 */
	private String gatewayServiceType;
	/**
	 * Its password is held encrypted, and the executor decrypts it in place before logging in.
	 */
	private ServiceAuthInfoBean serviceAuthInfo;
	
	public String getServerUrl() {
		return serverUrl;
	}
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getObjectName() {
		return objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
	public Map<String, String> getRequestheaderMap() {
		return requestheaderMap;
	}
	public void setRequestheaderMap(Map<String, String> requestheaderMap) {
		this.requestheaderMap = requestheaderMap;
	}
	public String getPayLoad() {
		return payLoad;
	}
	public void setPayLoad(String payLoad) {
		this.payLoad = payLoad;
	}
	public String getQueryParams() {
		return queryParams;
	}
	public void setQueryParams(String queryParams) {
		this.queryParams = queryParams;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public String getServiceExecutionType() {
		return serviceExecutionType;
	}
	public void setServiceExecutionType(String serviceExecutionType) {
		this.serviceExecutionType = serviceExecutionType;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getPostData() {
		return postData;
	}
	public void setPostData(String postData) {
		this.postData = postData;
	}
	public String getOperationSecurityLevel() {
		return operationSecurityLevel;
	}
	public void setOperationSecurityLevel(String operationSecurityLevel) {
		this.operationSecurityLevel = operationSecurityLevel;
	}
	public String getServiceAuthType() {
		return serviceAuthType;
	}
	public void setServiceAuthType(String serviceAuthType) {
		this.serviceAuthType = serviceAuthType;
	}
	public String getLoginType() {
		return loginType;
	}
	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}
	public ServiceAuthInfoBean getServiceAuthInfo() {
		return serviceAuthInfo;
	}
	public void setServiceAuthInfo(ServiceAuthInfoBean serviceAuthInfo) {
		this.serviceAuthInfo = serviceAuthInfo;
	}
	public String getGatewayServiceType() {
		return gatewayServiceType;
	}
	public void setGatewayServiceType(String gatewayServiceType) {
		this.gatewayServiceType = gatewayServiceType;
	}

}
