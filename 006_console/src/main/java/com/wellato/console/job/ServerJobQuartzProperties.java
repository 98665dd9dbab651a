/*
 * Builds the Quartz scheduler settings from a Configuration. The constructor first copies every
 * configured key as a string, then fills defaults only for the Quartz keys that are still missing,
 * and finally sets the data source's JNDI URL from the admin JNDI name. That name gains the
 * "java:comp/env/" prefix only when a lookup of the prefixed name succeeds.
 */
package com.wellato.console.job;

import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.Enumerations;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.Configuration;

/**
 *
 * Responsible for initializing the Quartz properties from the given
 * configuration, filling in defaults for missing entries.
 *
 */
public final class ServerJobQuartzProperties extends Properties {
    /**
     * Needed because Properties is Serializable.
     */
    private static final long     serialVersionUID = 355786456948121749L;
    private static final Logger   LOGGER           = Logger.getLogger(ServerJobQuartzProperties.class);

    public ServerJobQuartzProperties(final Configuration configuration) {
        // Copies every key's string value first, so the defaults applied next only fill gaps and
        // never replace a configured value.
        Enumerations.forEach(configuration.getKeys(), configuration::getString, this::setProperty);
        validateQuartzProperties(this);
    }

    private static void validateQuartzProperties(final Properties props) {
        // Each line keeps the configured value if present and writes the default otherwise; for
        // example, with no threadCount configured the pool gets 12 threads.
        props.setProperty("org.quartz.scheduler.skipUpdateCheck", props.getProperty("org.quartz.scheduler.skipUpdateCheck", "true"));
        props.setProperty("org.quartz.jobStore.dataSource", props.getProperty("org.quartz.jobStore.dataSource", "mobileFabricQuartzDS"));
        props.setProperty("org.quartz.scheduler.instanceId", props.getProperty("org.quartz.scheduler.instanceId", "AUTO"));
        props.setProperty("org.quartz.jobStore.acquireTriggersWithinLock", props.getProperty("org.quartz.jobStore.acquireTriggersWithinLock", "true"));
        props.setProperty("org.quartz.jobStore.driverDelegateClass",
                props.getProperty("org.quartz.jobStore.driverDelegateClass", "org.quartz.impl.jdbcjobstore.StdJDBCDelegate"));
        props.setProperty("org.quartz.scheduler.instanceName", props.getProperty("org.quartz.scheduler.instanceName", "MobileFabricScheduler"));
        props.setProperty("org.quartz.jobStore.class", props.getProperty("org.quartz.jobStore.class", "org.quartz.impl.jdbcjobstore.JobStoreTX"));
        props.setProperty("org.quartz.threadPool.class", props.getProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool"));
        props.setProperty("org.quartz.threadPool.threadPriority", props.getProperty("org.quartz.threadPool.threadPriority", "5"));
        // The job store runs unclustered unless the configuration turns clustering on.
        props.setProperty("org.quartz.jobStore.isClustered", props.getProperty("org.quartz.jobStore.isClustered", "false"));
        props.setProperty("org.quartz.threadPool.threadCount", props.getProperty("org.quartz.threadPool.threadCount", "12"));
        props.setProperty("org.quartz.jobStore.useProperties", props.getProperty("org.quartz.jobStore.useProperties", "false"));
        props.setProperty("org.quartz.jobStore.tablePrefix", props.getProperty("org.quartz.jobStore.tablePrefix", "QRTZ_"));
        // Given in milliseconds, so a trigger more than 60 seconds late counts as misfired.
        props.setProperty("org.quartz.jobStore.misfireThreshold", props.getProperty("org.quartz.jobStore.misfireThreshold", "60000"));

        // Read after the defaults, so this is never null. With the default name the key becomes
        // "org.quartz.dataSource.mobileFabricQuartzDS.jndiURL".
        final String quartzDataSource = props.getProperty("org.quartz.jobStore.dataSource");
        // Always written, so it replaces any jndiURL set in the configuration for this data
        // source.
        props.setProperty("org.quartz.dataSource." + quartzDataSource + ".jndiURL", getQuartzDatasourceJNDI(DatabaseManagerFactory.getDatabaseManager().getAdminJndiName()));
    }

    /**
     * Resolves the JNDI name of the Quartz data source. A plain name is
     * prefixed with "java:comp/env/" when that prefixed name can be looked up.
     *
     * @param conJndiName
     *            the configured JNDI name
     * @return the JNDI name to use
     */
    private static String getQuartzDatasourceJNDI(final String conJndiName) {
        String convertedJndi = conJndiName;
        // Only a plain name is converted: non-null, not already prefixed, and with no colon. For
        // example, "jdbc/admin" is tried as "java:comp/env/jdbc/admin", while "java:/AdminDS" is
        // returned unchanged. A null name is also returned unchanged.
        if (conJndiName != null && !conJndiName.startsWith("java:comp/env/") && conJndiName.indexOf(':') == -1) {
            convertedJndi = "java:comp/env/" + conJndiName;
            try {
                final Context initCtx = new InitialContext();
                try {
                    // The lookup only proves that the prefixed name resolves; the object found is
                    // discarded.
                    initCtx.lookup(convertedJndi);
                } finally {
                    // Closed in finally so the context is released even when the lookup throws.
                    closeQuietly(initCtx);
                }
            } catch (final NamingException ex) {
                // Also reached when creating the InitialContext fails; either way the original
                // name is used.
                LOGGER.D().debugLog(Logger.T, "Converted JNDI name [{}] not found - using original name [{}].", convertedJndi, conJndiName, ex);
                convertedJndi = conJndiName;
            }
        }
        LOGGER.D().debugLog(Logger.T, "Located object with JNDI name [{}]", convertedJndi);
        return convertedJndi;
    }

    /**
     * Swallows a close failure and logs it at debug level, so a naming error never escapes once
     * the lookup is done.
     */
    private static void closeQuietly(final Context ctx) {
        try {
            ctx.close();
        } catch (final NamingException ex) {
            LOGGER.D().debugLog(Logger.T, "Failed to close naming context.", ex);
        }
    }

}
