/*
 * Moves configuration parameters between the store and a zip holding two CSV files, one for the
 * server group and one for the client group. Export reads every parameter of both groups through
 * userConfigService. It writes a header and one key and export-value row per parameter into a
 * per-call temporary directory, zips that directory in memory and writes the bytes to the servlet
 * response. Import and validation both unpack an uploaded zip through getPropsFromCSVFiles into a
 * map from group id to uppercased key and value. Validation only reports keys that are already
 * stored, while import updates those keys and creates the rest. Each temporary directory is
 * removed in a finally block.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.UserConfiguration;
import com.wellato.console.admin.service.UserConfigGroup;
import com.wellato.console.admin.service.UserConfigService;
import com.wellato.console.storage.data.DataFormatter;
import com.wellato.console.storage.data.DataFormatterFactory;
import com.wellato.console.storage.data.DataReader;
import com.wellato.console.utilities.FileUtils;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.zip.ZipHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
public class ConfigParamsImportExportHelper {

	private static final Logger LOGGER = Logger
			.getLogger(ConfigParamsImportExportHelper.class);

	/**
	 * Base names for the two CSV files; export appends the formatter's extension, and import picks
	 * files by a substring match on these names.
	 */
	private static final String SERVER_CONFIG_FILE_NAME = "serverProperties";

	private static final String CLIENT_CONFIG_FILE_NAME = "clientAppProperties";

	@Autowired
	private UserConfigService userConfigService;

	public void exportConfigurableParameters(HttpServletResponse response,
			String tenantName) throws Exception {
		ByteArrayOutputStream zipOutPutStream = null;
		final String[] header = { "Field Name", "Field Value" };
		// A random UUID suffix gives each export its own temporary directory, so concurrent
		// exports do not write into the same files.
		final String tempDirectory = "exportconfigparams" + UUID.randomUUID();

		try {
			final File outputDirectory = FileUtils
					.createDirectory(tempDirectory);
			final DataFormatter dataFormater = DataFormatterFactory
					.getResultWriter("csv");

			// Each file starts with the two-column header, which getConfigPropName skips on
			// import, followed by one key and value row per parameter.
			dataFormater
					.writeToFile(FileUtils.getFilePath(
							outputDirectory.getPath(), SERVER_CONFIG_FILE_NAME
									+ dataFormater.getFileExtention()), header,
							getAsArrayList(userConfigService
									.getAllServerConfigParams(true)));

			dataFormater
					.writeToFile(FileUtils.getFilePath(
							outputDirectory.getPath(), CLIENT_CONFIG_FILE_NAME
									+ dataFormater.getFileExtention()), header,
							getAsArrayList(userConfigService
									.getAllClientConfigParams(true)));

			// The whole archive is built in memory and written below as a single byte array, so
			// memory use grows with the number of parameters.
			zipOutPutStream = ZipHelper.zip(
					FileUtils.getPathAsString(tempDirectory),
					dataFormater.getFileExtention());

			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment; filename="
					+ getFileName(tenantName));
			response.getOutputStream().write(zipOutPutStream.toByteArray());

		} catch (final Exception e) {
			// Any failure, including one in the service calls, is logged and turned into a 500
			// carrying the exception message; the finally block still runs afterwards.
			ConfigParamsImportExportHelper.LOGGER.E().errorLog(Logger.T,
					"Error while exporting Configurable Parameters", e);
			response.sendError(Response.Status.INTERNAL_SERVER_ERROR
					.getStatusCode(), e.getMessage());
		} finally {
			// Deleting the temporary directory in finally means neither failed nor successful
			// exports leave files behind.
			FileUtils.deleteQuietly(new File(FileUtils
					.getPathAsString(tempDirectory)));
			IOUtils.closeQuietly(zipOutPutStream);
		}
	}

	/**
	 * Status stays SUCCESS even on failure, so callers must check the error message, whose JSON
	 * carries errorCode 1 and the exception text. No conflict check is done here, so keys that are
	 * already stored are overwritten with the uploaded values.
	 */
	public JsonResponse importConfigurableParameters(
			MultipartFile zipFile) {

		final JsonResponse response = new JsonResponse();
		response.setStatus("SUCCESS");
		try {
			final Map<String, Map<String, String>> propsInCSV = getPropsFromCSVFiles(zipFile);

			// Existing records are looked up before any save; a list is null for a group whose
			// file was not in the zip.
			final List<UserConfiguration> exstingServerConfigs = getExistingPropertiesInGroup(
					UserConfigGroup.SC.getGroupId(), propsInCSV);
			final List<UserConfiguration> exstingClientConfigs = getExistingPropertiesInGroup(
					UserConfigGroup.CC.getGroupId(), propsInCSV);

			// saveConfigs ignores a group with no map, so a zip holding only one of the two files
			// changes only that group.
			saveConfigs(
					propsInCSV.get(UserConfigGroup.SC.getGroupId()),
					exstingServerConfigs, UserConfigGroup.SC);
			saveConfigs(
					propsInCSV.get(UserConfigGroup.CC.getGroupId()),
					exstingClientConfigs, UserConfigGroup.CC);
		} catch (final Exception e) {
			ConfigParamsImportExportHelper.LOGGER.E().errorLog(Logger.T,
					"Error occurred while importing uploaded file", e);
			final JSONObject result = new JSONObject();
			result.put("errorCode", "1");
			result.put("errorMsg", e.getMessage());
			response.setErrorMessage(result.toString());
		}
		return response;
	}

	/**
	 * Unpacks the zip the same way as import but saves nothing. errorCode 1 means no recognized
	 * file was found or a failure occurred, and errorCode 2 means some uploaded keys already
	 * exist.
	 */
	public JsonResponse validateConfigurableParameters(MultipartFile zipFile) {
		final JsonResponse response = new JsonResponse();
		final JSONObject result = new JSONObject();
		response.setStatus("SUCCESS");
		try {
			final Map<String, Map<String, String>> propsInCSV = getPropsFromCSVFiles(zipFile);
			// A recognized file that holds only a header still counts, since it adds an empty map
			// for its group.
			if (propsInCSV.size() > 0) {
				final List<UserConfiguration> exstingServerConfigs = getExistingPropertiesInGroup(
						UserConfigGroup.SC.getGroupId(), propsInCSV);
				final List<UserConfiguration> exstingClientConfigs = getExistingPropertiesInGroup(
						UserConfigGroup.CC.getGroupId(), propsInCSV);

				// Both calls share result, so when both groups conflict the final message holds
				// errorCode 2 plus one key array per group id. For example, server keys [A] and
				// client keys [B] appear under their two group ids.
				populateExistingProps(exstingServerConfigs,
						UserConfigGroup.SC.getGroupId(), response, result);
				populateExistingProps(exstingClientConfigs,
						UserConfigGroup.CC.getGroupId(), response, result);
			} else {
				result.put("errorCode", "1");
				result.put(
						"errorMsg",
						String.format(
								"The zip does not contain %s.csv or %s.csv files",
								SERVER_CONFIG_FILE_NAME,
								CLIENT_CONFIG_FILE_NAME));
				response.setErrorMessage(result.toString());
			}

		} catch (final Exception e) {
			ConfigParamsImportExportHelper.LOGGER.E().errorLog(Logger.T,
					"Error occurred while validating uploaded file", e);
			result.put("errorCode", "1");
			result.put("errorMsg", e.getMessage());
			response.setErrorMessage(result.toString());
		}
		return response;

	}

	/**
	 * Adds the group's conflicting keys under the group id and reserializes the whole shared
	 * result into the response, so a later call replaces the message with a superset. A null or
	 * empty list leaves both untouched.
	 */
	private void populateExistingProps(
			final List<UserConfiguration> existingConfigs, final String group,
			final JsonResponse response, final JSONObject result) {
		if (CollectionUtils.isNotEmpty(existingConfigs)) {
			final JSONArray existingProps = new JSONArray();
			existingConfigs.forEach(config -> {
				existingProps.put(config.getKey());
			});
			result.put("errorCode", "2");
			result.put("errorMsg", "Conflicted Properties");
			result.put(group, existingProps);
			response.setErrorMessage(result.toString());
		}
	}

	/**
	 * Existing records get the uploaded value through checkAndSetEncryptedValue and their keys are
	 * removed from configMap, so only new keys remain. For example, uploading {A=1, B=2} with A
	 * already stored updates A, creates B and saves both in one saveAll call. A match needs the
	 * stored key to equal the uppercased CSV key exactly.
	 */
	private void saveConfigs(final Map<String, String> configMap,
			List<UserConfiguration> existingConfigs,
			final UserConfigGroup userConfigGroup) {
		if (configMap != null) {
			if (existingConfigs != null) {
				for (final UserConfiguration userConfiguration : existingConfigs) {
					if (configMap.containsKey(userConfiguration.getKey())) {
						userConfiguration.checkAndSetEncryptedValue(configMap.get(userConfiguration
								.getKey()));
						configMap.remove(userConfiguration.getKey());
					}
				}
			} else {
				// With no lookup result, every uploaded entry becomes a new record.
				existingConfigs = new ArrayList<>();
			}

			configMap
					.entrySet()
					.stream()
					.map(entry -> createConfigAndAssigntoList(entry.getKey(),
							entry.getValue(), userConfigGroup))
					.forEach(existingConfigs::add);

			userConfigService.saveAll(existingConfigs);
		}
	}

	/**
	 * New records get their value through plain setValue, unlike the existing-record path in
	 * saveConfigs.
	 */
	private UserConfiguration createConfigAndAssigntoList(final String key,
			final String value, final UserConfigGroup userConfigGroup) {
		final UserConfiguration userConfiguration = new UserConfiguration();
		userConfiguration.setKey(key);
		userConfiguration.setValue(value);
		userConfiguration.setGroupId(userConfigGroup);
		return userConfiguration;
	}

	/**
	 * Returns null rather than an empty list when the zip had no file for the group; otherwise the
	 * service is queried with only that group's uppercased keys.
	 */
	private List<UserConfiguration> getExistingPropertiesInGroup(
			final String groupId,
			final Map<String, Map<String, String>> propsInCSV) {
		if (propsInCSV.get(groupId) != null) {
			return userConfigService.getConfigParamsByPropNamesInGroup(groupId,
					propsInCSV.get(groupId).keySet());
		}
		return null;
	}

	/**
	 * Maps each group id to that group's key and value pairs. A null upload stream throws, and
	 * callers report that as errorCode 1. The map is empty when no extracted file name matches,
	 * and a later matching file replaces an earlier one for the same group.
	 */
	private Map<String, Map<String, String>> getPropsFromCSVFiles(
			MultipartFile zipFile) throws Exception {
		final Map<String, Map<String, String>> propsInCSV = new HashMap<>();
		final String tempDirectory = "importconfigparams" + UUID.randomUUID();
		final DataFormatter formater = DataFormatterFactory
				.getResultWriter("csv");
		try {
			InputStream zipFilecontent = zipFile.getInputStream();
			if (zipFilecontent != null) {
				final File[] files = FileUtils.getFileListFromStream(
						zipFilecontent, tempDirectory,
						formater.getFileExtention());
				for (final File file : files) {
					// Matching is by substring, so any extracted file whose name contains the base
					// name is read, and a name containing both base names feeds both groups.
					if (file.getName().contains(SERVER_CONFIG_FILE_NAME)) {
						Map<String, String> sererConfigPropNames = getConfigPropName(
								file, formater);
						propsInCSV.put(UserConfigGroup.SC.getGroupId(),
								sererConfigPropNames);
									
					}
					if (file.getName().contains(CLIENT_CONFIG_FILE_NAME)) {
						Map<String, String> clientConfigPropNames = getConfigPropName(
								file, formater);
						propsInCSV.put(UserConfigGroup.CC.getGroupId(),
								clientConfigPropNames);
					}

				}
			} else {
				throw new Exception("Invalid File Content to Import");
			}
		} finally {
			FileUtils.deleteQuietly(new File(FileUtils
					.getPathAsString(tempDirectory)));
		}

		return propsInCSV;
	}

	/**
	 * Column 0 is uppercased into the key and column 1 becomes the value, so a row db.url,x
	 * becomes DB.URL=x. Repeated keys keep the last row, and a row with fewer than two columns
	 * throws.
	 */
	private Map<String, String> getConfigPropName(final File file,
			final DataFormatter formater) throws Exception {
		DataReader reader = null;
		try {
			reader = formater.getDataReader(file);
			// skip the header row
			reader.readData();
			final Map<String, String> propNames = new HashMap<>();
			List<String> rowdata = null;
			while ((rowdata = reader.readData()) != null) {
				propNames.put(rowdata.get(0).toUpperCase(), rowdata.get(1));
			}
			return propNames;
		} finally {
			IOUtils.closeQuietly(reader);
		}

	}

	/**
	 * Builds the export rows in the order the service returned them, using getValueForExport
	 * rather than the stored value.
	 */
	private List<String[]> getAsArrayList(final List<UserConfiguration> configParams) {

		final List<String[]> list = new ArrayList<String[]>();

		for (final UserConfiguration uc : configParams) {
			list.add(new String[] { uc.getKey(), uc.getValueForExport() });
		}

		return list;
	}

	/**
	 * A tenant t1 gives t1_configparams.zip; a null or blank tenant gives configparams.zip.
	 */
	private String getFileName(final String tenantName) {

		return StringUtils.isNotBlank(tenantName) ? tenantName
				+ "_configparams.zip" : "configparams.zip";
	}

}
