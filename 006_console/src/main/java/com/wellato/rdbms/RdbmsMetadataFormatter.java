/*
 * Converts relational metadata between a Metadata tree and a JSON string. toJSON writes a SCHEMA
 * node as its name alone and writes any other node as a table under its parent's schema name,
 * adding the table's columns with their properties when it has children. fromJSON reads back only
 * the schema and table names, so column details written by toJSON do not come back as children.
 */
package com.wellato.rdbms;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The relational metadata as JSON, with the names of a service definition's entity metadata: a
 * schema as {"schemaName"}, a table as {"schemaName", "tableName"} and, with its columns,
 * "fieldmetadata": [{"name", "type", "size", "nullable", "primaryKey"}].
 */
class RdbmsMetadataFormatter implements MetadataFormatter {

    static final String SCHEMA_NAME = "schemaName";
    static final String TABLE_NAME = "tableName";
    /**
     * Key of the column array, written only for a table with children and never read by fromJSON.
     */
    static final String FIELD_METADATA = "fieldmetadata";

    @Override
    public String toJSON(final Metadata metadata) {
        final JSONObject json = new JSONObject();
        // Every type other than SCHEMA takes the table branch, so such a node needs a non-null
        // parent or getParent().getName() throws.
        if (RdbmsMetadataExplorer.SCHEMA.equals(metadata.getType())) {
            json.put(SCHEMA_NAME, metadata.getName());
        } else {
            json.put(SCHEMA_NAME, metadata.getParent().getName());
            json.put(TABLE_NAME, metadata.getName());
            // A table without children gets no fieldmetadata key at all, not an empty array.
            if (!metadata.getChildren().isEmpty()) {
                final JSONArray fields = new JSONArray();
                for (Metadata column : metadata.getChildren()) {
                    final JSONObject field = new JSONObject().put("name", column.getName());
                    // Properties are copied as keys beside "name", so a property named "name"
                    // would overwrite the column name, since JSONObject.put replaces an existing
                    // key.
                    for (Map.Entry<String, String> property : column.getProperties().entrySet()) {
                        field.put(property.getKey(), property.getValue());
                    }
                    fields.put(field);
                }
                json.put(FIELD_METADATA, fields);
            }
        }
        return json.toString();
    }

    @Override
    public Metadata fromJSON(final String json) throws DataAdapterException {
        try {
            final JSONObject object = new JSONObject(json);
            // With a null default, optString returns null for an absent key, so isBlank rejects
            // absent, empty and whitespace-only names alike.
            final String schemaName = object.optString(SCHEMA_NAME, null);
            if (StringUtils.isBlank(schemaName)) {
                throw new DataAdapterException("The metadata names no " + SCHEMA_NAME);
            }
            final Metadata schema = new Metadata(RdbmsMetadataExplorer.SCHEMA, schemaName, null);
            final String tableName = object.optString(TABLE_NAME, null);
            // For example, {"schemaName":"HR","tableName":"EMP"} gives a childless TABLE node EMP
            // whose parent is SCHEMA HR, while {"schemaName":"HR"} gives just the schema.
            return StringUtils.isBlank(tableName) ? schema : new Metadata(RdbmsMetadataExplorer.TABLE, tableName, schema);
        } catch (JSONException e) {
            // Malformed JSON becomes a DataAdapterException that keeps the parser exception as its
            // cause.
            throw new DataAdapterException("The metadata is not a JSON object: " + e.getMessage(), e);
        }
    }
}
