/*
 * Backs the admin console's configuration pages by filling Spring ModelMap attributes and
 * returning JsonResponse status and message objects, reading and writing data through the injected
 * services. Report option lists are loaded and toggled through ReportsSettingsOp. Configuration
 * properties are looked up by name and then updated or inserted, and a stored value changes only
 * when the incoming one differs. A numbered list of build, database, JVM, operating system and
 * registered environment details is put together by a chain of helpers that pass a running row
 * index along. User config params and import or export go straight to their service or to the
 * helper, and the class keeps no mutable state of its own besides the injected collaborators.
 */
package com.wellato.console.admin.controllers;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.console.admin.domain.MobFabEnv;
import com.wellato.console.admin.domain.ReportsSettings;
import com.wellato.console.admin.domain.UserConfiguration;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.console.admin.service.MobFabEnvService;
import com.wellato.console.admin.service.ReportsSettingsOp;
import com.wellato.console.admin.service.UserConfigService;
import com.wellato.console.config.ResetProperties;
import com.wellato.console.metrics.metadata.MetaDataOp;
import com.wellato.console.utilities.ConfigDetails;
import com.wellato.console.utilities.ConsoleMessages;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.console.utilities.ServerConsoleEnvironment;
import com.wellato.middleware.db.manager.DatabaseManagerFactory;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.config.LoggerProperties;
import com.solvavo.middleware.config.TraceLogProperties;
import com.solvavo.middleware.utilities.BuildProperties;
import com.solvavo.middleware.utilities.MiddlewareIOUtils;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ConfigControllerHandler {
	
	private static final Logger	LOGGER	= Logger.getLogger(ConfigControllerHandler.class);

	public static final String BOTH = "both";
	/**
	 * ON_PREM and CLOUD are the environment-type keys that getAllConfigurations hands to the
	 * configuration service to choose which properties the UI lists.
	 */
	public static final String ON_PREM = "onprem";
	public static final String CLOUD = "cloud";
	/**
	 * Compared case-insensitively with a property's UI control type; a match means the value is
	 * encrypted before it is stored.
	 */
	public static final String PASSWORD_UI_CONTROL_TYPE ="password";
	public static final String FENDENOR_SERVER_VERSION ="Fendenor Server Version";
	@Autowired private ReportsSettingsOp settingsOp;
	@Autowired private MetaDataOp metadataOp;
	@Autowired private MobFabEnvService mobfabEnvOp;
	@Autowired
	private MobFabConfigurationService mobFabConfigurationService;
	@Autowired
	private UserConfigService userConfigService;
	@Autowired
	private ConfigParamsImportExportHelper configParamsImportExportHelper;
	/**
	 * The service and form mappings load inside their own try, so if they fail the error is logged
	 * and the application names are still added; the server time zone is an empty string when no
	 * "servertimezone" setting exists.
	 */
	public void getReportSettings(ModelMap model) {

		model.addAttribute("platforms", settingsOp.getAllPlatforms());
		model.addAttribute("applicationtypes", settingsOp.getAllApplicationTypes());
		model.addAttribute("channels", settingsOp.getAllChannels());

		ReportsSettings setting = settingsOp.getConfigByName("servertimezone");
		model.addAttribute("servertimezone", setting != null ? setting.getConfig_value() : "");

		try {

			model.addAttribute("servicemappings", metadataOp.getAllServiceMapping(null));
			model.addAttribute("formmappings", metadataOp.getAllFormMapping(null));

		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while loading reports settings ", e);
		}

		Map<String, String> appsMap = settingsOp.getAllApplicationNames();
		model.addAttribute("appsMap", appsMap);
		
	}

	/**
	 * The type matches case-insensitively and the three names are distinct, so at most one branch
	 * runs; a null or unknown type returns null and adds nothing to the model.
	 */
	public List<ReportsSettings> getConfigBasedOnConfigType(String configtype, ModelMap model) {
		List<ReportsSettings> options = null;
		if(configtype != null)
		{
			if (configtype.equalsIgnoreCase("platform")) {
				options = settingsOp.getAllPlatforms();
				model.addAttribute("platforms", options);
			}
			if (configtype.equalsIgnoreCase("channel")) {
				options = settingsOp.getAllChannels();
				model.addAttribute("channels", options);
			}
			if (configtype.equalsIgnoreCase("applicationtype")) {
				options = settingsOp.getAllApplicationTypes();
				model.addAttribute("applicationtypes", options);
			}

		}
		return options;
	}
	/**
	 * Same dispatch as getConfigBasedOnConfigType, but the options come from getOptions filtered
	 * by the selected flag instead of the full lists.
	 */
	public List<ReportsSettings> getConfigBasedOnFlagType(String configtype,boolean selected, ModelMap model) {

		List<ReportsSettings> options = null;
		if(configtype != null)
		{
			if (configtype.equalsIgnoreCase("platform")) {
				options = settingsOp.getOptions("platform", selected);
				model.addAttribute("platforms", options);
			}
			if (configtype.equalsIgnoreCase("channel")) {
				options = settingsOp.getOptions("channel", selected);
				model.addAttribute("channels", options);
			}
			if (configtype.equalsIgnoreCase("applicationtype")) {
				options = settingsOp.getOptions("applicationtype", selected);
				model.addAttribute("applicationtypes", options);
			}

		}
		return options;
	}
	/**
	 * After a successful toggle all three lists are re-read into the model so the page shows the
	 * new selection; a null name returns a response with no status set.
	 */
	public JsonResponse updateSelectedConfig(String configname, boolean selected, ModelMap model) {

		JsonResponse json = new JsonResponse();
		if(configname != null)
		{ 
			if(settingsOp.updateOption(configname,selected)){
				model.addAttribute("platforms", settingsOp.getAllPlatforms());
				model.addAttribute("applicationtypes",  settingsOp.getAllApplicationTypes());
				model.addAttribute("channels", settingsOp.getAllChannels());
				json.setStatus("SUCCESS");
			}else{
				json.setStatus("FAIL");
			}
		}

		return json;
	}
	
	/**
	 * A null settings object returns a response whose status was never set, which is neither
	 * "SUCCESS" nor "FAIL".
	 */
	public JsonResponse updateConfig(ReportsSettings settingsObj) {

		JsonResponse json = new JsonResponse();
		if(settingsObj != null)
		{
			if(settingsOp.updateOption(settingsObj)){
				json.setStatus("SUCCESS");
			} else {
				json.setStatus("FAIL");
			}
		}

		return json;
	}

	/**
	 * Row numbers start at 1, and each helper returns the next free number so numbering stays
	 * continuous: with the gateway enabled, rows 1 to 4 are the server version, gateway, admin
	 * JNDI and metrics JNDI, and system properties begin at 5. Any exception ends the build, and
	 * the rows added up to that point are still returned.
	 */
	public List<ConfigDetails> getConfigDetails(HttpServletRequest request) {
		List<ConfigDetails> configDetailsList = new ArrayList<>();
		try {
			int index = 1;
			configDetailsList.add(new ConfigDetails(index++, FENDENOR_SERVER_VERSION, getAdminVersion(request), "Build"));
			if (isGatewayEnabledForServerConsole()) {
				configDetailsList.add(new ConfigDetails(index++, "Gateway Version", "9.6.0.2", "Build"));
			}
			configDetailsList.add(new ConfigDetails(index++, "Admin JNDI name", getAdminConfigJNDIName(), "DB schema"));
			configDetailsList.add(
					new ConfigDetails(index++, "Metrics JNDI name", getReportsConfigJNDIName(), "DB schema"));

			index = addSystemProperties(configDetailsList, index);
			index = addEnvironmentDetails(configDetailsList, index);
		}
		catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Error while loading configurations ", e);
		}
		return configDetailsList;
	}

	String getReportsConfigJNDIName() {
		return DatabaseManagerFactory.getDatabaseManager().getReportsJndiName();
	}

	String getAdminConfigJNDIName() {
		return DatabaseManagerFactory.getDatabaseManager().getAdminJndiName();
	}

	boolean isGatewayEnabledForServerConsole() {
		return ServerConsoleEnvironment.getEnv().isGatewayEnabled();
	}

	/**
	 * The build version is resolved from the servlet context reached through the request's
	 * session, and getSession() creates a session if none exists.
	 */
	String getAdminVersion(HttpServletRequest request) {
		return BuildProperties.getInstance(request.getSession().getServletContext()).getBuildVersion();
	}

	/**
	 * osName must already be lower case, because the check looks for "nix", "nux" or "aix". For
	 * the output line "Description:\tUbuntu 20.04 LTS", splitting on ':' and trimming element 1
	 * gives "Ubuntu 20.04 LTS". A non-matching OS, a line without a colon and any exception all
	 * give an empty string, and the exception is only logged as a warning.
	 */
	String getLinuxVersion(String osName) {
		try {
			if (osName.indexOf("nix") >= 0 || osName.indexOf("nux") >= 0 || osName.indexOf("aix") >= 0) {
				String osVersion = MiddlewareIOUtils.readFirstLine(executeLinuxCommand());
				if (StringUtils.isNotBlank(osVersion) && osVersion.contains(":")) {
					return osVersion.split(":")[1].trim();
				}
			}
		} catch (Exception e) {
			LOGGER.W().warnLog(Logger.T, "", e);
		}
		return "";
	}

	InputStream executeLinuxCommand() throws Exception {
		// The command runs through sh -c so that the pipe into grep works; the process is not
		// waited for, and the caller reads only the first line of its standard output.
		Process proc = Runtime.getRuntime().exec(new String[] { "sh", "-c", "lsb_release -a | grep Description" });
		return proc.getInputStream();
	}

	/**
	 * The name is checked before the value; the first invalid field sets a message naming which
	 * field failed and returns false, so the value is not checked once the name has failed.
	 */
	public boolean validateConfigParam(String propName, String propVal, JsonResponse jsonResponse) {

		if (!InputValidator.isInputValid(propName)) {
			String msg = ConsoleMessages.getMessage("Generic.malicious.error", "Property Name");
			jsonResponse.setMessage(msg);
			return false;
		}
		if (!InputValidator.isInputValid(propVal)) {
			String msg = ConsoleMessages.getMessage("Generic.malicious.error", "Property Value");
			jsonResponse.setMessage(msg);
			return false;
		}
		return true;
	}

	public String getConfig(String propName) {
		MobFabConfiguration mobFabConfig = mobFabConfigurationService.getConfigurationByPropName(propName);
		// If no property has that name, Jackson serializes the null object as the text "null"
		// rather than "{}".
		return objectToJSON(mobFabConfig);
	}

	/**
	 * A new mapper is built on each call and the output is pretty printed; if serialization fails
	 * the caller receives "{}" instead of an exception.
	 */
	public String objectToJSON(Object obj) {
		ObjectWriter ow = new ObjectMapper().writer().withDefaultPrettyPrinter();
		String json = "{}";
		try {
			json = ow.writeValueAsString(obj);
		} catch (IOException e) {
			LOGGER.W().warnLog(Logger.T, "Invalid JSON", e);
		}
		return json;
	}

	/**
	 * A valid pair is inserted or updated. An existing row is written only when its value actually
	 * changes, and a newly inserted row gets only a name and value, with no type or display name.
	 */
	public JsonResponse saveConfig(String propName, String propVal) {

		JsonResponse jsonResponse = new JsonResponse();
		if (validateConfigParam(propName, propVal, jsonResponse)) {

			MobFabConfiguration conf = mobFabConfigurationService.getConfigurationByPropName(propName);
			if (conf != null) {
				if (!StringUtils.equals(conf.getProp_value(), propVal)) {
					conf.setProp_value(propVal);

					mobFabConfigurationService.update(conf);
				}
			} else {
				conf = new MobFabConfiguration();
				conf.setProp_name(propName);
				conf.setProp_value(propVal);
				mobFabConfigurationService.save(conf);
			}
			jsonResponse.setStatus("SUCCESS");
			jsonResponse.setMessage(ConsoleMessages.getMessage("ConfigSavedSuccess"));
		} else {
			// Both inputs are cleaned before they go into the log line, so the raw rejected text
			// is not written out.
			propName = InputValidator.cleanInput(propName);
			propVal = InputValidator.cleanInput(propVal);

			LOGGER.E().errorLog(Logger.T, "Invalid config name or value found : {}={}", propName, propVal);
			jsonResponse.setStatus("FAIL");
			// Keeps the field-specific message set by validateConfigParam and falls back to the
			// generic one only when none was set.
			if (jsonResponse.getMessage() == null) {
				jsonResponse.setMessage(ConsoleMessages.getMessage("InvalidConfigurationParam"));
			}
		}
		return jsonResponse;
	}

	public void getConfigurations(HttpServletRequest request, ModelMap model) {
		List<ConfigDetails> configDetailsList = getConfigDetails(request);
		model.addAttribute("configurationdetails", configDetailsList);
	}

	/**
	 * Each entry is looked up by property name. An existing row is updated only when the incoming
	 * value is non-null and differs from the stored one. A new row gets name, value and type, and
	 * its display name only when the type is "CustomLogger". The response reports success once the
	 * loop completes.
	 */
	public JsonResponse saveConfigInBulk(MobFabConfiguration[] configList) {

		JsonResponse jsonResponse = new JsonResponse();
		for (MobFabConfiguration config : configList) {
			MobFabConfiguration configFromDB = mobFabConfigurationService
					.getConfigurationByPropName(config.getProp_name());
			if (configFromDB != null) {
				if (config.getProp_value() != null && !config.getProp_value().equals(configFromDB.getProp_value())) {
					// Password-type values are encrypted here, on both the update path and the
					// insert path, so other property values are stored exactly as received.
					configFromDB.setProp_value(getEncryptedValueForPasswordField(config));
					mobFabConfigurationService.update(configFromDB);
				}
			} else {
				configFromDB = new MobFabConfiguration();
				configFromDB.setProp_name(config.getProp_name());
				configFromDB.setProp_value(getEncryptedValueForPasswordField(config));
				configFromDB.setProp_type(config.getProp_type());
				if ("CustomLogger".equalsIgnoreCase(config.getProp_type())) {
					configFromDB.setDisplay_name(config.getDisplay_name());
				}
				mobFabConfigurationService.save(configFromDB);
			}
		}
		jsonResponse.setStatus("SUCCESS");
		jsonResponse.setMessage(ConsoleMessages.getMessage("ConfigSavedSuccess"));
		return jsonResponse;
	}
	
	/**
	 * Encrypts only when the UI control type equals "password", ignoring case; every other
	 * property keeps its plain value.
	 */
	private String getEncryptedValueForPasswordField(MobFabConfiguration config) {
		return PASSWORD_UI_CONTROL_TYPE.equalsIgnoreCase(config.getUiControlType())
				? EncryptDecryptText.encryptText(config.getProp_value()) : config.getProp_value();
	}

	/**
	 * The "LoggerDetails" type, matched in any case, loads a fixed set of trace, payload, client
	 * override and reset properties, including the reset duration properties. Any other type loads
	 * by property type, and "CustomLogger" also gets the server and timer log levels appended.
	 * Each config is serialized on its own and List.toString joins them, so two configs give
	 * "[{...}, {...}]".
	 */
	public String loadConfigByConfigType(String configType) {
		String hackSpecialConfigTypeForMiscDetailsOnLoggerPage = "LoggerDetails";
		final List<MobFabConfiguration> mobFabConfigList;
		if (hackSpecialConfigTypeForMiscDetailsOnLoggerPage.equalsIgnoreCase(configType)) {
			mobFabConfigList = mobFabConfigurationService.getConfigurationByPropNames(
					TraceLogProperties.LEVEL.getName(), LoggerProperties.LOG_DATASOURCE_PAYLOAD.getName(),
					LoggerProperties.LOG_DEVICE_PAYLOAD.getName(), LoggerProperties.CLIENT_LOG_LEVEL_OVERRIDE.getName(),
					ResetProperties.TRACELOGS_LEVEL_RESET.getName(),
					ResetProperties.TRACELOGS_LEVEL_RESET.getDurationPropertyName(),
					ResetProperties.SERVER_LOG_LEVEL_RESET.getName(),
					ResetProperties.SERVER_LOG_LEVEL_RESET.getDurationPropertyName());
		} else {
			mobFabConfigList = mobFabConfigurationService.getConfigurationByPropType(configType);
			if ("CustomLogger".equalsIgnoreCase(configType)) {
				List<MobFabConfiguration> logLevelConfig = mobFabConfigurationService
						.getConfigurationByPropNames(LoggerProperties.SERVER_LOG_LEVEL.getName(), LoggerProperties.TIMER_LOG_LEVEL.getName());
				// addAll changes the list the service returned, so that list has to be mutable for
				// "CustomLogger" to work.
				mobFabConfigList.addAll(logLevelConfig);
			}
		}
		List<String> configPropertiesJson = new ArrayList<String>();
		for (MobFabConfiguration config : mobFabConfigList) {
			configPropertiesJson.add(objectToJSON(config));
		}

		return configPropertiesJson.toString();
	}

	/**
	 * The system property is read again on every call; when it is unset its value is null, which
	 * fails both comparisons and selects the on-premise set.
	 */
	public List<MobFabConfiguration> getAllConfigurations() {
		String cloudModeValue = System.getProperty("CLOUD_MODE");
		// CLOUD_MODE of "true" or "yes" selects the cloud properties, anything else the on-premise ones
		String envType = !("true".equalsIgnoreCase(cloudModeValue) || "yes".equalsIgnoreCase(cloudModeValue)) ? ConfigControllerHandler.ON_PREM :
					ConfigControllerHandler.CLOUD;
		return mobFabConfigurationService.getConfigPropsForUI(envType);
	}

	/**
	 * Service method to get the user server config params
	 */
	public List<UserConfiguration> getAllUserServerConfigParams(boolean isPropNameAscOrder){
		return userConfigService.getAllServerConfigParams(isPropNameAscOrder);
	}

	/**
	 * Service method to get the user client config params 
	 */
	public List<UserConfiguration> getAllUserClientConfigParams(boolean isPropNameAscOrder){
		return userConfigService.getAllClientConfigParams(isPropNameAscOrder);
	}

	/**
	 * Service method to delete the user config param
	 */
	public int removeUserConfigParam(long id) {
		return userConfigService.deleteConfigParam(id);
	}

	/**
	 * Service method to bulk delete
	 */
	public int bulkDeleteUserConfigParams(List<Long> ids) {
		return userConfigService.deleteConfigParams(ids);
	}

	/**
	 * Service method to add or update user config params
	 */
    public void addOrUpdateConfigParams(UserConfiguration[] params) {
    		// A null or empty array causes no service call at all.
    		if(ArrayUtils.isNotEmpty(params)) {
    			List<UserConfiguration> list = Arrays.asList(params);
    			// Arrays.asList is backed by the caller's array, so the caller's objects are
    			// changed in place: each value is replaced by what getEncryptedValue returns
    			// before the list is saved.
    			list.forEach(uc -> uc.setValue(uc.getEncryptedValue()));
    			userConfigService.saveAll(list);
    		}
	}

	/**
	 * Export, validation and import are all handled by ConfigParamsImportExportHelper; these three
	 * methods only pass their arguments through.
	 */
	public void exportConfigurableParameters(HttpServletResponse response, String tenantName) throws Exception {
		configParamsImportExportHelper.exportConfigurableParameters(response, tenantName);
	}

	public JsonResponse validateConfigurableParameters(MultipartFile file) {
		return configParamsImportExportHelper.validateConfigurableParameters(file);
	}

	public JsonResponse importConfigurableParameters(MultipartFile file) {
		return configParamsImportExportHelper.importConfigurableParameters(file);
	}
	
	/**
	 * Adds Java and OS rows and returns the next free index. With isAmazonS3Support false it adds
	 * six rows (version, vendor, home, classpath, OS and PATH), so a start of 5 returns 11; with
	 * it true the home, classpath and PATH rows are left out and a start of 5 returns 8.
	 */
	private int addSystemProperties(List<ConfigDetails> configDetailsList, int index) {
		Properties properties = System.getProperties();
		configDetailsList.add(new ConfigDetails(index++, "Java Runtime Version", properties.getProperty("java.version"), "Java"));
		configDetailsList.add(new ConfigDetails(index++, "Java Runtime Vendor", properties.getProperty("java.vendor"), "Java"));
		
		if(!MiddlewareUtils.isAmazonS3Support()){
			configDetailsList.add(new ConfigDetails(index++, "Java Installation Directory", properties.getProperty("java.home"), "Java"));
			configDetailsList.add(new ConfigDetails(index++, "Java Classpath", properties.getProperty("java.class.path"), "Java"));
		}
		
		String osName = properties.getProperty("os.name");
		LOGGER.D().debugLog(Logger.T, "OS Name : {}", osName);
		// Only the copy passed to the Linux check is lower-cased; the displayed name keeps its
		// case, and a found version is appended, as in "Linux (Ubuntu 20.04 LTS)".
		String osVersion = getLinuxVersion(osName.toLowerCase());
		if (StringUtils.isNotBlank(osVersion)) {
			LOGGER.D().debugLog(Logger.T, "Linux OS Name : {}", osName);
			osName += " (" + osVersion + ")";
		}
		configDetailsList.add(new ConfigDetails(index++, "Operating System", osName, "OS"));
		if(!MiddlewareUtils.isAmazonS3Support()){
			configDetailsList.add(new ConfigDetails(index++, "Path", System.getenv("PATH"), "OS"));
		}
		return index;
	}
	
	/**
	 * With a registered environment this adds ten rows and returns index plus ten; without one it
	 * adds nothing and returns index unchanged.
	 */
	private int addEnvironmentDetails(List<ConfigDetails> configDetailsList, int index) {
		MobFabEnv environmentdetails = mobfabEnvOp.getRegisteredEnvironment();
		if(environmentdetails != null){
			configDetailsList.add(new ConfigDetails(index++, "Environment API Version", environmentdetails.getMobile_fabric_version(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Environment Name", environmentdetails.getEnvironment_name(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Environment Auth URL", environmentdetails.getEnvironment_auth_url(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Environment GUID", environmentdetails.getEnvironment_guid(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Account Auth URL", environmentdetails.getAccount_auth_url(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Account GUID", environmentdetails.getAccount_guid(), "MobileFabric Environment Details"));
			// The account ID is turned into text with String.valueOf before being added, unlike
			// the other fields, which are added as returned.
			configDetailsList.add(new ConfigDetails(index++, "Account ID", String.valueOf(environmentdetails.getAccount_id()), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Account API Base URL", environmentdetails.getAccount_api_base_url(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Environment Service URL", environmentdetails.getEnvironment_service_url(), "MobileFabric Environment Details"));
			configDetailsList.add(new ConfigDetails(index++, "Account UI Base URL", environmentdetails.getAccount_ui_base_url(), "MobileFabric Environment Details"));
		}
		return index;
	}

}
