/*
 * A generic Log4j 2 appender builder that gathers a connection source, buffer size, layout, table
 * name and column configurations, then produces an MfJdbcAppender. The self-typed parameter B lets
 * each setter return the concrete subclass for chaining. build() derives a manager name from these
 * settings and asks MfJdbcDatabaseManager for a manager under that name. It wraps the manager in
 * the appender, and returns null when no columns are configured or no manager comes back.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.appender.db.jdbc.ConnectionSource;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.util.Assert;

class JdbcAppenderBuilder<B extends JdbcAppenderBuilder<B>> extends AbstractAppender.Builder<B> implements
        org.apache.logging.log4j.core.util.Builder<MfJdbcAppender> {
    
    @PluginElement("ConnectionSource")
    @Required(message = "No ConnectionSource provided")
    private ConnectionSource connectionSource;
    
    /**
     * Stays 0 when not set.
     */
    @PluginBuilderAttribute
    private int bufferSize;
    
    @PluginElement("Layout")
    private Layout<? extends Serializable> layout;
    
    @PluginBuilderAttribute
    @Required(message = "No table name provided")
    private String tableName;
    
    @PluginElement("ColumnConfigs")
    private MfColumnConfig[] columnConfigs;
    
    public B setConnectionSource(final ConnectionSource inputConnectionSource) {
        this.connectionSource = inputConnectionSource;
        return asBuilder();
    }
    
    public B setBufferSize(final int inputBufferSize) {
        this.bufferSize = inputBufferSize;
        return asBuilder();
    }

    @Override
    public B setLayout(Layout<? extends Serializable> layoutType) {
        this.layout = layoutType;
        return asBuilder();
    }

    public B setTableName(final String inputTableName) {
        this.tableName = inputTableName;
        return asBuilder();
    }
    
    public B setColumnConfigs(final MfColumnConfig... inputColumnConfigs) {
        this.columnConfigs = inputColumnConfigs;
        return asBuilder();
    }
    
    @Override
    public MfJdbcAppender build() {
        // A null or empty column array yields null rather than an appender, so callers must handle
        // a missing appender.
        if (Assert.isEmpty(this.columnConfigs)) {
            return null;
        }
        // The name embeds every setting, for example "JdbcManager{name=db, bufferSize=0,
        // tableName=LOGS, columnConfigs=[...]}". Builders with identical settings therefore
        // produce the same name.
        final StringBuilder managerName = new StringBuilder("JdbcManager{");
        managerName.append("name=").append(getName());
        managerName.append(", bufferSize=").append(bufferSize);
        managerName.append(", tableName=").append(tableName);
        managerName.append(", columnConfigs=").append(Arrays.toString(columnConfigs));
        managerName.append('}');
        final MfJdbcDatabaseManager manager = MfJdbcDatabaseManager.getJdbcDatabaseManager(managerName.toString(),
                bufferSize, layout, connectionSource, tableName,
                columnConfigs);
        return manager == null ? null : new MfJdbcAppender(getName(), getFilter(), layout,
                isIgnoreExceptions(), manager);
    }
}
