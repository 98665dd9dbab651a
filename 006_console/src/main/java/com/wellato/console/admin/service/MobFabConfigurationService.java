package com.wellato.console.admin.service;

import com.google.gson.Gson;
import com.wellato.admin.deployment.MobileFabricConfigurationEnum;
import com.wellato.console.admin.dao.MobFabConfigurationDAO;
import com.wellato.console.admin.domain.ConfigurationGroup;
import com.wellato.console.admin.domain.ConfigurationUIMetadata;
import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.middleware.db.DatabaseHelperFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.connectors.dataadapter.StorageProperties;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service class to provide methods for configuration related manipulation like loading from database etc
 */
@Transactional
@Qualifier("tenantTransactionManager")
@Service("MobFabConfigurationService")
public class MobFabConfigurationService extends BaseDAOService<MobFabConfiguration, MobFabConfigurationDAO> {

    private static final Logger LOGGER = Logger.getLogger(MobFabConfigurationService.class);

    @Autowired
    private MobFabConfigurationDAO configDAO;

    /**
     * Both maps are read from classpath JSON once per instance, while the field initializers run.
     * Initializers run before autowiring, so they must not touch configDAO.
     */
    private final Map<Integer, ConfigurationGroup> groups = readGroups();
    /**
     * Collectors.toMap throws on a duplicate key, so every propertyName in the metadata JSON must
     * be unique.
     */
    private final Map<String, ConfigurationUIMetadata> metadatas = readMetadata();

    /**
     * Creates or updates a Property by checking if a property exists with the given name.
     *
     * @param propName  name of the configuration to create or update
     * @param propValue value of the for the property to create or update
     */
    public void createOrUpdate(String propName, String propValue) {
        // Reuses the existing row when one has this name, so the name stays unique. Otherwise a
        // new entity with only the name and value set is saved.
        MobFabConfiguration config = getEnvConfigurationByPropName(propName);
        if (config == null) {
            config = new MobFabConfiguration();
            config.setProp_name(propName);
        }
        config.setProp_value(propValue);
        saveOrUpdate(config);
    }

    public MobFabConfiguration getEnvConfigurationByPropName(String propName) {
        return getDao().getConfigurationByPropName(propName);
    }

    /**
     * Runs an HQL query on prop_name and keeps only the first row, or null when there is none.
     */
    public MobFabConfiguration getConfigurationByPropName(String propName) {

        return getDao().firstOrNull(getDao().find("from MobFabConfiguration c where c.prop_name=:prop_name", "prop_name", propName));
    }

    /**
     * Wraps the varargs in a fixed-size list before handing them to the DAO.
     */
    public List<MobFabConfiguration> getConfigurationByPropNames(String... propNames) {
        return getDao().getConfigurationByPropNameList(Arrays.asList(propNames));
    }

    /**
     * Returns the deployer specific configurations as a map of property name to property value.
     *
     * @return properties map
     */
    public Map<String, String> getDeployerPropertiesMap() {
        List<String> list = MobileFabricConfigurationEnum.getDeployerConfigurationNames();
        List<MobFabConfiguration> configurations = getDao().getConfigurationByPropNameList(list);
        return getPropertiesMapFromList(configurations);
    }

    /**
     * Creates a Map from the MobFabConfiguration list where the key will be property name and the value will be property value.
     *
     * @param configurations list of configuration objects
     * @return the Map of the given configurations
     */
    public Map<String, String> getPropertiesMapFromList(List<MobFabConfiguration> configurations) {
        // When a property name repeats, the value seen last wins. A null list throws on iteration.
        Map<String, String> map = new HashMap<>();
        for (MobFabConfiguration mobFabConfiguration : configurations) {
            map.put(mobFabConfiguration.getProp_name(), mobFabConfiguration.getProp_value());
        }
        return map;
    }

    public boolean isStorageDatabaseTypeNotSupported() {
        // Cloud environments always report that the database is supported and skip the DB type
        // check.
        if (MiddlewareValidationListener.isCloudSupport()) {
            LOGGER.D().debugLog(Logger.T, "Returning true since it is cloud environment.");
            return false;
        }
        // The cast requires DB_TYPE to hold a String value.
        String dbType = (String) StorageProperties.DB_TYPE.getFromConfig();
        return !DatabaseHelperFactory.isSupportedDatabase(dbType);
    }

    /**
     * Returns the associated DAO to interact with persistted data
     *
     * @return DAO associated with the service
     */
    @Override
    public MobFabConfigurationDAO getDao() {
        return configDAO;
    }

    /**
     * Returns a list of configurations that are of given config property type.
     *
     * @param configPropType The type of the config property.
     * @return return the list of configuration property that are of given property type
     */
    public List<MobFabConfiguration> getConfigurationByPropType(String configPropType) {
        final String querystr = "from MobFabConfiguration c where c.prop_type=:prop_type";
        return this.getDao().find(querystr, "prop_type", configPropType);
    }

    /**
     * Returns list of configuration properties which needs to be shows in UI. The property will be filtered based on parameters like environment type for
     * which we need to filter, if a property is hidden in UI etc. In addition to these, some metadata attributes will be added to the returned object
     * like the metadata and associated groups.
     *
     * @param environmentType type of the environment for which we want the configurations.
     * @return list of configurations.
     */
    public List<MobFabConfiguration> getConfigPropsForUI(String environmentType) {
        // Step order matters. Metadata is attached first, so rows without it can be dropped before
        // the environment filter reads it. The group is looked up only afterwards, because that
        // lookup needs the metadata's groupId. peek sets these fields directly on the DAO's
        // entities.
        return getDao().getEntityList()
            .stream()
            .peek(config -> config.setConfigurationUIMetadata(metadatas.get(config.getProp_name())))
            .filter(config -> config.getConfigurationUIMetadata() != null)
            .filter(config -> isOfEnvironmentType(config, environmentType))
            .peek(config -> config.setConfigurationGroup(groups.get(config.getConfigurationUIMetadata().getGroupId())))
            .filter(config -> config.getConfigurationGroup() != null)
            .peek(config -> config.setDisplay_name(config.getConfigurationUIMetadata().getDisplayName()))
            .sorted(MobFabConfigurationService::compareConfigs)
            .collect(Collectors.toList());
    }

    private static int compareConfigs(MobFabConfiguration first, MobFabConfiguration second) {
        // Comparison is by subtraction. With equal group orders of 2 and 2, property orders of 5
        // and 3 give 2, so the first config sorts after the second.
        final int groupCompare = first.getConfigurationGroup().getGroupOrder() - second.getConfigurationGroup().getGroupOrder();
        return groupCompare != 0
            ? groupCompare
            : first.getConfigurationUIMetadata().getPropertyOrder() - second.getConfigurationUIMetadata().getPropertyOrder();
    }

    private static boolean isOfEnvironmentType(MobFabConfiguration config, String environmentType) {
        // environmentType must not be null. The match ignores case, so "Cloud" and "cloud" select
        // the same rows.
        return environmentType.equalsIgnoreCase(config.getConfigurationUIMetadata().getEnableInUI())
            // Configurations marked as "both" are shown for every environment type
            || "both".equalsIgnoreCase(config.getConfigurationUIMetadata().getEnableInUI());
    }

    private static Map<String, ConfigurationUIMetadata> readMetadata() {
        final String content = getResourceContent("configurationUIMetadata.json");
        return Arrays.stream(new Gson().fromJson(content, ConfigurationUIMetadata[].class))
            .collect(Collectors.toMap(ConfigurationUIMetadata::getPropertyName, Function.identity()));
    }

    /**
     * Keys are group ids. A group id that repeats in the JSON makes toMap throw during
     * construction.
     */
    private static Map<Integer, ConfigurationGroup> readGroups() {
        final String content = getResourceContent("configurationGroup.json");
        return Arrays.stream(new Gson().fromJson(content, ConfigurationGroup[].class))
            .collect(Collectors.toMap(ConfigurationGroup::getGroupId, Function.identity()));
    }

    private static String getResourceContent(String fileName) {
        // Uses the class loader, so the file name is resolved from the classpath root without a
        // leading slash.
        try (final InputStream resourceAsStream = MobFabConfigurationService.class.getClassLoader().getResourceAsStream(fileName)) {
            return IOUtils.toString(resourceAsStream, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOGGER.E().errorLog(Logger.T, "Unable to read resource {}", new Object[]{fileName});
            LOGGER.E().errorLog(Logger.T, "{}", ex);
            return "";
        }
    }
}
