package com.solvavo.middleware.registry.impl;

/**
 * The change of one part of an object (a field or a relation) with the part's metadata.
 *
 * @param <T> the metadata type (FieldDto, RelationshipDto)
 */
public class ObjectMetadataBean<T> extends ActionBean {

    private static final long serialVersionUID = 1L;

    private T metadata;

    public ObjectMetadataBean() {
    }

    public ObjectMetadataBean(final String action) {
        super(action);
    }

    public T getMetadata() {
        return metadata;
    }

    public void setMetadata(final T metadata) {
        this.metadata = metadata;
    }
}
