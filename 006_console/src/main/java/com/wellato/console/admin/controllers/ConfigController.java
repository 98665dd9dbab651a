/*
 * Spring MVC controller under /config for console configuration. It returns view names for admin
 * pages and, through @ResponseBody methods, JSON for reports settings, stored configuration
 * properties, user server and client parameters, and parameter import and export. Data endpoints
 * pass their bound arguments straight to the injected handler and return its result, so all reads,
 * writes and validation happen there. The controller keeps no state of its own beyond the logger
 * and handler. Only two methods add logic: the reports settings page is blocked when S3 support is
 * on, and export first looks up the tenant from the request.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.console.admin.domain.ReportsSettings;
import com.wellato.console.admin.domain.UserConfiguration;
import com.wellato.console.common.Page;
import com.wellato.console.utilities.ConfigDetails;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.registry.AppCache;
import com.solvavo.middleware.tenant.TenantBean;
import com.solvavo.middleware.utilities.MiddlewareUtils;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/config")
public class ConfigController {

    /**
     * Only the export endpoint writes to this logger, once for the tenant id at debug level and
     * once for failures.
     */
    private static final Logger LOGGER = Logger.getLogger(ConfigController.class);

    /**
     * The one collaborator behind every data endpoint; page-only methods such as the console users
     * or logging views never touch it.
     */
    @Autowired
    private ConfigControllerHandler configControllerHandler;

    @RequestMapping(value = "/reportssettings.html", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public String loadReportsSettings(HttpServletResponse response, ModelMap model) {
        // When S3 support is reported, the reports settings page is hidden: the status is set to
        // 404 and the user is sent to the error page instead of the view.
        if (MiddlewareUtils.isAmazonS3Support()) {
            response.setStatus(404);
            return "redirect:/Error404.jsp";
        }
        // The handler fills the model before the view name is returned, so the reports settings
        // view renders with whatever attributes the handler added.
        configControllerHandler.getReportSettings(model);
        return "reportssettings";
    }

    @RequestMapping(value = "/getallconfig/{configtype}", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public @ResponseBody List<ReportsSettings> getConfigByType(@PathVariable("configtype") String configtype,
            ModelMap model) {
        // The config type comes from the path as is, and the handler's list is serialized as the
        // JSON body.
        return configControllerHandler.getConfigBasedOnConfigType(configtype, model);
    }

    @RequestMapping(value = "/getconfigbyflag/{configtype}/{selected}", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public @ResponseBody List<ReportsSettings> getConfigByFlagType(@PathVariable("configtype") String configtype,
            @PathVariable("selected") boolean selected, ModelMap model) {
        // Spring converts the selected segment to a boolean before this runs; a segment it cannot
        // convert fails binding and the handler is never called.
        return configControllerHandler.getConfigBasedOnFlagType(configtype, selected, model);
    }

    @RequestMapping(value = "/updateselected/{configname}/{selected}", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public @ResponseBody JsonResponse updateSelected(@PathVariable("configname") String configname,
            @PathVariable("selected") boolean selected, ModelMap model) {
        // Unlike the two reads above, this call is keyed by config name rather than config type.
        return configControllerHandler.updateSelectedConfig(configname, selected, model);
    }

    @RequestMapping(value = "/updateconfig", method = RequestMethod.POST)
    public @ResponseBody JsonResponse updateConfig(@RequestBody ReportsSettings settingsObj) {
        return configControllerHandler.updateConfig(settingsObj);
    }

    @RequestMapping(value = "/updatetimezone", method = RequestMethod.POST)
    public @ResponseBody JsonResponse updateTimezone(@RequestBody ReportsSettings settingsObj) {
        // Shares the handler method with /updateconfig, so a timezone change is just a settings
        // object whose fields carry the new value.
        return configControllerHandler.updateConfig(settingsObj);
    }

    @RequestMapping(value = "/consoleusers.html", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public String loadConsoleUsers() {
        return "consoleusers";
    }

    @RequestMapping(value = "/configuration.html", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public String loadConfiguration(HttpServletRequest request, ModelMap model) {
        // The request goes to the handler along with the model, so what the configuration page
        // shows can depend on the request.
        configControllerHandler.getConfigurations(request, model);
        return "configuration";
    }

    @RequestMapping(value = "/healthcheck.html", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public String loadHealthCheck() {
        return "healthcheck";
    }

    @RequestMapping(value = "/dynamicconfiguration.html", method = {
            RequestMethod.GET, RequestMethod.POST
    })
    public String loadDynamicConfiguration() {
        return "dynamicconfiguration";
    }

    @RequestMapping(value = "/getconfig", method = RequestMethod.GET)
    public @ResponseBody Page<ConfigDetails> loadConfigView(HttpServletRequest request) {
        List<ConfigDetails> configDetailsList = configControllerHandler.getConfigDetails(request);
        // The handler's list is wrapped in a Page so the client gets the same shape as other paged
        // console responses.
        return new Page<>(configDetailsList);
    }

    @RequestMapping(value = "/getConfig/{prop_name}", method = RequestMethod.GET)
    public @ResponseBody String getConfig(@PathVariable("prop_name") String propName) {
        // The handler's string result becomes the raw response body.
        return configControllerHandler.getConfig(propName);
    }

    @RequestMapping(value = "/SaveConfigParamValue/{propname}/{propval}", method = RequestMethod.POST)
    public @ResponseBody JsonResponse saveConfigParamValue(@PathVariable("propname") String propName,
            @PathVariable("propval") String propVal) {
        // Both name and value come from the URL path, not the request body, so the value must fit
        // in one path segment.
        return configControllerHandler.saveConfig(propName, propVal);
    }

    @RequestMapping(value = "/configs/{configtype}", method = RequestMethod.GET)
    public @ResponseBody String loadConfigByConfigType(@PathVariable("configtype") String configType) {
        return configControllerHandler.loadConfigByConfigType(configType);
    }

    @RequestMapping(value = "/configs", method = RequestMethod.POST)
    public @ResponseBody JsonResponse updateConfigInDB(@RequestBody MobFabConfiguration[] configJsonList) {
        // The whole array from the body is saved in a single handler call.
        return configControllerHandler.saveConfigInBulk(configJsonList);
    }

    @RequestMapping(value = "/configs", method = RequestMethod.GET)
    public @ResponseBody List<MobFabConfiguration> getConfigurations() {
        return configControllerHandler.getAllConfigurations();
    }

    @RequestMapping(value = "/logging.html", method = RequestMethod.GET)
    public String loadLogLevels() {
        return "logging";
    }

    @RequestMapping(value = "/configurableparameters.html", method = RequestMethod.GET)
    public String getConfigurableParametersPage() {
        return "customconfiguration";
    }

    @RequestMapping(value = "/serverconfig", method = RequestMethod.GET)
    public @ResponseBody List<UserConfiguration> getAllUserServerConfigParams(
            @RequestParam(value = "isPropNameAscOrder", required = false, defaultValue = "true") Boolean isPropNameAscOrder) {
        return configControllerHandler.getAllUserServerConfigParams(isPropNameAscOrder);
    }

    @RequestMapping(value = "/clientconfig", method = RequestMethod.GET)
    public @ResponseBody List<UserConfiguration> getAllUserClientConfigParams(
            @RequestParam(value = "isPropNameSortOrderAsc", required = false, defaultValue = "true") Boolean isPropNameAscOrder) {
        return configControllerHandler.getAllUserClientConfigParams(isPropNameAscOrder);
    }

    @RequestMapping(value = "/serverconfig", method = RequestMethod.POST)
    public @ResponseBody void addUserServerConfigParams(@RequestBody UserConfiguration[] params) {
        // Server and client additions call the same handler method, so the URL alone does not keep
        // the two kinds apart; nothing is written to the body.
        configControllerHandler.addOrUpdateConfigParams(params);
    }

    @RequestMapping(value = "/clientconfig", method = RequestMethod.POST)
    public @ResponseBody void addUserClientConfigParams(@RequestBody UserConfiguration[] params) {
        configControllerHandler.addOrUpdateConfigParams(params);
    }

    @RequestMapping(value = "/serverconfig/{paramId}", method = RequestMethod.DELETE)
    public @ResponseBody int deleteServerConfigParam(@PathVariable("paramId") long paramId) {
        // Server and client single deletes share one handler call; paramId must parse as a long or
        // binding fails. The handler's int is returned as the body.
        return configControllerHandler.removeUserConfigParam(paramId);
    }

    @RequestMapping(value = "/serverconfig/bulkDelete", method = RequestMethod.DELETE)
    public @ResponseBody int bulkDeleteServerConfigParams(@RequestBody List<Long> ids) {
        // The ids travel in the body of a DELETE request; the handler's int result is returned
        // unchanged.
        return configControllerHandler.bulkDeleteUserConfigParams(ids);
    }

    @RequestMapping(value = "/clientconfig/{paramId}", method = RequestMethod.DELETE)
    public @ResponseBody int deleteClientConfigParam(@PathVariable("paramId") long paramId) {
        return configControllerHandler.removeUserConfigParam(paramId);
    }

    @RequestMapping(value = "/clientconfig/bulkDelete", method = RequestMethod.DELETE)
    public @ResponseBody int bulkDeleteClientConfigParams(@RequestBody List<Long> ids) {
        return configControllerHandler.bulkDeleteUserConfigParams(ids);
    }

    @RequestMapping(value = "/export", method = RequestMethod.GET)
    public @ResponseBody void exportConfigParams(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        try {
            // The tenant is taken from the request, and its id scopes the export, which the
            // handler writes straight into the servlet response.
            TenantBean<AppCache> tenantBean = TenantUtilities.getTenantBeanFromRequest(request);
            LOGGER.D().debugLog(Logger.T, "Tenant Identifier {}", tenantBean.getTenantId());
            configControllerHandler.exportConfigurableParameters(response, tenantBean.getTenantId());
        } catch (Exception e) {
            // The failure is logged and then rethrown, so the framework still handles the error
            // instead of sending an empty success response.
            LOGGER.E().errorLog(Logger.T, "Expection occurred while exporting config params", e);
            throw e;
        }
    }

    @RequestMapping(value = "/validate", method = RequestMethod.POST)
    public @ResponseBody JsonResponse validateConfigParams(@RequestParam("config") MultipartFile file) {
        // Validation and import both read the multipart part named "config"; validation only
        // reports through the JsonResponse, while import goes to a separate handler method.
        return configControllerHandler.validateConfigurableParameters(file);
    }

    @RequestMapping(value = "/import", method = RequestMethod.POST)
    public @ResponseBody JsonResponse uploadConfigParams(@RequestParam("config") MultipartFile file) {
        // Same upload field as /validate, but this call goes to the import handler method.
        return configControllerHandler.importConfigurableParameters(file);
    }
}
