/*
 * Holds two Relationship lists, input and output, which start out empty and mutable. The getters
 * return the live lists, so callers can add to them directly.
 */
package com.wellato.sync.util;

import com.wellato.sync.syncconfig.Relationship;

import java.util.ArrayList;
import java.util.List;

public class PruneSyncObject {
	private List<Relationship> inputRelationships;
	private List<Relationship> outputRelationships;

	public PruneSyncObject() {
		inputRelationships = new ArrayList<Relationship>();
		outputRelationships = new ArrayList<Relationship>();
	}

	public List<Relationship> getInputRelationships() {
		return inputRelationships;
	}

	/**
	 * The reference is stored as given; passing null replaces the empty list, and later getter
	 * calls then return null.
	 */
	public void setInputRelationships(List<Relationship> inputRelationships) {
		this.inputRelationships = inputRelationships;
	}

	public List<Relationship> getOutputRelationships() {
		return outputRelationships;
	}

	public void setOutputRelationships(List<Relationship> outputRelationships) {
		this.outputRelationships = outputRelationships;
	}
}
