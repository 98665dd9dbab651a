package com.wellato.adapter.metadata.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A piece of a back end's metadata, such as a schema, a table or a column: its type and name, the
 * piece it belongs to, its parts and its properties.
 */
public class Metadata {

    private final String type;
    private final String name;
    private final Metadata parent;
    private final List<Metadata> children = new ArrayList<>();
    private final Map<String, String> properties = new LinkedHashMap<>();

    /**
     * @param parent the piece this one belongs to, or null
     */
    public Metadata(final String type, final String name, final Metadata parent) {
        this.type = type;
        this.name = name;
        this.parent = parent;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Metadata getParent() {
        return parent;
    }

    /**
     * @return the parts, changeable
     */
    public List<Metadata> getChildren() {
        return children;
    }

    /**
     * @return the properties, changeable
     */
    public Map<String, String> getProperties() {
        return properties;
    }
}
