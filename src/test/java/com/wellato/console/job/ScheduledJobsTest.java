package com.wellato.console.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.console.ConsoleTestDatabase;
import com.wellato.console.admin.dao.ServerJobDAO;
import com.wellato.console.admin.dao.ServerJobHistoryDAO;
import com.wellato.console.admin.service.ServerJobHistoryService;
import com.wellato.console.admin.service.ServerJobService;
import com.wellato.job.common.MobileFabricJobDetails;
import com.wellato.job.exception.MobileFabricJobException;
import com.wellato.job.service.MobileFabricJobScheduler;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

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
import org.springframework.aop.framework.autoproxy.BeanNameAutoProxyCreator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.jndi.SimpleNamingContextBuilder;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.interceptor.MatchAlwaysTransactionAttributeSource;
import org.springframework.transaction.interceptor.TransactionInterceptor;

/**
 * The console's Quartz scheduler (ServerSchedulerFactory over ServerJobQuartzProperties, JDBC job
 * store in the admin database found by JNDI, ServerSchedulerJobFactory) driven through
 * MobileFabricJobScheduler, on a MariaDB database made from the shipped schema.
 */
class ScheduledJobsTest {

    @Configuration
    @Import({ ServerJobDAO.class, ServerJobService.class, ServerJobHistoryDAO.class, ServerJobHistoryService.class })
    static class Config {

        @Bean
        DataSource dataSource() throws Exception {
            DataSource dataSource = ConsoleTestDatabase.create("console_jobs_test");
            SimpleNamingContextBuilder.emptyActivatedContextBuilder().bind("java:comp/env/jdbc/mfadmin", dataSource);
            return dataSource;
        }

        @Bean(name = { "tenantSessionFactory", "masterSessionFactory" })
        LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
            LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
            factory.setDataSource(dataSource);
            factory.setPackagesToScan("com.wellato.console.admin.domain");
            Properties properties = new Properties();
            properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
            factory.setHibernateProperties(properties);
            return factory;
        }

        @Bean
        HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
            return new HibernateTransactionManager(sessionFactory);
        }

        /** The job services carry no @Transactional: their calls run in a transaction each. */
        @Bean
        TransactionInterceptor transactionInterceptor(HibernateTransactionManager transactionManager) {
            return new TransactionInterceptor(transactionManager, new MatchAlwaysTransactionAttributeSource());
        }

        @Bean
        static BeanNameAutoProxyCreator transactionalServices() {
            BeanNameAutoProxyCreator proxyCreator = new BeanNameAutoProxyCreator();
            proxyCreator.setBeanNames("*Service");
            proxyCreator.setInterceptorNames("transactionInterceptor");
            proxyCreator.setProxyTargetClass(true);
            return proxyCreator;
        }

        @Bean
        ServerSchedulerJobFactory jobFactory() {
            return new ServerSchedulerJobFactory();
        }

        @Bean
        ServerSchedulerFactory scheduler(DataSource dataSource, ServerSchedulerJobFactory jobFactory) throws Exception {
            Map<String, Object> settings = new HashMap<>();
            settings.put("org.quartz.threadPool.threadCount", "2");
            ServerSchedulerFactory factory = new ServerSchedulerFactory(new ServerJobQuartzProperties(new MapConfiguration(settings)));
            factory.setJobFactory(jobFactory);
            factory.setAutoStartup(true);
            factory.setWaitForJobsToCompleteOnShutdown(true);
            return factory;
        }

        @Bean
        MobileFabricJobScheduler mobileFabricJobScheduler(Scheduler scheduler) throws Exception {
            return new MobileFabricJobScheduler(scheduler);
        }
    }

    private static AnnotationConfigApplicationContext context;
    private static JdbcTemplate jdbc;
    private static MobileFabricJobScheduler jobScheduler;
    private static Scheduler scheduler;

    @BeforeAll
    static void start() {
        ConfigUtility.setServerConsoleProperty("SERVER_ADMIN_JNDI_NAME", "jdbc/mfadmin");
        context = new AnnotationConfigApplicationContext(Config.class);
        jdbc = new JdbcTemplate(context.getBean(DataSource.class));
        jobScheduler = context.getBean(MobileFabricJobScheduler.class);
        scheduler = context.getBean(Scheduler.class);
    }

    @AfterAll
    static void stop() {
        context.close();
    }

    @Test
    void intervalJobIsStoredInTheAdminDatabaseAndRunsWithItsServicesAutowired() throws Exception {
        jdbc.update("INSERT INTO SERVER_JOB (JOB_ID, JOB_ACTIVE, JOB_DESCRIPTION, JOB_FREQUENCY, JOB_HISTORY, JOB_MODE, JOB_NAME,"
                + " JOB_NODE, JOB_RUNAT, JOB_SERVICE_TYPE, JOB_SOURCE_TYPE, JOB_STORE_TYPE, JOB_HISTORY_RETENTION_PERIOD, updated_date)"
                + " VALUES (7, 'true', 'd', '0 0 * * * ?', 'ALL', 'SEQUENTIAL', 'nightly', 'SINGLE', 'ADMIN', 'SERVICE', 'SCHEDULED', 'DATABASE', '2', NOW())");
        jdbc.update("INSERT INTO SERVER_JOB_HISTORY (JOB_RUN_ID, JOB_ID, JOB_FREQUENCY, JOB_STATUS, updated_date) VALUES"
                + " (71, 7, 'f', 'SUCCESS', NOW() - INTERVAL 3 DAY), (72, 7, 'f', 'SUCCESS', NOW() - INTERVAL 1 DAY)");

        long start = System.currentTimeMillis();
        jobScheduler.scheduleJob(new MobileFabricJobDetails("historyCleanUp", 3600, start, ServiceHistoryCleanUpJob.class.getName(), null,
                "UTC", new HashMap<String, Object>()));

        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM QRTZ_SIMPLE_TRIGGERS WHERE TRIGGER_NAME = 'historyCleanUp' AND REPEAT_INTERVAL = 3600000", Integer.class));
        for (int i = 0; i < 100 && count("SELECT COUNT(*) FROM SERVER_JOB_HISTORY") > 1; i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList(72L), jdbc.queryForList("SELECT JOB_RUN_ID FROM SERVER_JOB_HISTORY", Long.class));
        Date nextRun = jobScheduler.getAllJobsNextRunTime().get("historyCleanUp");
        assertEquals(start + 3600_000L, nextRun.getTime(), 1000);
    }

    @Test
    void invalidCronExpressionIsRefusedAndNothingIsStored() throws Exception {
        assertThrows(MobileFabricJobException.class, () -> jobScheduler.scheduleJob(new MobileFabricJobDetails("badCron", "0 0 25 * * ?",
                ServiceHistoryCleanUpJob.class.getName(), null, "UTC", new HashMap<String, Object>())));
        assertFalse(jobScheduler.isJobNameExists("badCron"));
    }

    @Test
    void pausedJobResumesAndDeletedJobLeavesQuartz() throws Exception {
        jobScheduler.scheduleJob(new MobileFabricJobDetails("yearly", "0 0 0 1 1 ? 2099", LogLevelResetJob.class.getName(),
                ServiceJobListener.class.getName(), "Europe/Berlin", new HashMap<String, Object>()));
        TriggerKey triggerKey = scheduler.getTriggersOfJob(JobKey.jobKey("yearly", ServiceJobListener.class.getName())).get(0).getKey();

        assertTrue(jobScheduler.pauseJob("yearly"));
        assertEquals(TriggerState.PAUSED, scheduler.getTriggerState(triggerKey));
        assertTrue(jobScheduler.resumeJob("yearly"));
        assertEquals(TriggerState.NORMAL, scheduler.getTriggerState(triggerKey));

        assertTrue(jobScheduler.deleteJobByJobName("yearly"));
        assertFalse(jobScheduler.isJobNameExists("yearly"));
        assertEquals(0, count("SELECT COUNT(*) FROM QRTZ_JOB_DETAILS WHERE JOB_NAME = 'yearly'"));
        assertFalse(jobScheduler.deleteJobByJobName("yearly"));
        assertFalse(jobScheduler.pauseJob("yearly"));
    }

    private static int count(String sql) {
        return jdbc.queryForObject(sql, Integer.class);
    }
}
