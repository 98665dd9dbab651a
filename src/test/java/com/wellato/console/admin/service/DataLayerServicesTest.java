/*
 * Tests the console's DAOs and services against a MariaDB database built from the shipped schema,
 * with the Spring and Hibernate wiring assembled by hand. One application context is started for
 * the whole class, so the database and its rows persist across tests. Each test therefore inserts
 * role names and request ids that no other test uses. Writes through UserOp run inside a
 * TransactionTemplate, while fixture rows go in directly through JdbcTemplate on the same
 * DataSource.
 */
package com.wellato.console.admin.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleTestDatabase;
import com.wellato.console.admin.auth.CustomPasswordEncoder;
import com.wellato.console.admin.dao.AdminDAOImpl;
import com.wellato.console.admin.dao.MobFabConfigurationDAO;
import com.wellato.console.admin.dao.TraceLogDAO;
import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.console.admin.domain.Role;
import com.wellato.console.admin.domain.User;
import com.wellato.console.admin.ui.bean.TraceLogData;
import com.wellato.console.common.Page;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The console's DAOs and services on one session factory over a MariaDB database made from the
 * shipped schema, single-tenant (master and tenant session factory are the same).
 */
class DataLayerServicesTest {

    @Configuration
    @EnableTransactionManagement
    @Import({ MobFabConfigurationDAO.class, MobFabConfigurationService.class, AdminDAOImpl.class, UserOp.class,
            TraceLogDAO.class, TraceLogService.class })
    static class Config {

        @Bean
        DataSource dataSource() throws Exception {
            // The name given here selects the database ConsoleTestDatabase builds for this class.
            return ConsoleTestDatabase.create("console_datalayer_test");
        }

        // Registered under both names, so beans that ask for the master or the tenant factory get
        // the same one, which makes this a single-tenant setup.
        @Bean(name = { "tenantSessionFactory", "masterSessionFactory" })
        LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
            return ConsoleTestDatabase.sessionFactory(dataSource);
        }

        // Same two-name aliasing, so either qualifier resolves to one manager over the shared
        // factory.
        @Bean(name = { "tenantTransactionManager", "masterTransactionManager" })
        HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
            return new HibernateTransactionManager(sessionFactory);
        }

        @Bean
        HibernateTemplate hibernateTemplate(SessionFactory sessionFactory) {
            return new HibernateTemplate(sessionFactory);
        }

        @Bean
        CustomPasswordEncoder passwordEncoder() {
            // The same algorithm the test's own encoder uses to check stored passwords.
            return new CustomPasswordEncoder("SHA-256");
        }
    }

    private static AnnotationConfigApplicationContext context;
    private static JdbcTemplate jdbc;

    @BeforeAll
    static void start() {
        // Set before the context is built, so it is already in place while beans are being
        // created.
        ConfigUtility.setServerConsoleProperty("admindb.dbtype", "mysql");
        context = new AnnotationConfigApplicationContext(Config.class);
        // Fixture rows inserted through this template use the same DataSource as the Hibernate
        // session factory.
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void userSavedWithRolesIsFoundByUserIdWithEncodedPassword() throws Exception {
        // Roles are inserted by SQL because the user refers to an existing Role entity loaded
        // through getAllRoles.
        jdbc.update("INSERT INTO roles (name, display_name) VALUES ('ROLE_ADMIN', 'Administrator'), ('ROLE_VIEWER', 'Viewer')");
        UserOp userOp = context.getBean(UserOp.class);
        Role admin = userOp.getAllRoles().stream().filter(role -> "ROLE_ADMIN".equals(role.getName())).findFirst().get();
        User user = new User();
        user.setUserid("ann.admin");
        user.setName("Ann O'Neil");
        user.setPassword("Secret-1");
        user.setRoles(new HashSet<>(Collections.singleton(admin)));
        // Callers hold a transaction around UserOp: HibernateTemplate refuses writes outside one.
        Boolean saved = new TransactionTemplate(context.getBean(HibernateTransactionManager.class))
                .execute(status -> userOp.saveUser(user));
        assertTrue(saved);

        User found = userOp.getUserByUserId("ann.admin");
        assertEquals("Ann O'Neil", found.getName());
        // salted, so not the plain digest of the password, which still matches when stored before
        CustomPasswordEncoder encoder = new CustomPasswordEncoder("SHA-256");
        assertTrue(encoder.matches("Secret-1", found.getPassword()));
        // Plain SHA-256 digest of the password, for comparison.
        assertNotEquals(DigestUtils.sha256Hex("Secret-1"), found.getPassword());
        // The encoder also accepts an unsalted SHA-256 digest of the password.
        assertTrue(encoder.matches("Secret-1", DigestUtils.sha256Hex("Secret-1")));
        // The entity's password equals the column's value, so what is stored is the encoded form
        // and not the plain text.
        assertEquals(found.getPassword(), jdbc.queryForObject("SELECT password FROM users WHERE id = ?", String.class, found.getId()));
        assertEquals(List.of("ROLE_ADMIN"), userOp.getRolesByUserId("ann.admin").stream()
                .map(Role::getName).collect(Collectors.toList()));
        // An unknown user id yields null rather than an exception.
        assertNull(userOp.getUserByUserId("nobody"));
    }

    @Test
    void rolesOfAUserWhoseIdHasAnApostropheAreFound() throws Exception {
        jdbc.update("INSERT INTO roles (name, display_name) VALUES ('ROLE_OPS', 'Operator')");
        UserOp userOp = context.getBean(UserOp.class);
        User user = new User();
        // The apostrophe checks that the role lookup by user id handles quote characters in the
        // id.
        user.setUserid("pat.o'brien");
        user.setName("Pat O'Brien");
        user.setPassword("Secret-2");
        user.setRoles(new HashSet<>(Collections.singleton(userOp.getAllRoles().stream()
                .filter(role -> "ROLE_OPS".equals(role.getName())).findFirst().get())));
        new TransactionTemplate(context.getBean(HibernateTransactionManager.class)).execute(status -> userOp.saveUser(user));

        assertEquals(List.of("ROLE_OPS"), userOp.getRolesByUserId("pat.o'brien").stream()
                .map(Role::getName).collect(Collectors.toList()));
    }

    @Test
    void serverConfigurationPropertyIsSavedAndReadBack() {
        MobFabConfigurationService service = context.getBean(MobFabConfigurationService.class);
        service.createOrUpdate("KONY_SERVER_LOG_LOCATION", "/var/log/first");
        // A second call with the same name updates the row instead of adding one, so a single row
        // remains.
        service.createOrUpdate("KONY_SERVER_LOG_LOCATION", "/var/log/second");

        assertEquals("/var/log/second", service.getConfigurationByPropName("KONY_SERVER_LOG_LOCATION").getProp_value());
        assertEquals(1, service.getConfigurationByPropNames("KONY_SERVER_LOG_LOCATION").size());
        // The settings page shows it with its display name and group from the JSON resources.
        MobFabConfiguration shown = service.getConfigPropsForUI("onprem").stream()
                .filter(config -> "KONY_SERVER_LOG_LOCATION".equals(config.getProp_name())).findFirst().get();
        assertEquals("Log folder", shown.getDisplay_name());
        assertEquals("Logging", shown.getConfigurationGroup().getGroupName());
    }

    @Test
    void traceLogPageReadsTheDayTablesAndFiltersErrors() throws Exception {
        // Requests go into day tables 2 and 7, and only table 2 gets matching response rows,
        // linked by request_id.
        jdbc.update("INSERT INTO server_log_devicerequestdata2 (request_id, app_id, device_id, session_id, created_by, request_method, created_date, request_size)"
                + " VALUES ('r1', 'bank', 'd1', 's1', 'u1', 'getAccounts', '2024-03-01 10:00:00', 120),"
                + " ('r2', 'bank', 'd1', 's1', 'u1', 'transfer', '2024-03-01 10:05:00', 300)");
        jdbc.update("INSERT INTO server_log_deviceresponsedata2 (request_id, created_date, response_size, opstatus)"
                + " VALUES ('r1', '2024-03-01 10:00:02', 900, 0), ('r2', '2024-03-01 10:05:01', 80, 8009)");
        jdbc.update("INSERT INTO server_log_devicerequestdata7 (request_id, app_id, created_date, request_size)"
                + " VALUES ('r3', 'shop', '2024-03-02 09:00:00', 50)");
        TraceLogService service = context.getBean(TraceLogService.class);

        // Page 1, page size 2, no error filter and no filters: the total counts all three requests
        // across both tables, but only two rows are returned.
        Page<TraceLogData> page = service.getAllTraceLog(1, 2, false, Collections.emptyMap());
        assertEquals(3, page.getTotal());
        // Newest first: r3 (March 2) comes before r2 (March 1, 10:05), so r1 falls on page 2.
        assertEquals(List.of("r3", "r2"), page.getRows().stream().map(TraceLogData::getRequestId).collect(Collectors.toList()));
        // tableId gives the day table the row came from, here the suffix 7.
        assertEquals(7, page.getRows().get(0).getTableId());
        // r3 has no response row, so its status stays null.
        assertNull(page.getRows().get(0).getOpStatus());

        // With the error filter only r2 is left: its opstatus 8009 counts as an error, and r1's 0
        // does not.
        Page<TraceLogData> errors = service.getAllTraceLog(1, 10, true, Collections.emptyMap());
        assertEquals(1, errors.getTotal());
        TraceLogData error = errors.getRows().get(0);
        assertEquals("transfer", error.getRequestMethod());
        assertEquals(8009, error.getOpStatus());
        assertEquals(300, error.getDeviceRequestSize());
        // Response time minus request time: 10:05:01 − 10:05:00 = 1 second, shown as "1.0".
        assertEquals("1.0", error.getElapsedTime());
    }
}
