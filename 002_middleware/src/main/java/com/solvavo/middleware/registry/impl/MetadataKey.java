/*
 * Immutable key for a part of an object in ObjectBean's map. Equality and hash come from the name
 * and type together, so a field and a relation with the same name stay separate entries.
 */
package com.solvavo.middleware.registry.impl;

import java.io.Serializable;
import java.util.Objects;

/**
 * Names a part of an object: its name and the registry class of the part (Field, Relation).
 */
public final class MetadataKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String type;

    public MetadataKey(final String name, final String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MetadataKey)) {
            return false;
        }
        final MetadataKey that = (MetadataKey) other;
        // Objects.equals allows null on either side, so keys with null names and equal types are
        // equal, and hashCode agrees with this.
        return Objects.equals(name, that.name) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
