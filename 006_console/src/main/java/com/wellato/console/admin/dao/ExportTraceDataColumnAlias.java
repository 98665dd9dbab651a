/*
 * Maps the request and response payload columns of a trace export query to result aliases and blob
 * types, and renders them as an SQL select list.
 */
package com.wellato.console.admin.dao;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.hibernate.type.BlobType;
import org.hibernate.type.Type;

public enum ExportTraceDataColumnAlias {
    requestPayload("req.payload", BlobType.INSTANCE), responsePayload("res.payload", BlobType.INSTANCE);

    private final String columnName;
    private final Type   type;

    private ExportTraceDataColumnAlias(String columnName, Type type) {
        this.columnName = columnName;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Each constant becomes "column AS constantName", joined by comma and newline, e.g.
     * "req.payload AS requestPayload".
     */
    public static String getAllColumNames() {
        return String.join(",\n", Arrays.stream(values())
                .map(ca -> ca.getColumnName() + " AS " + ca)
                .collect(Collectors.toList()));
    }
}
