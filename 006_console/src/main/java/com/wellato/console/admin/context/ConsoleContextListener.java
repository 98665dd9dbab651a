/*
 * Starts and stops the admin console web application around the Spring context that
 * ContextLoaderListener manages. Startup first resolves the middleware home, loads console
 * properties, initializes the database manager and fills in missing database and tenancy settings,
 * and only then lets Spring build its context. It then takes beans from that context to set up
 * configuration, logging, the environment, tenant caches, a timer and the queue service. Shutdown
 * undoes the timer, SAP JCo and queue steps before handing back to Spring. The static helpers work
 * out database types and the metadata JNDI name from the DatabaseManager and the console
 * properties.
 */
package com.wellato.console.admin.context;

import com.wellato.adapter.sapjco.core.SapJcoDestinationProviderManagerFactory;
import com.wellato.admin.deployment.util.DeployUtil;
import com.wellato.api.gateway.util.ServiceType;
import com.wellato.console.admin.dialect.DBDialectFactory;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.timer.ServerConsoleTimer;
import com.wellato.console.service.testtool.TestApiLogs;
import com.wellato.console.utilities.ContextUtils;
import com.wellato.console.utilities.ServerConsoleEnvironment;
import com.wellato.middleware.db.manager.DatabaseManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.common.S3Config;
import com.solvavo.middleware.common.TenantProperties;
import com.solvavo.middleware.config.CacheObserver;
import com.solvavo.middleware.config.DBConfigSubject;
import com.solvavo.middleware.config.LoggerObserver;
import com.solvavo.middleware.connectors.dataadapter.DataAdapterUtil;
import com.solvavo.middleware.connectors.utility.ConnectorUtils;
import com.solvavo.middleware.connectors.utility.HttpMethodUtils;
import com.solvavo.middleware.environment.Environment;
import com.solvavo.middleware.environment.EnvironmentConfigBean;
import com.solvavo.middleware.environment.EnvironmentFactory;
import com.solvavo.middleware.environment.impl.AmazonMobileFabricEnvironment;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.timer.KonyTimerScheduler;
import com.solvavo.middleware.utilities.ConfigPathUtil;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.DBUtils;
import com.solvavo.middleware.utilities.LoggerUtility;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Optional;
import java.util.function.Supplier;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ConsoleContextListener extends ContextLoaderListener {
    private static final Logger LOGGER = Logger.getLogger(ConsoleContextListener.class);
    /**
     * File name appended to the admin directory path to locate the log4j configuration reloaded
     * during startup.
     */
    private static final String SERVER_ADMIN_LOG4J_PROPERTIES_NAME = "serveradmin-log4j2.xml";

    @Override
    public void contextInitialized(ServletContextEvent event) {
        try {
            // An explicit middleware.home system property wins; only a blank or missing one falls
            // back to the real path of the web application's WEB-INF directory.
            String middlewareHome = System.getProperty("middleware.home");
            ServletContext servletContext = event.getServletContext();
            if (StringUtils.isBlank(middlewareHome)) {
                middlewareHome = servletContext.getRealPath("/WEB-INF");
            }
            ConfigPathUtil.setMiddlewareHome(middlewareHome);

            // Console properties must be loaded before setApplicationContextProperties, which
            // reads and fills them in.
            ConfigUtility.loadServerConsoleProperties();

            DBUtils.initDatabaseManager();

            setMultiTenantProperties();

            setApplicationContextProperties();

            // The Spring context is built only after the console properties and tenancy system
            // property have been set, so beans created here see them.
            super.contextInitialized(event);

            WebApplicationContext webApplicationContext = WebApplicationContextUtils
                    .getWebApplicationContext(servletContext);
            // LoggerObserver is registered before the configuration is initialized and reloaded
            // below, whereas CacheObserver is registered only later.
            DBConfigSubject.getInstance().registerObserver(new LoggerObserver());
            // A bean that is missing or of another type throws, and the outer catch then skips
            // every remaining startup step.
            DataSource dataSource = (DataSource) webApplicationContext.getBean("adminDataSource");
            ConfigUtility.initializeConfig(dataSource, DBConfigSubject.getInstance().getAllProperties());
            // Remove 'server' prefix from S3 config properties instance variables
            S3Config.removeServerPrefixForS3ConfigProperties();

            EnvironmentConfigBean configBean = new EnvironmentConfigBean(dataSource, ServiceType.INTEGRATION);
            DBConfigSubject.getInstance().reloadDatabaseProperties(configBean);
            try {
                String adminLog4jProps = ConfigPathUtil.getAdminDirPath() + SERVER_ADMIN_LOG4J_PROPERTIES_NAME;
                // The testApiLogFilename key is given a placeholder value only while log4j is
                // reloaded; the finally block schedules that placeholder log for deletion and
                // clears the key so later logging on this thread does not inherit it.
                ThreadContext.put("testApiLogFilename", "dummy");
                LoggerUtility.loadLog4jProperties(adminLog4jProps, true);
            } finally {
                TestApiLogs.scheduleForDeletion("dummy");
                ThreadContext.remove("testApiLogFilename");
            }
            ServerConsoleEnvironment.initializeEnvironment(dataSource);
            Environment env = ServerConsoleEnvironment.getEnv();
            // Cloud support is switched on only when the initialized environment is an
            // AmazonMobileFabricEnvironment; any other or null environment leaves it unchanged.
            if (env != null && env instanceof AmazonMobileFabricEnvironment) {
                LOGGER.D().debugLog(Logger.T, "Setting cloud support to true.");
                MiddlewareValidationListener.setCloudSupport(true);
            }
            DBConfigSubject.getInstance().registerObserver(new CacheObserver(servletContext));
            ServerConsoleEnvironment.setAppServerType(DeployUtil.getAppServerType(servletContext));
            ConnectorUtils.initialize();
            HttpMethodUtils.initialize();

            // Service and operation metadata is populated only in single-tenant mode and only when
            // the context defines a publishHandler bean.
            if (webApplicationContext.containsBean("publishHandler") && !TenantUtilities.isMultiTenant()) {
                PublishHandler publishHandler = (PublishHandler) webApplicationContext.getBean("publishHandler");
                publishHandler.populateServiceMetaDataAndSaveAppInfo();
                publishHandler.populateOperationNamesAndSaveAppInfo();
            }

            // The writable manager is initialized here, but only its readable view is published as
            // the tenantEnvManager servlet context attribute.
            WritableTenantEnvManager<AppCache> tenantEnvManager = (WritableTenantEnvManager) webApplicationContext
                    .getBean("tenantEnvManager");
            tenantEnvManager.initialize();
            servletContext.setAttribute("tenantEnvManager", tenantEnvManager.getReadableTenantEnvManager());

            ServerConsoleTimer serverConsoleTimer = (ServerConsoleTimer) webApplicationContext
                    .getBean("serverConsoleTimer");
            // The context path is used as the timer key, and contextDestroyed stops the timer
            // under the same key, so the two must stay in step.
            String timerName = servletContext.getContextPath();
            KonyTimerScheduler.getInstance().scheduleTimer(timerName, serverConsoleTimer);
            LOGGER.I().infoLog(Logger.T, "Admin is running");

            // The health check is given whatever cacheDirector attribute the servlet context holds
            // at this point.
            String healthCheckStr = tenantEnvManager.getReadableTenantEnvManager()
                    .getHealthCheck((CacheDirector) servletContext.getAttribute("cacheDirector"));
            LOGGER.I().infoLog(Logger.T, "Health Check Details: " + healthCheckStr);

            DataAdapterUtil.setDefaultMountPathForCloud();

            // register sap jco related Destination provider.
            registerSapJCoProvider();

            // start the queue service
            EnvironmentFactory.getEnvironment().getQueueService().start(DatabaseManagerFactory.getDatabaseManager().getReportsDataSource());
        } catch (Exception exception) {
            // Failures are logged and not rethrown, so deployment carries on with initialization
            // stopped wherever the exception happened.
            LOGGER.E().errorLog(Logger.T, "Exception while initializing admin listener", exception);
        }
    }

    private void setMultiTenantProperties() {
        // Only an explicit "false" in any letter case selects multiTenant; a missing property or
        // any other value selects singleTenant.
        if ("false".equalsIgnoreCase(System.getProperty(TenantProperties.IS_SINGLE_TENANT.getName()))) {
            System.setProperty("kony_server_tenancy", "multiTenant");
        } else {
            System.setProperty("kony_server_tenancy", "singleTenant");
        }
    }

    /**
     * Fills console properties that are still unset, then sets the job context properties.
     * adminDBType is worked out once, so the admin type and the Hibernate dialect come from the
     * same value; for example, a configured admindb.dbtype of "oracle" is passed to the dialect
     * lookup without asking the admin data source.
     */
    private void setApplicationContextProperties() {
        // either take adminDBType from the server console properties or get it from the admin data source
        String adminDBType = (ConfigUtility.getServerConsoleProperty("admindb.dbtype") != null)
                ? ConfigUtility.getServerConsoleProperty("admindb.dbtype")
                : getAdminDBType();

        // The suppliers run only when their property is unset, so the reports and metadata data
        // sources are asked for their type only when needed.
        setServerConsolePropertyIfNull("admindb.dbtype", () -> adminDBType);
        setServerConsolePropertyIfNull("reportsdb.dbtype", ConsoleContextListener::getReportsDBType);
        setServerConsolePropertyIfNull("metadatadb.dbtype", ConsoleContextListener::getMetadataDBType);
        setServerConsolePropertyIfNull("konyadmindb.dialect", () -> DBDialectFactory.getHibernateDialect(adminDBType));
        // The JNDI name properties are copied from the SERVER_* keys when unset; a null value from
        // those keys leaves them unset.
        setServerConsolePropertyIfNull("admindb.jndi.name", () -> ConfigUtility
                .getServerConsoleProperty("SERVER_ADMIN_JNDI_NAME"));
        setServerConsolePropertyIfNull("reportsdb.jndi.name", () -> ConfigUtility
                .getServerConsoleProperty("SERVER_REPORTS_JNDI_NAME"));

        ContextUtils.setJobContextProperties();
    }

    /**
     * Asks the database manager for the type of the admin data source.
     */
    public static String getAdminDBType() {
        DatabaseManager dbManager = DatabaseManagerFactory.getDatabaseManager();
        return dbManager.getDatabaseType(dbManager.getAdminDataSource());
    }

    /**
     * Resolves the reports data source by the manager's reports JNDI name and returns its database
     * type.
     */
    public static String getReportsDBType() {
        DatabaseManager dbManager = DatabaseManagerFactory.getDatabaseManager();
        return dbManager.getDatabaseType(dbManager.getDataSource(dbManager.getReportsJndiName()));
    }

    /**
     * metadatadb.jndi.name takes precedence; when it is blank, SERVER_METADATA_JNDI_NAME is used,
     * which may itself be null.
     */
    public static String getMetadataJNDIName() {
        String jndiName = ConfigUtility.getServerConsoleProperty("metadatadb.jndi.name");

        if (StringUtils.isBlank(jndiName)) {
            jndiName = ConfigUtility.getServerConsoleProperty("SERVER_METADATA_JNDI_NAME");
        }

        return jndiName;
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        try {
            // Undoes startup work in this order: the HTTP helper, the context-path timer, the SAP
            // JCo provider and then the queue service.
            HttpMethodUtils.shutdown();
            KonyTimerScheduler timerInstance = KonyTimerScheduler.getInstance();
            // The timer is stopped only when a scheduler instance is returned.
            if (timerInstance != null) {
                String timerName = event.getServletContext().getContextPath();
                timerInstance.stopTimer(timerName);
            }
            
            unregisterSapJCoProvider();

            //Queue task end
            EnvironmentFactory.getEnvironment().getQueueService().shutdown();

            LOGGER.I().infoLog(Logger.T, "Admin is stopped");
        } catch (Exception exception) {
            LOGGER.E().errorLog(Logger.T, "Exception in context destroyed ", exception);
        }
        // This call sits outside the try, so Spring's context is closed even when the cleanup
        // above throws.
        super.contextDestroyed(event);
    }

    /**
     * The property is written only if it is currently null and the supplier returns non-null; the
     * supplier is not called at all when the property already has a value.
     */
    private static void setServerConsolePropertyIfNull(final String propertyName, final Supplier<String> propertyValueGetter) {
        if (ConfigUtility.getServerConsoleProperty(propertyName) == null) {
            Optional.ofNullable(propertyValueGetter.get()).ifPresent(propertyValue -> ConfigUtility.setServerConsoleProperty(propertyName, propertyValue));
        }
    }

    /**
     * Returns null when no metadata JNDI name is configured, so metadatadb.dbtype stays unset.
     */
    private static String getMetadataDBType() {
        DatabaseManager dbManager = DatabaseManagerFactory.getDatabaseManager();
        String jndiName = getMetadataJNDIName();

        if (StringUtils.isNotBlank(jndiName)) {
            return dbManager.getDatabaseType(dbManager.getDataSource(jndiName));
        }

        return null;
    }

    /**
     * Register sap jco related destination detail providers.
     */
    private static void registerSapJCoProvider() {
        // Catching Throwable also traps errors such as linkage failures, so a JCo registration
        // problem is only logged as a warning and startup continues.
        try {
            // register destination provider.
            SapJcoDestinationProviderManagerFactory.getDestinationManager().registerDestinationProvider();	
        } catch (Throwable e) {
            LOGGER.W().warnLog(Logger.T, "Exception while registering destination provider for sap jco.", e);
        }
    }

    /**
     * Unregister sap jco related destination detail providers.
     */
    private static void unregisterSapJCoProvider() {
        // As with registration, any Throwable is logged as a warning so that the queue shutdown
        // and Spring cleanup still run.
        try {
            // unregister destination provider.
            SapJcoDestinationProviderManagerFactory.getDestinationManager().unregisterDestinationDataProvider();	
        } catch (Throwable e) {
            LOGGER.W().warnLog(Logger.T, "Exception while unregistering destination provider for sap jco.", e);
        }
    }
}
