/*
 * Checks that PublishValidationService turns a publish zip and a request JSON into the apps to
 * save, and that PublishHandler then stores them. The Spring context holds the validation service,
 * the publish handler, the storage restriction and the service/DAO pairs they reach, all over a
 * database from ConsoleTestDatabase. start sets a console property and binds a TenantContext with
 * the publish temp path to the test thread, then builds the context. The test validates a zip with
 * one definition and one rule asset, checks the resulting app, saves it and reads it back. It then
 * validates a zip filed under the wrong service folder and expects a refusal.
 */
package com.wellato.console.admin.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wellato.admin.deployment.DeployResponseBean.DeployStatus;
import com.wellato.console.ConsoleTestDatabase;
import com.wellato.console.admin.dao.AppConfigDAO;
import com.wellato.console.admin.dao.AppDiffInfoDao;
import com.wellato.console.admin.dao.AppInfoDAO;
import com.wellato.console.admin.dao.AppWarInfoDAO;
import com.wellato.console.admin.dao.ClientAssetInfoDao;
import com.wellato.console.admin.dao.JarInfoDAO;
import com.wellato.console.admin.dao.MobFabConfigurationDAO;
import com.wellato.console.admin.dao.NodeNotifierDAO;
import com.wellato.console.admin.dao.ProcessInfoDao;
import com.wellato.console.admin.dao.WorkflowInfoDAO;
import com.wellato.console.admin.dao.WorkflowLinkedServicesDAO;
import com.wellato.console.admin.deployment.PublishDataObject;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.domain.AssetInfo;
import com.wellato.console.admin.domain.OperationInfo;
import com.wellato.console.admin.domain.ProcessInfo;
import com.wellato.console.admin.domain.TenantStorageData;
import com.wellato.console.admin.exception.AdminError;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.handler.PublishHandler;
import com.wellato.console.admin.storage.limit.RestrictPublishService;
import com.wellato.console.tenancy.TenantBeanImpl;
import com.wellato.console.tenancy.TenantContext;
import com.wellato.console.tenancy.TenantThreadLocal;
import com.solvavo.middleware.environment.EnvironmentProperties;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.tenant.impl.TenantConfigBean;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.stream.Collectors;
import java.util.zip.ZipOutputStream;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * A service publish request (definition zip and request JSON) validated into the apps to save, and
 * those saved, on the console's services over a MariaDB database made from the shipped schema.
 */
class PublishValidationServiceTest {

    /**
     * Each service is imported with its DAO so the context can wire every dependency the
     * validation and save paths need, with no component scan.
     */
    @Configuration
    @EnableTransactionManagement
    @Import({ PublishValidationService.class, PublishHandler.class, RestrictPublishService.class,
            JarInfoService.class, JarInfoDAO.class, AppInfoService.class, AppInfoDAO.class, AppWarInfoService.class,
            AppWarInfoDAO.class, ProcessInfoService.class, ProcessInfoDao.class, MobFabConfigurationService.class,
            MobFabConfigurationDAO.class, ClientAssetInfoService.class, ClientAssetInfoDao.class,
            WorkflowInfoService.class, WorkflowInfoDAO.class, AppDiffInfoService.class, AppDiffInfoDao.class,
            AppConfigService.class, AppConfigDAO.class, NodeNotifierService.class, NodeNotifierDAO.class,
            WorkflowLinkedInfoService.class, WorkflowLinkedServicesDAO.class })
    static class Config {

        @Bean
        DataSource dataSource() throws Exception {
            return ConsoleTestDatabase.create("console_publish_test");
        }

        // Both names point to one factory, so beans that inject the tenant factory and beans that
        // inject the master factory share the single test database.
        @Bean(name = { "tenantSessionFactory", "masterSessionFactory" })
        LocalSessionFactoryBean sessionFactory(DataSource dataSource) {
            return ConsoleTestDatabase.sessionFactory(dataSource);
        }

        // Aliased like the session factory; @EnableTransactionManagement runs transactional
        // methods through this one manager whichever name they ask for.
        @Bean(name = { "tenantTransactionManager", "masterTransactionManager" })
        HibernateTransactionManager transactionManager(SessionFactory sessionFactory) {
            return new HibernateTransactionManager(sessionFactory);
        }

        /** Storage limits are not checked by this validation. */
        @Bean
        StorageMonitoringService storageMonitoringService() {
            // Both methods throw UnsupportedOperationException, so any call that reaches storage
            // during the test makes it fail at once instead of returning made-up sizes.
            return new StorageMonitoringService() {
                @Override
                public void calculateStorageSize() {
                    throw new UnsupportedOperationException();
                }

                @Override
                public TenantStorageData getTenantStorageData(TenantBean<AppCache> tenantBean, boolean refresh) {
                    throw new UnsupportedOperationException();
                }
            };
        }
    }

    /**
     * Names one service whose id, name and version match the definition's application name and
     * api-version; the refused case below files the same definition under a folder that matches no
     * service id here.
     */
    private static final String REQUEST = "{\"services\":[{\"service_id\":\"Orders\",\"name\":\"Orders\","
            + "\"api_version\":\"1.0\",\"jars\":[]}]}";
    /**
     * Two services: getOrder of type jsonConnector and audit marked private. The stored app lists
     * only getOrder as an operation, so the private one is not offered to clients.
     */
    private static final byte[] DEFINITION = ("<application name=\"Orders\" api-version=\"1.0\"><services>"
            + "<service id=\"getOrder\" type=\"jsonConnector\"/><service id=\"audit\" security=\"private\"/>"
            + "</services></application>").getBytes(StandardCharsets.UTF_8);

    private static AnnotationConfigApplicationContext context;
    /**
     * The environment id in the tenant's properties equals the environment id passed to each
     * validation call.
     */
    private static final TenantBean<AppCache> TENANT = new TenantBeanImpl("env-1",
            new TenantConfigBean("env-1", null, Map.of(EnvironmentProperties.ENVIRONMENT_ID.name(), "env-1")), null);

    /**
     * JUnit creates the temp directory and deletes it after the class; a separator is appended
     * before it is stored as the publish temp path. The property and the thread-local are set on
     * the test thread before the context starts, and the test method runs on that same thread.
     */
    @BeforeAll
    static void start(@TempDir Path publishDir) {
        ConfigUtility.setServerConsoleProperty("admindb.dbtype", "mysql");
        TenantContext tenantContext = new TenantContext();
        tenantContext.setPublishTempPath(publishDir + "/");
        TenantThreadLocal.set(tenantContext);
        context = new AnnotationConfigApplicationContext(Config.class);
    }

    @AfterAll
    static void stop() {
        // Closes the context, then unbinds the tenant context so a later class run on this thread
        // does not inherit this class's publish path.
        context.close();
        TenantThreadLocal.remove();
    }

    @Test
    void validPublishZipGivesItsAppsAndAssetsAndABrokenOneIsRefused() throws Exception {
        PublishValidationService service = context.getBean(PublishValidationService.class);
        // One process record in pending_deploy and validation_inprogress is shared by both
        // validation calls below.
        ProcessInfo process = context.getBean(ProcessInfoService.class).initiateProcess(
                DeployStatus.pending_deploy.name(), DeployStatus.validation_inprogress.name());

        // The .xml entry receives DEFINITION and the rules file receives the text "rule"; the
        // definition's folder, Orders, matches the service id in REQUEST.
        PublishDataObject publish = service.getAppInfoListByValidatingRequest(zip("Orders/services/Orders.xml",
                "Orders/services/rules/pricing.rules"), null, null, REQUEST, "env-1", process, TENANT);

        assertEquals(1, publish.getAppInfoList().size());
        AppInfo app = publish.getAppInfoList().get(0);
        assertEquals("Orders", app.getAppId());
        assertEquals("1.0", app.getAppVersion());
        assertEquals(DeployStatus.deployed.name(), app.getAppStatus());
        // Blob.getBytes counts from position 1, so this compares the first DEFINITION.length bytes
        // of the stored content with the definition in the zip.
        assertArrayEquals(DEFINITION, app.getAppContent().getBytes(1, DEFINITION.length));
        AssetInfo rules = app.getAssets().iterator().next();
        // The expected name joins the app id, the version with its dot turned into an underscore,
        // and the file name: Orders, 1_0, pricing.rules; the asset type is the folder name, rules.
        assertEquals("Orders_1_0_pricing.rules", rules.getAssetName());
        assertEquals("rules", rules.getAssetType());
        assertEquals("default", app.getJarModule());

        // and stored with its category and the operations clients may call
        context.getBean(PublishHandler.class)
                .findApplicationDiffAndSaveAppInfoAndPopulateWorkflowLinkedEntitiesFromServiceDef(publish, new HashMap<>());
        // Read back by id and version after the save, so the category, type and operations come
        // from the database and not from the in-memory object.
        AppInfo stored = context.getBean(AppInfoService.class).getAppInfoByIdAndVersion("Orders", "1.0");
        assertEquals("IntegrationService", stored.getServiceCategory());
        assertEquals("JSON", stored.getServiceType());
        // audit is absent because it is marked private in the definition.
        assertEquals(List.of("getOrder"), stored.getOperationsInfo().stream().map(OperationInfo::getOperationName)
                .collect(Collectors.toList()));

        // the definition is filed under a service the request does not name
        PublishValidationException refused = assertThrows(PublishValidationException.class,
                () -> service.getAppInfoListByValidatingRequest(zip("Order/services/Order.xml"), null, null,
                        REQUEST, "env-1", process, TENANT));
        // The definition sits under Order while the request names Orders, so validation finds no
        // definition for the requested service.
        assertEquals(AdminError.VALIDATION_SERVICE_DEF_NOT_FOUND, refused.getErrorCode());
    }

    /**
     * Builds an in-memory multipart upload in which each entry ending in .xml holds DEFINITION and
     * any other entry holds "rule".
     */
    private static MockMultipartFile zip(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the central directory; it must close before toByteArray,
        // or the bytes would not form a readable zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry(entry));
                zip.write(entry.endsWith(".xml") ? DEFINITION : "rule".getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        // Sent as part serviceconfig, file name services.zip.
        return new MockMultipartFile("serviceconfig", "services.zip", "application/zip", bytes.toByteArray());
    }
}
