/*
 * A log4j appender plugin named MfJdbc that passes each event to an MfJdbcDatabaseManager, which
 * opens the connection, inserts the row and commits. Log4j creates the appender through the
 * builder that newBuilder() returns.
 */
package com.wellato.mobilefabric.logger;

import java.io.Serializable;

import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Core;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.appender.db.AbstractDatabaseAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginBuilderFactory;

/**
 * Writes each log event as a row of a database table through a {@link MfJdbcDatabaseManager};
 * built by {@link JdbcAppenderBuilder}.
 */
@Plugin(name = "MfJdbc", category = Core.CATEGORY_NAME, elementType = Appender.ELEMENT_TYPE, printObject = true)
public final class MfJdbcAppender extends AbstractDatabaseAppender<MfJdbcDatabaseManager> {

    MfJdbcAppender(final String name, final Filter filter, final Layout<? extends Serializable> layout,
            final boolean ignoreExceptions, final MfJdbcDatabaseManager manager) {
        // Passes an empty property array, so the appender carries no extra configuration
        // properties of its own.
        super(name, filter, layout, ignoreExceptions, Property.EMPTY_ARRAY, manager);
    }

    @PluginBuilderFactory
    public static <B extends JdbcAppenderBuilder<B>> B newBuilder() {
        // asBuilder() returns the builder typed as B, so chained setters keep the caller's builder
        // type.
        return new JdbcAppenderBuilder<B>().asBuilder();
    }
}
