/*
 * An empty mapped superclass that makes subclasses serializable; it adds no mapped fields or
 * columns.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

/**
 * Base Entity class
 * 
 */

@MappedSuperclass
public class ParentBaseEntity implements Serializable {

	private static final long serialVersionUID = -3667180310130925980L;

}
