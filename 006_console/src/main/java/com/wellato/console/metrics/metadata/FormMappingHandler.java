/*
 * Carries out the form-mapping requests that come from the controller and reports each outcome as
 * an HTTP status on the passed response, plus a returned body. Writes follow a fixed order:
 * per-field input checks first, then the form id duplicate checks against the request and the
 * table through MetaDataOp, then the batch insert or update. Every MetaDataOp call sits inside a
 * try block. A failure there is logged and reported as 500, with either a null body or an error
 * message, and does not propagate to the controller.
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
public class FormMappingHandler {

    private static final Logger LOGGER = Logger.getLogger(FormMappingHandler.class);

    @Autowired
    private MetaDataOp metadataOp;

    /**
     * A null or blank aid is passed through unchanged, and MetaDataOp treats it as a request for
     * all mappings. On any exception the status becomes 500 and the body is null.
     */
    List<FormMapping> getAllFormMapping(String aid, HttpServletResponse response) {
        try {
            LOGGER.I().infoLog(Logger.T, "Getting Form Mapping .... ");
            return metadataOp.getAllFormMapping(aid);
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to get Form Mappings", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return null;
        }
    }

    FormMapping getFormMapping(String id, HttpServletResponse response) {
        long idLong = Long.parseLong(id);
        try {
            // The existence check comes first because the single-row query throws when no row
            // matches. Checking first lets a missing id answer 404 instead of landing in the 500
            // branch.
            if (metadataOp.isFormMappingExist(idLong)) {
                LOGGER.I().infoLog(Logger.T, "Get Form Mappings succesfully");
                return metadataOp.getFormMapping(idLong);

            } else {
                LOGGER.E().errorLog(Logger.T, "FormMap with specified id=" + idLong + " doesnot exist");
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to get Form Mappings", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return null;
        }
    }

    JsonResponse saveFormMappings(FormMapping[] formMapping, HttpServletResponse response) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
            validateFormMappings(formMapping, jsonResponse);
            // The database checks and the write run only while the response message is still blank
            // after the field checks. When a field check fails, the status is 400.
            if (StringUtils.isBlank(jsonResponse.getMessage())) {
                // Trace for an empty array: the field checks and the duplicate checks both pass,
                // since there is nothing to check. saveFormMapping then returns false for a
                // zero-length array, so the request ends with 500 and the save failure message.
                if (metadataOp.validateFormMappings(formMapping)) {
                    if (metadataOp.saveFormMapping(formMapping)) {
                        LOGGER.I().infoLog(Logger.T, "Created Form Mapping succesfully");
                        response.setStatus(HttpServletResponse.SC_CREATED);
                        jsonResponse.setStatus("SUCCESS");
                    } else {
                        LOGGER.E().errorLog(Logger.T, "Failed to save Form Mappings data ");
                        jsonResponse.setErrorMessage("Failed to save Form Mappings data ");
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                } else {
                    // MetaDataOp.validateFormMappings returns false in two cases: a trimmed form
                    // id repeats inside the request, or it already exists for the same aid in the
                    // table. Status 409 covers both.
                    LOGGER.E().errorLog(Logger.T, "Duplicate Form Ids cannot exist");
                    jsonResponse.setErrorMessage("Duplicate Form Ids cannot exist");
                    response.setStatus(HttpServletResponse.SC_CONFLICT);
                }
            } else {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to create Form Mappings data ", e);
            jsonResponse.setErrorMessage("Failed to create Form Mappings data ");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return jsonResponse;
    }

    /**
     * Scans the mappings in order and checks formid, formname, menuname and eventname in that
     * order. It stops at the first field that fails InputValidator, so only that one field gets an
     * error message. The failing field is replaced in place with its cleaned value, which changes
     * the caller's objects. The callers then test the response message to decide on 400.
     */
    private static void validateFormMappings(FormMapping[] formMappings, JsonResponse jsonResponse) {
        // Example: for a first mapping with a bad formname and a second with a bad formid, only
        // the formname message is set and the second mapping is never examined.
        for (FormMapping formMap : formMappings) {
            if (!InputValidator.isInputValid(formMap.getFormid())) {
                formMap.setFormid(InputValidator.cleanInput((formMap.getFormid())));
                jsonResponse.setErrorMessage(ConsoleMessages.getMessage("FormMap.formid.malicious"));
                break;
            } else if (!InputValidator.isInputValid(formMap.getFormname())) {
                formMap.setFormname(InputValidator.cleanInput((formMap.getFormname())));
                jsonResponse.setErrorMessage(ConsoleMessages.getMessage("FormMap.formname.malicious"));
                break;
            } else if (!InputValidator.isInputValid(formMap.getMenuname())) {
                formMap.setMenuname(InputValidator.cleanInput((formMap.getMenuname())));
                jsonResponse.setErrorMessage(ConsoleMessages.getMessage("FormMap.menuname.malicious"));
                break;
            }
            else if (!InputValidator.isInputValid(formMap.getEventname())) {
                formMap.setEventname(InputValidator.cleanInput((formMap.getEventname())));
                jsonResponse.setErrorMessage(ConsoleMessages.getMessage("FormMap.eventname.malicious"));
                break;
            }
        }
    }

    /**
     * Uses the same check order as saveFormMappings but updates rows by their id. On success no
     * status is set, so the servlet default of 200 stands, unlike the 201 used for creation.
     */
    JsonResponse editFormMapping(FormMapping[] formMappings, HttpServletResponse response) {
        JsonResponse jsonResponse = new JsonResponse();
        try {
        	validateFormMappings(formMappings, jsonResponse);
            if (StringUtils.isBlank(jsonResponse.getMessage())) {
                if (metadataOp.validateFormMappings(formMappings)) {
                    if (metadataOp.updateFormMappings(formMappings)) {
                        LOGGER.I().infoLog(Logger.T, "Updated Form Mapping succesfully");
                        jsonResponse.setStatus("SUCCESS");
                    } else {
                        LOGGER.E().errorLog(Logger.T, "Failed to update Form Mappings ");
                        jsonResponse.setErrorMessage("Failed to update Form Mappings ");
                        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    }
                } else {
                    LOGGER.E().errorLog(Logger.T, "Duplicate Form Ids cannot exist");
                    jsonResponse.setErrorMessage("Duplicate Form Ids cannot exist");
                    response.setStatus(HttpServletResponse.SC_CONFLICT);
                }
            } else {
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to edit Form Mappings ", e);
            jsonResponse.setErrorMessage("Failed to edit Form Mappings ");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return jsonResponse;
    }

    /**
     * Returns a status fragment string that starts as FAIL and becomes OK only when the row exists
     * and the delete removes at least one row. A missing row gives 404. A failed delete or any
     * exception gives 500, and both keep FAIL.
     */
    String deleteFormMapping(String id, HttpServletResponse response) {
        String status = "\"status\": \"FAIL\"";
        long idLong = Long.parseLong(id);
        try {
            if (metadataOp.isFormMappingExist(idLong)) {
                if (metadataOp.deleteFormMapping(idLong)) {
                    LOGGER.I().infoLog(Logger.T, "Deleted Form Mapping succesfully");
                    status = "\"status\": \"OK\"";
                } else {
                    LOGGER.E().errorLog(Logger.T, "Failed to delete Form Mapping with specified id= {}", idLong);
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
            } else {
                LOGGER.E().errorLog(Logger.T, "Form Mapping with specified id={} does not exist", idLong);
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Failed to delete Form Mappings with specified id= {}", id);
            LOGGER.E().errorLog(Logger.T, "{}", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        return status;
    }

}
