package com.solvavo.middleware.objservices.metadata;

import com.solvavo.middleware.registry.impl.ActionBean;

/**
 * A relation of an object as clients get it: its name and kind.
 */
public class RelationshipDto extends ActionBean {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;

    public RelationshipDto(final String action) {
        super(action);
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }
}
