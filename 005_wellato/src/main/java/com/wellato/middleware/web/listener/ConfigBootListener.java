package com.wellato.middleware.web.listener;

import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.DBUtils;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextListener;

/**
 * Boots the configuration of a web application: the server-console properties of the middleware
 * home (which name the admin database's JNDI name), the database manager, and the runtime
 * configuration that ConfigUtility and the ConfigProperty holders read, starting from the
 * properties the subclass supplies.
 */
public abstract class ConfigBootListener implements ServletContextListener {

	private static final Logger LOGGER = Logger.getLogger(ConfigBootListener.class);

	/**
	 * @return the properties the runtime configuration starts from
	 */
	protected abstract Map<String, String> getPropertiesMap();

	public void initialize(final ServletContext servletContext) {
		ConfigUtility.loadServerConsoleProperties();
		DBUtils.initDatabaseManager();
		final Map<String, String> properties = new ConcurrentHashMap<>();
		getPropertiesMap().forEach((name, value) -> {
			if (name != null && value != null) {
				properties.put(name, value);
			}
		});
		// initializeConfig makes the map the runtime configuration; it also reads the
		// server_configuration table into it again.
		try {
			ConfigUtility.initializeConfig(DatabaseManagerFactory.getDatabaseManager().getAdminDataSource(), properties);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Configuration of {} could not be read from the admin database.",
					servletContext.getContextPath(), e);
		}
	}
}
