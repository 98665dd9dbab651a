/*
 * Servlet context listener that starts configuration loading through ConfigBootListener when the
 * web application starts. getPropertiesMap supplies the values by reading "server_configuration"
 * properties from the database through a DAO callback that puts each name and value into a map. A
 * database error is logged and whatever was gathered so far is returned, so start-up continues
 * with fewer properties.
 */
package com.wellato.middleware.apps.context;

import com.wellato.middleware.db.dao.DAOFactory;
import com.wellato.middleware.dbcommons.dao.DatabasePropertiesDao;
import com.wellato.middleware.dbcommons.entity.DatabaseProperties;
import com.wellato.middleware.web.listener.ConfigBootListener;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.servlet.ServletContextEvent;
import javax.servlet.annotation.WebListener;

@WebListener
public class WebAppsContextListener extends ConfigBootListener {

    private static final Logger LOGGER = Logger.getLogger(WebAppsContextListener.class);

    @Override
    public void contextInitialized(ServletContextEvent event) {
        LOGGER.D().debugLog(Logger.T, "Executing WebApp Context Listener");
        super.initialize(event.getServletContext());
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
    }

    @Override
    protected Map<String, String> getPropertiesMap() {
        Map<String, String> propMap = new HashMap<>();
        // Duplicate property names overwrite earlier entries, so the last row delivered wins.
        Consumer<DatabaseProperties> consumer =
            dbProps -> propMap.put(dbProps.getPropertyName(), dbProps.getPropertyValue());
        try {
            DAOFactory.getDAO(DatabasePropertiesDao.class).getUpdatedConfigPropsFromDatabase(
                "server_configuration", null, consumer);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error while fetching the configuration details from database.", e);
        }

        return propMap;
    }

}
