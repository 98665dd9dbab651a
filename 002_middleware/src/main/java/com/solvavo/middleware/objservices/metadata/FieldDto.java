/*
 * Holds one field's client metadata as a mutable bean. MetadataUtils sets its name and datatype
 * directly and the other settings through FieldParamEnum.setFieldDtoValue, and Gson writes and
 * reads it as the value of a field entry in a diff.
 */
package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.registry.impl.ActionBean;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The metadata of a field of an object as clients get it, with the names of the settings that
 * changed in the publish that made it (FieldParamEnum names).
 */
public class FieldDto extends ActionBean {

    private static final long serialVersionUID = 1L;

    /**
     * Gson writes fields under their Java names, so these snake_case names are the JSON keys;
     * renaming one changes the serialized form.
     */
    private String name;
    private String datatype;
    private String source_datatype;
    private boolean auto_generated;
    /**
     * A new FieldDto allows create, update and null unless a field param says otherwise;
     * primitives are always written, so a read-back diff keeps their values.
     */
    private boolean creatable = true;
    private boolean updatable = true;
    private boolean nullable = true;
    /**
     * Boxed, so an unset length stays null and the default Gson leaves it out of the JSON.
     */
    private Integer length;
    /**
     * Insertion-ordered; the setter replaces the set itself, null included.
     */
    private Set<String> updatedParamsSet = new LinkedHashSet<>();

    /**
     * The action is empty when built as part of a whole object, a diff action for a changed field,
     * or null for none.
     */
    public FieldDto(final String action) {
        super(action);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(final String datatype) {
        this.datatype = datatype;
    }

    public String getSource_datatype() {
        return source_datatype;
    }

    public void setSource_datatype(final String source_datatype) {
        this.source_datatype = source_datatype;
    }

    public boolean isAuto_generated() {
        return auto_generated;
    }

    public void setAuto_generated(final boolean auto_generated) {
        this.auto_generated = auto_generated;
    }

    public boolean isCreatable() {
        return creatable;
    }

    public void setCreatable(final boolean creatable) {
        this.creatable = creatable;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(final boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(final boolean nullable) {
        this.nullable = nullable;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(final Integer length) {
        this.length = length;
    }

    public Set<String> getUpdatedParamsSet() {
        return updatedParamsSet;
    }

    public void setUpdatedParamsSet(final Set<String> updatedParamsSet) {
        this.updatedParamsSet = updatedParamsSet;
    }
}
