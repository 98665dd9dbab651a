/*
 * JAXB bean that pairs the client-side and the server-side filter parameter lists of a sync
 * object. Either element may be absent, and its getter then returns null rather than an empty
 * list.
 */
package com.wellato.sync.syncconfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The filter parameters of a sync object, on the client and on the server.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FilterParameters {

	@XmlElement(name = "ClientFilterParameters")
	private FilterParameterList clientFilterParameters;

	@XmlElement(name = "ServerFilterParameters")
	private FilterParameterList serverFilterParameters;

	/**
	 * Unlike FilterParameterList.getFilterParameter, this getter creates nothing on first call, so
	 * callers must check for null.
	 */
	public FilterParameterList getClientFilterParameters() {
		return clientFilterParameters;
	}

	public void setClientFilterParameters(FilterParameterList clientFilterParameters) {
		this.clientFilterParameters = clientFilterParameters;
	}

	public FilterParameterList getServerFilterParameters() {
		return serverFilterParameters;
	}

	public void setServerFilterParameters(FilterParameterList serverFilterParameters) {
		this.serverFilterParameters = serverFilterParameters;
	}
}
