/*
 * Wraps a mutable list of Endpoint objects, starting empty, behind one getter and one setter.
 */
package com.wellato.sd.entity;

import java.util.ArrayList;
import java.util.List;

public class Endpoints {
	private List<Endpoint> endpoints = new ArrayList<Endpoint>();

	public List<Endpoint> getEndpoint() {
		return endpoints;
	}

	public void setEndpoint(List<Endpoint> endpoints) {
		this.endpoints = endpoints;
	}
}
