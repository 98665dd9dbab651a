/*
 * Holds an object's client metadata as a mutable bean. getObjectDtoFromObject fills it from a
 * definition and the object params set its settings, and Gson writes and reads it whole as the
 * object of a diff entry.
 */
package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.registry.impl.ActionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The metadata of an object of an object service as clients get it: name, group, primary key
 * (and keys dropped from it), fields, relations and the object's settings.
 */
public class ObjectDto extends ActionBean {

    private static final long serialVersionUID = 1L;

    /**
     * Gson writes these under their Java names, so they stay in snake_case as the JSON keys.
     */
    private String name;
    private String object_group;
    /**
     * Taken from the definition's key fields in order; null until set, and then left out of the
     * JSON.
     */
    private List<String> key;
    /**
     * Null unless set; DeleteKeys exposes its list directly.
     */
    private DeleteKeys delete_keys;
    /**
     * Both lists start empty so that callers can add to what the getters return; the setters
     * replace a list itself.
     */
    private List<FieldDto> fields = new ArrayList<>();
    private List<RelationshipDto> relationships = new ArrayList<>();
    private String cache_timeout;
    /**
     * Primitive, so it is false unless set and is always written to JSON.
     */
    private boolean offline;
    private String conflict_policy;
    private String storage;
    private String softdelete_field;

    /**
     * MetadataUtils passes an empty action for metadata built from a definition, and ObjectBean
     * passes its own action.
     */
    public ObjectDto(final String action) {
        super(action);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getObject_group() {
        return object_group;
    }

    public void setObject_group(final String object_group) {
        this.object_group = object_group;
    }

    public List<String> getKey() {
        return key;
    }

    public void setKey(final List<String> key) {
        this.key = key;
    }

    public DeleteKeys getDelete_keys() {
        return delete_keys;
    }

    public void setDelete_keys(final DeleteKeys delete_keys) {
        this.delete_keys = delete_keys;
    }

    public List<FieldDto> getFields() {
        return fields;
    }

    public void setFields(final List<FieldDto> fields) {
        this.fields = fields;
    }

    public List<RelationshipDto> getRelationships() {
        return relationships;
    }

    public void setRelationships(final List<RelationshipDto> relationships) {
        this.relationships = relationships;
    }

    public String getCache_timeout() {
        return cache_timeout;
    }

    public void setCache_timeout(final String cache_timeout) {
        this.cache_timeout = cache_timeout;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(final boolean offline) {
        this.offline = offline;
    }

    public String getConflict_policy() {
        return conflict_policy;
    }

    public void setConflict_policy(final String conflict_policy) {
        this.conflict_policy = conflict_policy;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(final String storage) {
        this.storage = storage;
    }

    public String getSoftdelete_field() {
        return softdelete_field;
    }

    public void setSoftdelete_field(final String softdelete_field) {
        this.softdelete_field = softdelete_field;
    }
}
