/*
 * Builds a tenant manager through TenantManagerFactoryBean on a MariaDB test database and places
 * its readable view in a mock servlet context. Mock requests then pass through an MWTenantFilter
 * to see which TenantBean lands on each request. With the tenancy property set to multiTenant, the
 * factory yields a MultiTenantManager, which maps a request for t1.example.com to tenant t1
 * through tenant_mappings and refuses an unknown server name. Without the property, a
 * SingleTenantManager serves its one registered environment for any server name. clearTenancy
 * resets the property and the thread-local tenant after each test, so neither leaks into the next.
 */
package com.wellato.console.tenancy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solvavo.middleware.appservices.common.filters.MWTenantFilter;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.exceptions.MiddlewareException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.TenantThreadLocal;
import com.solvavo.middleware.tenant.WritableTenantEnvManager;
import com.solvavo.middleware.utilities.MariaDbTestDatabase;
import com.solvavo.middleware.utilities.TenantUtilities;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

class TenantManagersTest {

    /**
     * The tables each environment schema needs: a single environment row, and configuration
     * properties as name/value pairs.
     */
    private static final String[] ENVIRONMENT_TABLES = {
        "CREATE TABLE server_environment (environment_guid VARCHAR(50), environment_name VARCHAR(100),"
                + " environment_service_url VARCHAR(255), account_guid VARCHAR(50), account_id INT,"
                + " environment_auth_url VARCHAR(255), account_auth_url VARCHAR(255), account_api_base_url VARCHAR(255),"
                + " account_ui_base_url VARCHAR(255))",
        "CREATE TABLE server_configuration (prop_name VARCHAR(255), prop_value VARCHAR(4000))" };

    /** The filter the console's ServerConsoleTenantFilter is built on: it resolves the tenant and goes on. */
    private final MWTenantFilter filter = new MWTenantFilter() {
        @Override
        protected void doFilterCore(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                throws Exception {
            // The tenant is resolved and stored on the request before the chain continues; a
            // failure to resolve surfaces as an exception from doFilter.
            getTenantBeanAndAddToRequest(request);
            chain.doFilter(request, response);
        }
    };

    @AfterEach
    void clearTenancy() {
        System.clearProperty(TenantUtilities.TENANCY_PROPERTY);
        // Tenant lookups go through this thread-local, so it is cleared along with the property.
        TenantThreadLocal.remove();
    }

    @Test
    void multiTenantResolvesTheTenantOfTheServerName() throws Exception {
        // Schema foundation_t1 holds environment env-1111-22, named Staging, with an accounts API
        // base URL.
        MariaDbTestDatabase.create("foundation_t1", withRows("('env-1111-22', 'Staging', 'https://t1.example.com', 'acc-9', 9,"
                + " 'https://auth.example.com', null, 'https://accounts.example.com', null)"));
        // The master schema maps identifier t1 to that environment and to schema foundation_t1.
        DataSource master = MariaDbTestDatabase.create("foundation_master",
                "CREATE TABLE tenant_mappings (tenant_identifier VARCHAR(50), environment_guid VARCHAR(50), schema_name VARCHAR(64))",
                "INSERT INTO tenant_mappings VALUES ('t1', 'env-1111-22', 'foundation_t1')");
        // Set before the factory runs, since the property decides which manager it builds.
        System.setProperty(TenantUtilities.TENANCY_PROPERTY, "multiTenant");
        MockServletContext context = startManager(master, MultiTenantManager.class);

        TenantBean<AppCache> tenant = filterRequestTo(context, "t1.example.com");
        assertEquals("t1", tenant.getTenantIdentifier());
        assertEquals("env-1111-22", tenant.getTenantId());
        assertEquals("foundation_t1", tenant.getSchemaName());
        // The environment name is read through the TENANT_ID property.
        assertEquals("Staging", tenant.getEnvProperty(EnvironmentProperties.TENANT_ID.name()));
        assertEquals("https://accounts.example.com", tenant.getAccountsBaseUrl());
        // In multi-tenant mode the cache key gets the environment guid and an underscore as its
        // prefix.
        assertEquals("env-1111-22_cache-1", TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier("cache-1"));

        // An unknown server name surfaces as a ServletException wrapping a MiddlewareException
        // with TENANT_NOT_EXIST and HTTP 404.
        ServletException unknown = assertThrows(ServletException.class, () -> filterRequestTo(context, "t2.example.com"));
        MiddlewareException cause = assertInstanceOf(MiddlewareException.class, unknown.getCause());
        assertEquals(Opstatus.TENANT_NOT_EXIST.getCode(), cause.getOpstatusCode());
        assertEquals(404, cause.getHttpStatusCode());
    }

    @Test
    void singleTenantServesEveryServerNameWithTheRegisteredEnvironment() throws Exception {
        // One schema holding the environment row plus a consumer_key configuration row.
        DataSource admin = MariaDbTestDatabase.create("foundation_single", withRows("('env-3333-44', 'Dev',"
                + " 'http://localhost:8080', 'acc-7', 7, null, 'https://oauth.example.com', null, null)",
                "INSERT INTO server_configuration VALUES ('consumer_key', 'key-1')"));
        MockServletContext context = startManager(admin, SingleTenantManager.class);

        TenantBean<AppCache> tenant = filterRequestTo(context, "any.host.example.com");
        assertEquals("env-3333-44", tenant.getTenantId());
        // A single tenant has no schema name of its own.
        assertNull(tenant.getSchemaName());
        // consumer_key from server_configuration is exposed as CONSUMER_API_KEY.
        assertEquals("key-1", tenant.getEnvProperty(EnvironmentProperties.CONSUMER_API_KEY.name()));
        assertEquals("https://oauth.example.com", tenant.getAccountsOauthUrl());
        // A different server name yields the very same bean instance.
        assertSame(tenant, filterRequestTo(context, "localhost"));
        // In single-tenant mode the cache key is left unchanged.
        assertEquals("cache-1", TenantUtilities.updateAndGetMemCacheKeyWithTenantIdentifier("cache-1"));
    }

    private static String[] withRows(final String environmentRow, final String... more) {
        // Room for both create statements, the environment insert, and each extra statement
        // appended after them.
        String[] statements = new String[3 + more.length];
        statements[0] = ENVIRONMENT_TABLES[0];
        statements[1] = ENVIRONMENT_TABLES[1];
        statements[2] = "INSERT INTO server_environment VALUES " + environmentRow;
        System.arraycopy(more, 0, statements, 3, more.length);
        return statements;
    }

    /** As the console's listener does: the tenantEnvManager bean, initialized, readable in the servlet context. */
    private static MockServletContext startManager(final DataSource dataSource, final Class<?> expectedType)
            throws Exception {
        TenantManagerFactoryBean factory = new TenantManagerFactoryBean();
        factory.setDataSource(dataSource);
        // afterPropertiesSet runs after the data source is set and before getObject, so the
        // factory sees the data source when it picks and builds the manager.
        factory.afterPropertiesSet();
        WritableTenantEnvManager<AppCache> manager = factory.getObject();
        // The asserted type checks that the factory made the expected choice of manager.
        assertInstanceOf(expectedType, manager);
        manager.initialize();
        MockServletContext context = new MockServletContext();
        // The filter finds the readable view under the attribute name tenantEnvManager.
        context.setAttribute("tenantEnvManager", manager.getReadableTenantEnvManager());
        return context;
    }

    private TenantBean<AppCache> filterRequestTo(final MockServletContext context, final String serverName)
            throws Exception {
        // Each call uses a fresh request on the shared context, so only the server name differs;
        // any failure of the filter propagates to the caller.
        MockHttpServletRequest request = new MockHttpServletRequest(context);
        request.setServerName(serverName);
        filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());
        return TenantUtilities.getTenantBeanFromRequest(request);
    }
}
