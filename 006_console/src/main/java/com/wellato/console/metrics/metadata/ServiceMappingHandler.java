/*
 * Handles service-mapping requests by passing storage work to the injected MetaDataOp and turning
 * each outcome into an HTTP status on the given response. Reads return the data or null, saves and
 * edits return a JsonResponse, and delete returns a status fragment string. Saves and edits first
 * run the static input check, which records a message on the JsonResponse. Only when that message
 * stays blank do they ask MetaDataOp to check for duplicate service ids and then write. Failures
 * are logged and not rethrown, except parse errors from non-numeric ids.
 */
package com.wellato.console.metrics.metadata;

import com.wellato.console.utilities.ConsoleMessages;
import com.wellato.console.utilities.InputValidator;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ServiceMappingHandler {

	private static final Logger LOGGER = Logger
			.getLogger(ServiceMappingHandler.class);

	/**
	 * Injected by Spring, and every instance method goes through it, so the class has to be used
	 * as a container-managed bean rather than created with new.
	 */
	@Autowired
	private MetaDataOp metadataOp;

	/**
	 * On any exception this logs, sets 500 and returns null, so callers must check for null and
	 * the response status rather than expect an empty list.
	 */
	List<ServiceMapping> getAllServiceMapping(String aid,
			HttpServletResponse response) {

		try {
			LOGGER.I().infoLog(Logger.T, "Getting Service Mapping.... ");
			return metadataOp.getAllServiceMapping(aid);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to get Serivce Mappings", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}

	ServiceMapping getServiceMapping(String id, HttpServletResponse response) {
		// Parsed before the try block, so a non-numeric id throws NumberFormatException to the
		// caller and no status is set here.
		long idLong = Long.parseLong(id);
		try {
			// Existence is checked first so that a missing id is reported as 404, kept apart from
			// lookup failures, which give 500.
			if (metadataOp.isServiceMappingExist(idLong)) {
				return metadataOp.getServiceMapping(idLong);
			} else {
				LOGGER.E().errorLog(Logger.T,
						"SerivceMap with specified id={} doesnot exist",
						idLong);
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to get Serivce Mappings", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;

	}

	/**
	 * Outcomes are 400 when the input check fails, 409 when MetaDataOp rejects the set as
	 * duplicate service ids, and 500 when the save returns false or anything throws, including a
	 * null array. Success gives 201 with status SUCCESS.
	 */
	JsonResponse saveServiceMappings(ServiceMapping[] serviceMappings,
			HttpServletResponse response) {

		JsonResponse jsonResponse = new JsonResponse();

		try {
			validateServiceMappings(serviceMappings, jsonResponse);

			// A non-blank message here means the static input check rejected a field, so nothing
			// is sent to the database.
			if (StringUtils.isBlank(jsonResponse.getMessage())) {
				if (metadataOp.validateServiceMappings(serviceMappings)) {
					if (metadataOp.saveServiceMapping(serviceMappings)) {
						LOGGER.I().infoLog(Logger.T,
								"Created Serivce Mapping succesfully");
						response.setStatus(HttpServletResponse.SC_CREATED);
						jsonResponse.setStatus("SUCCESS");
					} else {
						LOGGER.E().errorLog(Logger.T,
								"Failed to save Serivce Mappings data ");
						jsonResponse
								.setErrorMessage("Failed to save Serivce Mappings data ");
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}
				} else {
					LOGGER.E().errorLog(Logger.T,
							"Duplicate Service Ids cannot exist");
					jsonResponse.setErrorMessage("Duplicate Service Ids cannot exist");
					response.setStatus(HttpServletResponse.SC_CONFLICT);
				}
			} else {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T,
					"Failed to create Serivce Mappings data ", e);
			jsonResponse.setErrorMessage("Failed to create Serivce Mappings data ");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return jsonResponse;
	}

	/**
	 * Scans mappings in array order and checks serviceid, servicename, menuname and eventname in
	 * that order. The first invalid field is replaced in place by its cleaned form and its console
	 * message is set. The break then ends the whole scan, so at most one message is recorded.
	 * Example: if the second mapping has a valid id but an invalid name, the first mapping passes
	 * fully, the name check fires, and later mappings are never checked. An empty array passes
	 * with no message.
	 */
	static void validateServiceMappings(ServiceMapping[] serviceMappings,
			JsonResponse jsonResponse) {
		for (ServiceMapping serviceMap : serviceMappings) {

			if (!InputValidator.isInputValid(serviceMap.getServiceid())) {
				serviceMap.setServiceid(InputValidator.cleanInput(serviceMap
						.getServiceid()));
				jsonResponse.setErrorMessage(ConsoleMessages
						.getMessage("ServiceMap.formid.malicious"));
				break;
			}
			if (!InputValidator.isInputValid(serviceMap.getServicename())) {
				serviceMap.setServicename(InputValidator.cleanInput(serviceMap
						.getServicename()));
				jsonResponse.setErrorMessage(ConsoleMessages
						.getMessage("ServiceMap.formname.malicious"));
				break;
			}

			if (!InputValidator.isInputValid(serviceMap.getMenuname())) {
				serviceMap.setMenuname(InputValidator.cleanInput(serviceMap
						.getMenuname()));
				jsonResponse.setErrorMessage(ConsoleMessages
						.getMessage("ServiceMap.menuname.malicious"));
				break;
			}

			if (!InputValidator.isInputValid(serviceMap.getEventname())) {
				serviceMap.setEventname(InputValidator.cleanInput(serviceMap
						.getEventname()));
				jsonResponse.setErrorMessage(ConsoleMessages
						.getMessage("ServiceMap.eventname.malicious"));
				break;
			}

		}

	}

	/**
	 * Uses the same steps and status codes as saveServiceMappings, except that success leaves the
	 * response status unchanged instead of setting 201.
	 */
	JsonResponse editServiceMapping(ServiceMapping[] serviceMappings,
			HttpServletResponse response) {
		JsonResponse jsonResponse = new JsonResponse();
		try {

			validateServiceMappings(serviceMappings, jsonResponse);

			if (StringUtils.isBlank(jsonResponse.getMessage())) {
				if (metadataOp.validateServiceMappings(serviceMappings)) {
					if (metadataOp.updateServiceMappings(serviceMappings)) {
						LOGGER.I().infoLog(Logger.T,
								"Updated Serivce Mapping succesfully");
						jsonResponse.setStatus("SUCCESS");
					} else {
						LOGGER.E().errorLog(Logger.T,
								"Failed to update Serivce Mappings ");
						jsonResponse
								.setErrorMessage("Failed to update Serivce Mappings ");
						response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					}
				} else {
					LOGGER.E().errorLog(Logger.T,
							"Duplicate Service Ids cannot exist");
					jsonResponse.setErrorMessage("Duplicate Service Ids cannot exist");
					response.setStatus(HttpServletResponse.SC_CONFLICT);
				}
			} else {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Failed to edit Serivce Mappings ", e);
			jsonResponse.setErrorMessage("Failed to edit Serivce Mappings");
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return jsonResponse;

	}

	/**
	 * Returns a bare JSON fragment with no braces. It stays FAIL unless the delete call returns
	 * true, so the 404, 500 and exception paths all return the FAIL text, with the code set on the
	 * response.
	 */
	String deleteServiceMapping(String id, HttpServletResponse response) {
		String status = "\"status\": \"FAIL\"";
		// As in getServiceMapping, a non-numeric id throws before the try and escapes this method.
		long idLong = Long.parseLong(id);
		try {
			if (metadataOp.isServiceMappingExist(idLong)) {
				if (metadataOp.deleteServiceMapping(idLong)) {
					LOGGER.I().infoLog(Logger.T,
							"Deleted Serivce Mapping succesfully");
					status = "\"status\": \"OK\"";
				} else {
					LOGGER.E().errorLog(Logger.T,
							"Failed to delete Serivce Mapping with specified id={}",
							idLong);
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} else {
				LOGGER.E().errorLog(Logger.T,
						"Serivce Mapping with specified id={} does not exist ",
						idLong);
				response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T,
					"Failed to delete Serivce Mappings with specified id={}", id);
			LOGGER.E().errorLog(Logger.T, "{}", e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return status;
	}

}
