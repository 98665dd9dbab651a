/*
 * Builds one INSERT statement from the table name and column configs when constructed. The log4j
 * base manager then drives each cycle: connectAndStart opens a connection with auto-commit off and
 * prepares the statement, writeInternal executes it once per event, and commitAndClose commits and
 * releases everything. The connection and statement fields are shared state that connectAndStart
 * sets and closeResources clears, so every write depends on an earlier connectAndStart in the same
 * cycle. Managers are shared by name through getManager and FACTORY.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AppenderLoggingException;
import org.apache.logging.log4j.core.appender.ManagerFactory;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseManager;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;

/**
 * Inserts log events into a table, one row per event, with one statement parameter per column.
 * Events are committed when the buffer is flushed, or one by one without a buffer.
 */
public final class MfJdbcDatabaseManager extends AbstractDatabaseManager {

    /**
     * getManager calls this only when no manager of the given name exists yet; otherwise it
     * returns the existing manager.
     */
    private static final ManagerFactory<MfJdbcDatabaseManager, FactoryData> FACTORY = (name, data) -> new MfJdbcDatabaseManager(
            name, data);

    private final ConnectionSource connectionSource;
    private final MfColumnConfig[] columnConfigs;
    private final String sqlStatement;
    private Connection connection;
    private PreparedStatement statement;

    private MfJdbcDatabaseManager(final String name, final FactoryData data) {
        super(name, data.getBufferSize(), data.getLayout());
        this.connectionSource = data.connectionSource;
        this.columnConfigs = data.columnConfigs;
        // For columns time and msg on table LOGS this builds INSERT INTO LOGS (time, msg) VALUES
        // (?, ?). It produces one placeholder per column, in column order, which writeInternal
        // relies on when it numbers the parameters.
        this.sqlStatement = "INSERT INTO " + data.tableName + " ("
                + Arrays.stream(columnConfigs).map(MfColumnConfig::getColumnName).collect(Collectors.joining(", "))
                + ") VALUES (" + Arrays.stream(columnConfigs).map(c -> "?").collect(Collectors.joining(", ")) + ")";
    }

    public static MfJdbcDatabaseManager getJdbcDatabaseManager(final String name, final int bufferSize,
            final Layout<? extends Serializable> layout, final ConnectionSource connectionSource, final String tableName,
            final MfColumnConfig[] columnConfigs) {
        return getManager(name, new FactoryData(bufferSize, layout, connectionSource, tableName, columnConfigs), FACTORY);
    }

    @Override
    protected void startupInternal() {
        // connections are opened for each write or flush
    }

    @Override
    protected boolean shutdownInternal() {
        // With no open connection there is nothing pending, so shutdown reports success. Otherwise
        // it commits the pending rows before closing.
        return connection == null || commitAndClose();
    }

    @Override
    protected void connectAndStart() {
        try {
            connection = connectionSource.getConnection();
            // Auto-commit is off so the rows of a cycle stay pending until commitAndClose commits
            // them together.
            connection.setAutoCommit(false);
            statement = connection.prepareStatement(sqlStatement);
        } catch (final SQLException e) {
            // Releases whatever was opened before the failure, for example the connection when
            // prepareStatement threw.
            closeResources();
            throw new AppenderLoggingException("Cannot connect to the database to write log events: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(final LogEvent event, final Serializable serializable) {
        try {
            // JDBC parameters start at 1 and advance in column order, matching the placeholders
            // built in the constructor.
            int index = 1;
            for (final MfColumnConfig column : columnConfigs) {
                if (column.isEventTimestamp()) {
                    // Uses the time recorded on the event, not the time of insertion.
                    statement.setTimestamp(index++, new Timestamp(event.getTimeMillis()));
                } else {
                    statement.setString(index++, column.getLayout().toSerializable(event));
                }
            }
            statement.executeUpdate();
        } catch (final SQLException e) {
            throw new AppenderLoggingException("Cannot write a log event to the database: " + e.getMessage(), e);
        }
    }

    @Override
    protected boolean commitAndClose() {
        try {
            // A missing or already closed connection has nothing to commit, and the method still
            // returns true.
            if (connection != null && !connection.isClosed()) {
                connection.commit();
            }
            return true;
        } catch (final SQLException e) {
            throw new AppenderLoggingException("Cannot commit log events to the database: " + e.getMessage(), e);
        } finally {
            // Runs whether the commit succeeded or threw, so the resources are released and the
            // fields reset before the next connectAndStart.
            closeResources();
        }
    }

    private void closeResources() {
        try {
            if (statement != null) {
                statement.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (final SQLException e) {
            // A failure to close is only logged, so it does not replace an exception thrown by the
            // commit.
            logWarn("Cannot close the database connection of the log appender", e);
        } finally {
            // Set to null even if closing threw, so shutdownInternal afterwards sees no
            // connection.
            statement = null;
            connection = null;
        }
    }

    /**
     * Carries the constructor's inputs through getManager to FACTORY; the buffer size and layout
     * go to the base class.
     */
    private static final class FactoryData extends AbstractDatabaseManager.AbstractFactoryData {
        private final ConnectionSource connectionSource;
        private final String tableName;
        private final MfColumnConfig[] columnConfigs;

        FactoryData(final int bufferSize, final Layout<? extends Serializable> layout,
                final ConnectionSource connectionSource, final String tableName, final MfColumnConfig[] columnConfigs) {
            super(bufferSize, layout);
            this.connectionSource = connectionSource;
            this.tableName = tableName;
            this.columnConfigs = columnConfigs;
        }
    }
}
