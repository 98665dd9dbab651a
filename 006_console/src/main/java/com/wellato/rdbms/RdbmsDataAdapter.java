/*
 * Opens JDBC connections for the adapter framework and reports every outcome through the
 * AsyncHandler rather than by throwing. initialize only checks for a URL and stores the connection
 * properties in the Context. getConnection opens the connection lazily on first use and keeps it
 * in the same Context, where testConnection and the metadata explorer share it. login opens a
 * separate connection from the credentials and closes it at once, so it leaves nothing in the
 * Context. destroy removes the connection and the properties and closes the connection.
 */
package com.wellato.rdbms;

import com.wellato.adapter.DataAdapter;
import com.wellato.adapter.connection.ConnectionProperties;
import com.wellato.adapter.exception.DataAdapterException;
import com.wellato.adapter.handler.AsyncHandler;
import com.wellato.adapter.metadata.MetadataExplorer;
import com.wellato.adapter.model.Context;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The relational database adapter, over JDBC: the connection settings are the JDBC URL
 * (rdbmsConnectionUrl), the user (rdbmsUserId) and the password (Password), the names of a
 * service definition's RDBMS settings. The connection is opened on first use and closed by
 * destroy; login checks that a connection opens with the given settings.
 */
public class RdbmsDataAdapter implements DataAdapter {

    private static final Logger LOGGER = Logger.getLogger(RdbmsDataAdapter.class);

    /**
     * Keys read from the ConnectionProperties; open passes them to DriverManager as URL, user and
     * password.
     */
    static final String CONNECTION_URL = "rdbmsConnectionUrl";
    static final String USER_ID = "rdbmsUserId";
    static final String PASSWORD = "Password";

    /**
     * Context attribute names under which the settings and the open connection are kept between
     * calls.
     */
    private static final String PROPERTIES_ATTRIBUTE = "rdbmsConnectionProperties";
    private static final String CONNECTION_ATTRIBUTE = "rdbmsConnection";
    private static final int VALIDATION_TIMEOUT_SECONDS = 10;

    /**
     * The explorer is given this adapter so that it reads metadata over the Context's shared
     * connection.
     */
    private final RdbmsMetadataExplorer metadataExplorer = new RdbmsMetadataExplorer(this);

    @Override
    public void initialize(final ConnectionProperties connectionProperties, final Context context,
            final AsyncHandler<Void> handler) {
        // With a blank URL nothing is stored, so a later getConnection on this Context fails with
        // "not initialized".
        if (StringUtils.isBlank(connectionProperties.getProperty(CONNECTION_URL))) {
            handler.onError(new DataAdapterException("The connection properties have no " + CONNECTION_URL), context);
            return;
        }
        context.setAttribute(PROPERTIES_ATTRIBUTE, connectionProperties);
        handler.onSuccess(null, context);
    }

    @Override
    public void testConnection(final AsyncHandler<Void> handler, final Context context) {
        try {
            // isValid waits at most VALIDATION_TIMEOUT_SECONDS for the database to answer; an
            // SQLException from it is wrapped below.
            if (getConnection(context).isValid(VALIDATION_TIMEOUT_SECONDS)) {
                handler.onSuccess(null, context);
            } else {
                handler.onError(new DataAdapterException("The database connection is not valid"), context);
            }
        } catch (DataAdapterException e) {
            handler.onError(e, context);
        } catch (SQLException e) {
            handler.onError(new DataAdapterException(e.getMessage(), e), context);
        }
    }

    @Override
    public void login(final Map<String, Object> credentials, final Context context, final AsyncHandler<Void> handler) {
        // The credentials map is wrapped as connection properties, so it must use the same three
        // keys; the connection is closed when the block ends.
        try (Connection connection = open(new ConnectionProperties(credentials))) {
            LOGGER.D().debugLog(Logger.T, "Signed in to {}", connection.getMetaData().getURL());
            handler.onSuccess(null, context);
        } catch (DataAdapterException e) {
            handler.onError(e, context);
        } catch (SQLException e) {
            handler.onError(new DataAdapterException(e.getMessage(), e), context);
        }
    }

    @Override
    public void destroy(final Context context, final AsyncHandler<Void> handler) {
        // Both attributes are removed before closing, so the Context holds no connection or
        // settings even when close fails, and a later getConnection reports the adapter as not
        // initialized.
        final Connection connection = (Connection) context.removeAttribute(CONNECTION_ATTRIBUTE);
        context.removeAttribute(PROPERTIES_ATTRIBUTE);
        try {
            if (connection != null) {
                connection.close();
            }
            handler.onSuccess(null, context);
        } catch (SQLException e) {
            handler.onError(new DataAdapterException(e.getMessage(), e), context);
        }
    }

    @Override
    public MetadataExplorer getMetaDataExplorer() {
        return metadataExplorer;
    }

    /**
     * @return the context's connection, opened with its settings when it has none yet
     */
    Connection getConnection(final Context context) throws DataAdapterException {
        // The connection cached in the Context; it is opened once and reused until destroy removes
        // it.
        Connection connection = (Connection) context.getAttribute(CONNECTION_ATTRIBUTE);
        if (connection == null) {
            final ConnectionProperties properties = (ConnectionProperties) context.getAttribute(PROPERTIES_ATTRIBUTE);
            if (properties == null) {
                throw new DataAdapterException("The adapter is not initialized");
            }
            connection = open(properties);
            context.setAttribute(CONNECTION_ATTRIBUTE, connection);
        }
        return connection;
    }

    private static Connection open(final ConnectionProperties properties) throws DataAdapterException {
        try {
            return DriverManager.getConnection(properties.getProperty(CONNECTION_URL), properties.getProperty(USER_ID),
                    properties.getProperty(PASSWORD));
        } catch (SQLException e) {
            // Every connection failure reaches callers as a DataAdapterException carrying the
            // driver's message.
            throw new DataAdapterException("Connecting to the database failed: " + e.getMessage(), e);
        }
    }
}
