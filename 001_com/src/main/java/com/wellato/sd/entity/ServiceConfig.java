/*
 * Holds a service's list of config-param entries for JAXB, plus a back link to the owning Service
 * that afterUnmarshal fills after XML reading. getCopy builds a new config with a copy of each
 * entry.
 */
package com.wellato.sd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class ServiceConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ConfigParam> serviceConfig = new ArrayList<ConfigParam>();
	private Service parent;

	public ServiceConfig() {
		super();
	}

	/**
	 * @return the serviceConfig
	 */
	@XmlElement(name = "config-param")
	public List<ConfigParam> getServiceConfig() {
		// A null list is replaced by a new empty list on every call and is not stored, so
		// additions made to it are lost.
		return (serviceConfig == null) ? new ArrayList<ConfigParam>() : serviceConfig;
	}

	/**
	 * @param serviceConfig
	 *            the serviceConfig to set
	 */
	public void setServiceConfig(List<ConfigParam> serviceConfig) {
		this.serviceConfig = serviceConfig;
	}

	/**
	 * @return the parent
	 */
	@XmlTransient
	public Service getParent() {
		return parent;
	}

	/**
	 * @param parent
	 *            the parent to set
	 */
	public void setParent(Service parent) {
		this.parent = parent;
	}

	public ServiceConfig getCopy() {
		ServiceConfig sConfig = new ServiceConfig();

		List<ConfigParam> newConfig = sConfig.getServiceConfig();
		// Iterates the raw field rather than the getter, so a null list throws
		// NullPointerException here. The copy's parent is left null.
		for (Iterator<ConfigParam> itr = this.serviceConfig.iterator(); itr.hasNext();) {
			ConfigParam param = itr.next().getCopy();
			newConfig.add(param);
		}

		return sConfig;
	}

	@SuppressWarnings("unused")
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		// Casts without checking, so an enclosing object that is not a Service throws
		// ClassCastException.
		this.parent = (Service) parent;
	}
}
