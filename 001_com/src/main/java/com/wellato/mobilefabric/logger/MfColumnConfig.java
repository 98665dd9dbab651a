/*
 * Describes one column for the JDBC log appender as a log4j plugin named MfColumn. Log4j fills the
 * nested builder from the element's attributes, and build() turns the optional pattern into a
 * PatternLayout bound to the same configuration. MfJdbcDatabaseManager reads the resulting
 * immutable config. It uses the column name in its INSERT statement, and the column's value is
 * either the event time or the layout's output for the event.
 */
package com.wellato.mobilefabric.logger;

import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;
import org.apache.logging.log4j.core.config.plugins.PluginConfiguration;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * One column of the table a {@link MfJdbcAppender} writes: the event time, or the event formatted
 * by a pattern.
 */
@Plugin(name = "MfColumn", category = Core.CATEGORY_NAME, printObject = true)
public final class MfColumnConfig {

    private final String columnName;
    private final PatternLayout layout;
    /**
     * When true, the manager writes the event's time as a SQL timestamp for this column and does
     * not use the layout.
     */
    private final boolean eventTimestamp;

    private MfColumnConfig(String columnName, PatternLayout layout, boolean eventTimestamp) {
        this.columnName = columnName;
        this.layout = layout;
        this.eventTimestamp = eventTimestamp;
    }

    public String getColumnName() {
        return columnName;
    }

    public PatternLayout getLayout() {
        return layout;
    }

    public boolean isEventTimestamp() {
        return eventTimestamp;
    }

    @Override
    public String toString() {
        return "{ name=" + columnName + ", layout=" + layout + ", timestamp=" + eventTimestamp + " }";
    }

    @PluginBuilderFactory
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder implements org.apache.logging.log4j.core.util.Builder<MfColumnConfig> {

        /**
         * Injected by log4j and handed to the pattern layout, so the pattern's converters resolve
         * against the active configuration.
         */
        @PluginConfiguration
        private Configuration configuration;

        /**
         * Required because the manager puts this name into the column list of its INSERT
         * statement.
         */
        @PluginBuilderAttribute
        @Required(message = "No column name provided")
        private String name;

        @PluginBuilderAttribute
        private String pattern;

        /**
         * False unless the attribute is set, so a column takes its value from its pattern by
         * default.
         */
        @PluginBuilderAttribute
        private boolean isEventTimestamp;

        public Builder setConfiguration(final Configuration configuration) {
            this.configuration = configuration;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setPattern(final String pattern) {
            this.pattern = pattern;
            return this;
        }

        public Builder setEventTimestamp(final boolean eventTimestamp) {
            this.isEventTimestamp = eventTimestamp;
            return this;
        }

        @Override
        public MfColumnConfig build() {
            // A null pattern leaves the layout null. Only a timestamp column can do without a
            // layout, because the manager formats every other column through its layout.
            final PatternLayout layout = pattern == null ? null
                    : PatternLayout.newBuilder().withPattern(pattern).withConfiguration(configuration).build();
            return new MfColumnConfig(name, layout, isEventTimestamp);
        }
    }
}
