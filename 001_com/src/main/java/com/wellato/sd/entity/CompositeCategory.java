package com.wellato.sd.entity;

/**
 * A category node above an application; Service.getRoot takes its parent as the service root.
 */
public class CompositeCategory {

	private Object parent;

	public Object getParent() {
		return parent;
	}
}
