/*
 * Integration tests for the console's scheduled jobs. start() runs first and builds three things:
 * an embedded HTTP stub for one service operation, a JNDI binding for the test database, and a
 * Spring context. That context wires the job DAOs, services and handler to a Quartz scheduler
 * whose job store lives in that same database. Each test then drives jobs through ServerJobHandler
 * or MobileFabricJobScheduler and checks the results in SQL tables, Quartz state and the stub's
 * recorded calls. Jobs run on Quartz threads, so tests poll the database before asserting. All
 * tests share one database and scheduler, so each uses its own job names.
 */
package com.wellato.console.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleTestDatabase;
import com.wellato.console.admin.dao.ServerJobDAO;
import com.wellato.console.admin.dao.ServerJobHistoryDAO;
import com.wellato.console.admin.dao.ServerJobStatisticsDAO;
import com.wellato.console.admin.service.ServerJobHistoryService;
import com.wellato.console.admin.service.ServerJobService;
import com.wellato.console.admin.service.ServerJobStatisticsService;
import com.wellato.console.job.controllers.ServerJobHandler;
import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.frequency.MobileFabricJobFrequencyFactory;
import com.wellato.job.service.MobileFabricJobScheduler;
import com.wellato.mobilefabric.exceptions.MobileFabricRuntimeException;
import com.solvavo.middleware.exceptions.Opstatus;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.configuration.MapConfiguration;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The console's Quartz scheduler (ServerSchedulerFactory over ServerJobQuartzProperties, JDBC job
 * store in the admin database found by JNDI, ServerSchedulerJobFactory) driven through
 * MobileFabricJobScheduler, on a MariaDB database made from the shipped schema.
 */
class ScheduledJobsTest {

    /**
     * Imports the console's job DAOs, services and handler as beans and supplies the database,
     * Hibernate, transaction and Quartz beans they need.
     */
    @Configuration
    @EnableTransactionManagement
    @Import({ ServerJobDAO.class, ServerJobService.class, ServerJobHistoryDAO.class, ServerJobHistoryService.class,
            ServerJobStatisticsDAO.class, ServerJobStatisticsService.class, ServerJobHandler.class })
    static class Config {

        @Bean
        DataSource dataSource() throws Exception {
            DataSource dataSource = ConsoleTestDatabase.create("console_jobs_test");
            // Binds the test database under java:comp/env/jdbc/mfadmin. start() sets
            // SERVER_ADMIN_JNDI_NAME to jdbc/mfadmin before building the context, so a lookup by
            // that name reaches this same database. The scheduler bean takes dataSource as a
            // parameter, so this binding always exists before the scheduler is created.
            SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/mfadmin", dataSource);
            return dataSource;
        }

        // One session factory is registered under both names, so beans asking for either one reach
        // the test database.
        @Bean(name = { "tenantSessionFactory", "masterSessionFactory" })
        LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
            return ConsoleTestDatabase.sessionFactory(dataSource);
        }

        @Bean
        HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
            return new HibernateTransactionManager(sessionFactory);
        }

        @Bean
        ServerSchedulerJobFactory jobFactory() {
            return new ServerSchedulerJobFactory();
        }

        @Bean
        ServerSchedulerFactory scheduler(DataSource dataSource, ServerSchedulerJobFactory jobFactory) throws Exception {
            Map<String, Object> settings = new HashMap<>();
            // Only two Quartz worker threads, so at most two jobs execute at once.
            settings.put("org.quartz.threadPool.threadCount", "2");
            // apart from the scheduler of a console the run started (Quartz keeps one scheduler per name)
            settings.put("org.quartz.scheduler.instanceName", "ScheduledJobsTest");
            ServerSchedulerFactory factory = new ServerSchedulerFactory(new ServerJobQuartzProperties(new MapConfiguration(settings)));
            // Quartz creates job instances through this factory bean from the context, which the
            // interval test relies on to run its job class with its services.
            factory.setJobFactory(jobFactory);
            // Auto-startup makes triggers fire as soon as the context refreshes. Waiting on
            // shutdown makes context.close() in stop() block until running jobs finish.
            factory.setAutoStartup(true);
            factory.setWaitForJobsToCompleteOnShutdown(true);
            return factory;
        }

        @Bean
        MobileFabricJobScheduler mobileFabricJobScheduler(Scheduler scheduler) throws Exception {
            return new MobileFabricJobScheduler(scheduler);
        }
    }

    /**
     * Filled once in start() and shared by every test.
     */
    private static AnnotationConfigApplicationContext context;
    private static JdbcTemplate jdbc;
    private static MobileFabricJobScheduler jobScheduler;
    private static Scheduler scheduler;
    private static HttpServer service;
    /** Each call the service got: method and path, body, API version header. */
    private static final List<List<String>> serviceCalls = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the OS pick a free port. request() reads it back so the handler's service
        // calls reach this stub.
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/services/Orders/getOrders", exchange -> {
            // Records method with URI, body and API-version header. The list is copy-on-write
            // because the stub's threads add entries while the test thread reads them.
            serviceCalls.add(Arrays.asList(exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    exchange.getRequestHeaders().getFirst("X-Kony-API-Version")));
            // The second test expects this exact text as the stored run response. It contains
            // "done", the success criteria set in jobDetails().
            byte[] body = "{\"opstatus\":0,\"orders\":\"done\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        // Must run before the context is created, since the scheduler's job store finds the
        // database by this JNDI name.
        ConfigUtility.setServerConsoleProperty("SERVER_ADMIN_JNDI_NAME", "jdbc/mfadmin");
        context = new AnnotationConfigApplicationContext(Config.class);
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        jobScheduler = context.getBean(MobileFabricJobScheduler.class);
        scheduler = context.getBean(Scheduler.class);
    }

    @AfterAll
    static void stop() {
        // The context closes first so that jobs still running can finish against the live stub;
        // the stub stops only after that.
        context.close();
        service.stop(0);
    }

    @Test
    void intervalJobIsStoredInTheAdminDatabaseAndRunsWithItsServicesAutowired() throws Exception {
        // Seeds job 7 with a history retention period of '2'.
        jdbc.update("INSERT INTO SERVER_JOB (JOB_ID, JOB_ACTIVE, JOB_DESCRIPTION, JOB_FREQUENCY, JOB_HISTORY, JOB_MODE, JOB_NAME,"
                + " JOB_NODE, JOB_RUNAT, JOB_SERVICE_TYPE, JOB_SOURCE_TYPE, JOB_STORE_TYPE, JOB_HISTORY_RETENTION_PERIOD, updated_date)"
                + " VALUES (7, 'true', 'd', '0 0 * * * ?', 'ALL', 'SEQUENTIAL', 'nightly', 'SINGLE', 'ADMIN', 'SERVICE', 'SCHEDULED', 'DATABASE', '2', NOW())");
        // Gives job 7 two history rows, dated three days and one day ago. A cleanup honouring a
        // 2-day retention removes only run 71.
        jdbc.update("INSERT INTO SERVER_JOB_HISTORY (JOB_RUN_ID, JOB_ID, JOB_FREQUENCY, JOB_STATUS, updated_date) VALUES"
                + " (71, 7, 'f', 'SUCCESS', NOW() - INTERVAL 3 DAY), (72, 7, 'f', 'SUCCESS', NOW() - INTERVAL 1 DAY)");

        long start = System.currentTimeMillis();
        // The interval is 3600 seconds and the first fire is now. The assertion below expects it
        // stored as REPEAT_INTERVAL 3600000, so the scheduler converts seconds to milliseconds.
        jobScheduler.scheduleJob(new MobileFabricJobDetails("historyCleanUp", 3600, start, ServiceHistoryCleanUpJob.class.getName(), null,
                "UTC", new HashMap<String, Object>()));

        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM QRTZ_SIMPLE_TRIGGERS WHERE TRIGGER_NAME = 'historyCleanUp' AND REPEAT_INTERVAL = 3600000", Integer.class));
        // Polls at most 100 times at 100 ms, so about 10 seconds, until the cleanup has run. It
        // ends early once only one row is left. A timeout is reported by the next assertion, not
        // by the loop.
        for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM SERVER_JOB_HISTORY WHERE JOB_ID = 7") > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(72L), jdbc.queryForList("SELECT JOB_RUN_ID FROM SERVER_JOB_HISTORY WHERE JOB_ID = 7", Long.class));
        Date nextRun = jobScheduler.getAllJobsNextRunTime().get("historyCleanUp");
        // After the immediate first fire, the next run is one interval later, start + 3,600,000
        // ms. The 1000 ms tolerance absorbs the delay between reading start and scheduling.
        assertEquals(start + 3600_000L, nextRun.getTime(), 1000);
    }

    @Test
    void serviceJobDefinedThroughTheHandlerCallsItsServiceAndRecordsHistoryAndStatistics() throws Exception {
        ServerJobHandler handler = context.getBean(ServerJobHandler.class);
        // HOURLY frequency with minutes 0 and 30 from frequency().
        assertEquals("SUCCESS", handler.saveAndScheduleJob(request(), jobDetails("orders", frequency(MobileFabricJobFrequencyFactory.HOURLY, null))).getStatus());
        long jobId = jdbc.queryForObject("SELECT JOB_ID FROM SERVER_JOB WHERE JOB_NAME = 'orders'", Long.class);
        // The stored cron has any seconds value, minutes 0 and 30, and every hour, for example "12
        // 0,30 * * * ?".
        assertTrue(jdbc.queryForObject("SELECT JOB_FREQUENCY FROM SERVER_JOB WHERE JOB_ID = ?", String.class, jobId).matches("\\d+ 0,30 \\* \\* \\* \\?"));
        assertTrue(handler.fetchAllJobs().stream().anyMatch(job -> "orders".equals(job.getJobName()) && job.getJobNextRunTime() != null));

        // Fires the job at once instead of waiting for the next half hour.
        assertEquals("SUCCESS", handler.runJobNow(request(), jobId).getStatus());
        // Waits up to about 10 seconds for the run's statistics row, which the test treats as the
        // signal that the run is done.
        for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM SERVER_JOB_STATISTICS") == 0; i++) {
            Thread.sleep(100);
        }
        // The JSON post data {"id":"7"} reaches the stub as the form body id=7, and the version
        // "1.0" arrives in the X-Kony-API-Version header.
        assertEquals(Arrays.asList("POST /services/Orders/getOrders", "id=7", "1.0"), serviceCalls.get(0));
        Map<String, Object> history = jdbc.queryForMap("SELECT JOB_STATUS, JOB_RUN_RESPONSE, JOB_RUN_REQUEST FROM SERVER_JOB_HISTORY WHERE JOB_ID = ?", jobId);
        assertEquals("SUCCESS", history.get("JOB_STATUS"));
        assertEquals("{\"opstatus\":0,\"orders\":\"done\"}", history.get("JOB_RUN_RESPONSE"));
        assertEquals("id=7", history.get("JOB_RUN_REQUEST"));
        // Flattens the single row's values in column order. Each value is converted through Number
        // because the driver's integer type can vary. One successful run gives 1 total, 1 success
        // and 0 failed.
        assertEquals(Arrays.asList(1L, 1L, 0L), jdbc.queryForList("SELECT TOTAL_RUNS, SUCCESS_RUNS, FAILED_RUNS FROM SERVER_JOB_STATISTICS WHERE JOB_ID = ?",
                jobId).stream().flatMap(row -> row.values().stream()).map(value -> ((Number) value).longValue()).collect(Collectors.toList()));
    }

    @Test
    void invalidCronExpressionIsRefusedWithItsOpstatus() {
        ServerJobHandler handler = context.getBean(ServerJobHandler.class);
        MobileFabricRuntimeException refused = assertThrows(MobileFabricRuntimeException.class,
                () -> handler.saveAndScheduleJob(request(), jobDetails("badCron", frequency(100, "0 0 25 * * ?"))));
        assertEquals(Opstatus.INVALID_CRON_EXPRESSION.getMessage(), refused.getMessage());
        // The refused job must leave no SERVER_JOB row behind.
        assertEquals(0, count("SELECT COUNT(*) FROM SERVER_JOB WHERE JOB_NAME = 'badCron'"));
    }

    @Test
    void pausedJobResumesAndDeletedJobLeavesQuartzAndTheConsole() throws Exception {
        ServerJobHandler handler = context.getBean(ServerJobHandler.class);
        handler.saveAndScheduleJob(request(), jobDetails("weekly", frequency(100, "0 15 6 ? * MON")));
        long jobId = jdbc.queryForObject("SELECT JOB_ID FROM SERVER_JOB WHERE JOB_NAME = 'weekly'", Long.class);
        // Quartz groups these jobs under the ServiceJobListener class name, and this test uses the
        // job's first trigger.
        TriggerKey triggerKey = scheduler.getTriggersOfJob(JobKey.jobKey("weekly", ServiceJobListener.class.getName())).get(0).getKey();

        // Deactivating pauses the Quartz trigger and stores JOB_ACTIVE as 'N'. Reactivating
        // returns the trigger to NORMAL.
        assertEquals("SUCCESS", handler.updateJobStatus(jobId, false).getStatus());
        assertEquals(TriggerState.PAUSED, scheduler.getTriggerState(triggerKey));
        assertEquals("N", jdbc.queryForObject("SELECT JOB_ACTIVE FROM SERVER_JOB WHERE JOB_ID = ?", String.class, jobId));
        assertEquals("SUCCESS", handler.updateJobStatus(jobId, true).getStatus());
        assertEquals(TriggerState.NORMAL, scheduler.getTriggerState(triggerKey));

        // Deletion must remove the job from the scheduler, from Quartz's JDBC tables and from
        // SERVER_JOB.
        assertEquals("SUCCESS", handler.deleteJobByJobId(jobId).getStatus());
        assertFalse(jobScheduler.isJobNameExists("weekly"));
        assertEquals(0, count("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = 'weekly'"));
        assertEquals(0, count("SELECT COUNT(*) FROM SERVER_JOB WHERE JOB_NAME = 'weekly'"));
    }

    /**
     * Only host and port are set. The handler builds the service URL from them, which points it at
     * the stub.
     */
    private static MockHttpServletRequest request() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setServerName("127.0.0.1");
        request.setServerPort(service.getAddress().getPort());
        return request;
    }

    /**
     * Minutes 0 and 30 and the cron expression are both set. The frequency type decides which one
     * the handler uses, as the HOURLY and type-100 tests show.
     */
    private static JobFrequencyInfo frequency(int type, String cronExpression) {
        JobFrequencyInfo frequency = new JobFrequencyInfo();
        frequency.setFrequencyType(type);
        frequency.setMinuteValues(new int[] { 0, 30 });
        frequency.setAdvanceCronExpression(cronExpression);
        return frequency;
    }

    /**
     * Describes a public integration-service call to Orders/getOrders version 1.0 on the stub,
     * with full history kept for a retention period of 5.
     */
    private static ServerJobDetails jobDetails(String name, JobFrequencyInfo frequency) {
        JobServiceInfoBean serviceInfo = new JobServiceInfoBean();
        serviceInfo.setServiceType("intSer");
        serviceInfo.setServiceName("Orders");
        serviceInfo.setOperationName("getOrders");
        serviceInfo.setVersion("1.0");
        serviceInfo.setPostData("{\"id\":\"7\"}");
        serviceInfo.setOperationSecurityLevel("public");
        ServerJobDetails details = new ServerJobDetails();
        details.setJobName(name);
        details.setDescription("the open orders");
        details.setJobFrequencyInfo(frequency);
        details.setJobServiceInfo(serviceInfo);
        details.setHistoryStrategy("FULL");
        details.setRetentionPeriod("5");
        details.setJobSuccessCriteria("done");
        details.setTimeZone("UTC");
        return details;
    }

    /**
     * Runs a single-value COUNT query and returns the result as an int.
     */
    private static int count(String sql) {
        return jdbc.queryForObject(sql, Integer.class);
    }
}
