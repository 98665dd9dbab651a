package com.solvavo.middleware.healthcheck;

import com.solvavo.middleware.tenant.TenantBean;
import com.wellato.middleware.db.DatabaseHelper;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.middleware.db.manager.DatabaseManager;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.cache.director.CacheDirector;
import com.wellato.mobilefabric.fendenor.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.json.JSONObject;

/**
 * Checks the health of the server: its admin and reports databases, its tenant environment and
 * cache, the apps published to it and the storage database of its object services.
 */
public class AppHealthCheck {

    private static final Logger LOGGER = Logger.getLogger(AppHealthCheck.class);

    private static final int VALID_TIMEOUT_SECONDS = 5;

    private static final String PUBLISHED_APPS_QUERY = "SELECT application_id, app_version, app_status FROM app_info";

    /**
     * @param admin whether the admin parts (the databases) are checked
     * @param ignoreQueue whether the message queue is left out; the on-premise environment has no
     *        queue to check
     * @param tenantBean the tenant of the request, or null when none was found
     * @param cacheDirector the cluster's cache, or null when the server has none
     * @return one bean per part checked
     */
    public List<AppHealthCheckBean> getAppHealthCheckBeanList(final boolean admin, final boolean ignoreQueue,
            final TenantBean<?> tenantBean, final CacheDirector cacheDirector) {
        final List<AppHealthCheckBean> beans = new ArrayList<>();
        if (admin) {
            final DatabaseManager databaseManager = DatabaseManagerFactory.getDatabaseManager();
            beans.add(checkDataSource("Admin database", databaseManager.getAdminDataSource()));
            beans.add(checkDataSource("Reports database", databaseManager.getReportsDataSource()));
        }
        beans.add(tenantBean != null ? new AppHealthCheckBean("Environment", true, "Environment " + tenantBean.getTenantId())
                : new AppHealthCheckBean("Environment", false, "No tenant environment is loaded"));
        if (cacheDirector != null) {
            beans.add(cacheDirector.getCache() != null ? new AppHealthCheckBean("Cache", true, "Cache available")
                    : new AppHealthCheckBean("Cache", false, "No cache"));
        }
        return beans;
    }

    /**
     * Puts each part's state into the map: OK, or FAILED with the reason.
     *
     * @return whether every part is healthy
     */
    public boolean adminHealthCheck(final Map<String, String> healthDetail, final List<AppHealthCheckBean> beans) {
        boolean healthy = true;
        for (AppHealthCheckBean bean : beans) {
            healthDetail.put(bean.getName(), bean.isHealthy() ? "OK" : "FAILED: " + bean.getMessage());
            healthy &= bean.isHealthy();
        }
        return healthy;
    }

    /**
     * The apps' state is read anew from the admin database on every call, so neither the force
     * flag nor the base URL of the server changes the answer.
     *
     * @return one object per app published to the tenant: appId, version and status
     */
    public List<JSONObject> getAppHealthCheckJSON(final boolean force, final String baseURL,
            final TenantBean<?> tenantBean) throws SQLException {
        final List<JSONObject> apps = new ArrayList<>();
        try (Connection connection = DatabaseManagerFactory.getDatabaseManager().getAdminDataSource().getConnection();
                PreparedStatement statement = connection.prepareStatement(PUBLISHED_APPS_QUERY);
                ResultSet rows = statement.executeQuery()) {
            while (rows.next()) {
                final JSONObject app = new JSONObject();
                app.put("appId", rows.getString(1));
                app.put("version", rows.getString(2));
                app.put("status", rows.getString(3));
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * @return the state of the object services' storage database, when one is configured; empty
     *         otherwise
     */
    public List<Map<String, Object>> getAllServicesSAASHealthCheck(final TenantBean<?> tenantBean) {
        final List<Map<String, Object>> results = new ArrayList<>();
        final DatabaseHelper databaseHelper = DatabaseHelperFactory.createDatabaseHelper();
        if (!databaseHelper.getMissingFields().isEmpty()) {
            return results;
        }
        final Map<String, Object> storage = new HashMap<>();
        storage.put("name", "Storage database");
        try (Connection connection = databaseHelper.getDatabaseConnection()) {
            storage.put("status", connection.isValid(VALID_TIMEOUT_SECONDS) ? "OK" : "FAILED");
        } catch (SQLException | IllegalArgumentException e) {
            LOGGER.E().errorLog(Logger.T, "Storage database health check failed", e);
            storage.put("status", "FAILED: " + e.getMessage());
        }
        results.add(storage);
        return results;
    }

    private static AppHealthCheckBean checkDataSource(final String name, final DataSource dataSource) {
        if (dataSource == null) {
            return new AppHealthCheckBean(name, false, "No data source configured");
        }
        try (Connection connection = dataSource.getConnection()) {
            return connection.isValid(VALID_TIMEOUT_SECONDS) ? new AppHealthCheckBean(name, true, "Connected")
                    : new AppHealthCheckBean(name, false, "Connection not valid");
        } catch (SQLException e) {
            LOGGER.E().errorLog(Logger.T, "{} health check failed", name, e);
            return new AppHealthCheckBean(name, false, e.getMessage());
        }
    }
}
