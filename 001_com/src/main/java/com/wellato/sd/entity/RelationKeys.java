package com.wellato.sd.entity;

/**
 * A key pair of a Relationship; only used as its list element type.
 */
public class RelationKeys {
}
