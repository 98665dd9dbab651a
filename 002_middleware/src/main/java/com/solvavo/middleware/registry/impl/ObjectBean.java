package com.solvavo.middleware.registry.impl;

import com.solvavo.middleware.objservices.metadata.ObjectDto;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The change of one object: the object's metadata as it is to be published, and the changes of
 * its fields and relations, keyed by their name and kind.
 */
public class ObjectBean extends ActionBean {

    private static final long serialVersionUID = 1L;

    private final String objectId;

    private ObjectDto objectDto;

    private final Map<MetadataKey, ObjectMetadataBean<?>> objectMetadataMap = new LinkedHashMap<>();

    /**
     * A change of the object's parts only (empty action).
     */
    public ObjectBean(final String objectId) {
        this("", objectId);
    }

    public ObjectBean(final String action, final String objectId) {
        super(action);
        this.objectId = objectId;
        this.objectDto = new ObjectDto(action);
        this.objectDto.setName(objectId);
    }

    public String getObjectId() {
        return objectId;
    }

    public ObjectDto getObjectDto() {
        return objectDto;
    }

    public void setObjectDto(final ObjectDto objectDto) {
        this.objectDto = objectDto;
    }

    public Map<MetadataKey, ObjectMetadataBean<?>> getObjectMetadataMap() {
        return objectMetadataMap;
    }
}
