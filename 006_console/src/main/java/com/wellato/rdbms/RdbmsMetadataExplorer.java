/*
 * Lists a database's structure in two levels and describes single tables, using the adapter's
 * shared connection for the Context. explore with no parent returns the schemas; with a schema as
 * parent it returns that schema's tables and views matching the name pattern. fetchDetails takes a
 * table entry and returns a new table entry whose children are its columns. When the driver does
 * not support schemas in table definitions, catalogs are used as schemas throughout, so the parent
 * name goes in the catalog argument instead of the schema argument. Failures go to the handler's
 * onError, never thrown.
 */
package com.wellato.rdbms;

import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.metadata.MetadataFormatter;
import com.wellato.adapter.metadata.model.Metadata;
import com.wellato.adapter.model.Context;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The metadata of a relational database through JDBC's DatabaseMetaData: its schemas (the
 * catalogs of a database that names them so, such as MySQL and MariaDB), the tables and views of a
 * schema, and the columns of a table with their type, size, nullability and primary key.
 */
class RdbmsMetadataExplorer implements MetadataExplorer {

    /**
     * Metadata type names: schema entries have no parent, table entries have a schema parent, and
     * column entries have a table parent.
     */
    static final String SCHEMA = "schema";
    static final String TABLE = "table";
    static final String COLUMN = "column";

    private final RdbmsDataAdapter adapter;
    private final RdbmsMetadataFormatter formatter = new RdbmsMetadataFormatter();

    RdbmsMetadataExplorer(final RdbmsDataAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void explore(final Context context, final String namePattern, final Metadata parent,
            final AsyncHandler<List<Metadata>> handler) {
        try {
            final DatabaseMetaData databaseMetaData = adapter.getConnection(context).getMetaData();
            final List<Metadata> found = new ArrayList<>();
            // A null parent means the top level, so the result is the list of schemas and the name
            // pattern is not applied.
            if (parent == null) {
                for (String schema : schemas(databaseMetaData)) {
                    found.add(new Metadata(SCHEMA, schema, null));
                }
            } else {
                final boolean catalogs = usesCatalogs(databaseMetaData);
                // A null name pattern matches every table, because "%" is the JDBC wildcard for
                // any name.
                try (ResultSet tables = databaseMetaData.getTables(catalogs ? parent.getName() : null,
                        catalogs ? null : parent.getName(), namePattern == null ? "%" : namePattern,
                        new String[] { "TABLE", "VIEW" })) {
                    while (tables.next()) {
                        found.add(new Metadata(TABLE, tables.getString("TABLE_NAME"), parent));
                    }
                }
            }
            handler.onSuccess(found, context);
        } catch (DataAdapterException e) {
            handler.onError(e, context);
        } catch (SQLException e) {
            handler.onError(new DataAdapterException(e.getMessage(), e), context);
        }
    }

    @Override
    public void fetchDetails(final Context context, final Metadata metadata, final AsyncHandler<Metadata> handler) {
        try {
            // Only table entries can be described; a schema or column entry is reported as an
            // error.
            if (!TABLE.equals(metadata.getType())) {
                throw new DataAdapterException("Details are read of tables only, not of a " + metadata.getType());
            }
            final Connection connection = adapter.getConnection(context);
            final DatabaseMetaData databaseMetaData = connection.getMetaData();
            final boolean catalogs = usesCatalogs(databaseMetaData);
            // Exactly one of catalog and schema is set, chosen the same way as in explore, so the
            // parent name is looked up where explore found it.
            final String catalog = catalogs ? metadata.getParent().getName() : null;
            final String schema = catalogs ? null : metadata.getParent().getName();
            // Primary key column names are read first so each column can be flagged as it is read.
            final Set<String> primaryKey = new HashSet<>();
            try (ResultSet keys = databaseMetaData.getPrimaryKeys(catalog, schema, metadata.getName())) {
                while (keys.next()) {
                    primaryKey.add(keys.getString("COLUMN_NAME"));
                }
            }
            // A new table entry is built with the same name and parent, so the caller's entry is
            // left without children.
            final Metadata table = new Metadata(TABLE, metadata.getName(), metadata.getParent());
            try (ResultSet columns = databaseMetaData.getColumns(catalog, schema, metadata.getName(), "%")) {
                while (columns.next()) {
                    final Metadata column = new Metadata(COLUMN, columns.getString("COLUMN_NAME"), table);
                    column.getProperties().put("type", columns.getString("TYPE_NAME"));
                    column.getProperties().put("size", columns.getString("COLUMN_SIZE"));
                    // Nullable is "true" only for columnNullable; columnNullableUnknown is
                    // reported as "false".
                    column.getProperties().put("nullable",
                            String.valueOf(columns.getInt("NULLABLE") == DatabaseMetaData.columnNullable));
                    column.getProperties().put("primaryKey", String.valueOf(primaryKey.contains(column.getName())));
                    table.getChildren().add(column);
                }
            }
            // A table with no columns is taken as not found, since getColumns gives no rows for a
            // name that matches no table.
            if (table.getChildren().isEmpty()) {
                throw new DataAdapterException("No table " + metadata.getName() + " in " + metadata.getParent().getName());
            }
            handler.onSuccess(table, context);
        } catch (DataAdapterException e) {
            handler.onError(e, context);
        } catch (SQLException e) {
            handler.onError(new DataAdapterException(e.getMessage(), e), context);
        }
    }

    @Override
    public MetadataFormatter getMetadataFormatter() {
        return formatter;
    }

    private static List<String> schemas(final DatabaseMetaData databaseMetaData) throws SQLException {
        final List<String> schemas = new ArrayList<>();
        final boolean catalogs = usesCatalogs(databaseMetaData);
        // The catalog result set names its column TABLE_CAT and the schema result set names it
        // TABLE_SCHEM, so the column read follows the same choice.
        try (ResultSet rows = catalogs ? databaseMetaData.getCatalogs() : databaseMetaData.getSchemas()) {
            while (rows.next()) {
                schemas.add(rows.getString(catalogs ? "TABLE_CAT" : "TABLE_SCHEM"));
            }
        }
        return schemas;
    }

    private static boolean usesCatalogs(final DatabaseMetaData databaseMetaData) throws SQLException {
        // For example, a driver that returns false here, such as one for MySQL, has its catalogs
        // listed and searched as the schemas.
        return !databaseMetaData.supportsSchemasInTableDefinitions();
    }
}
