/*
 * Backs the console's apps pages with two kinds of endpoint. The page routes return fixed Spring
 * view names and load no data themselves. The JSON routes bind path and query values and delegate
 * to DisplayServicesHandler for service lists, versions, operation names, security levels,
 * provider and auth info, runtime configuration and deletion. GatewayException thrown by any
 * handler here is caught by the local exception handler, which redirects the browser to logout.
 * Other routes read server configuration or the job queue state directly.
 */
package com.wellato.console.controllers;

import com.wellato.api.gateway.GatewayException;
import com.wellato.console.admin.domain.AppInfo;
import com.wellato.console.admin.ui.bean.DisplayServiceView;
import com.wellato.console.job.ServiceJob;
import com.wellato.console.utilities.GeneralUtils;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.common.ServerProperties;
import com.solvavo.middleware.throttle.RunTimeConfig;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class DisplayServicesController {
    private static final Logger LOGGER = Logger.getLogger(DisplayServicesController.class);
    /**
     * Injected by Spring; almost every JSON endpoint below forwards to this handler and returns
     * its result unchanged.
     */
    @Autowired
    private DisplayServicesHandler servicesHandler;

    /**
     * Each page route here returns only a logical view name that Spring's view resolver maps to a
     * template; the request, response and model are unused.
     */
    @RequestMapping(value = "/apps/appservices.html", method = {RequestMethod.GET, RequestMethod.POST})
    public String loadStudioServices(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T,"Inside loadServices for Web Apps");

        // "apps" selects the view for the web apps page.
        return "apps";
    }

    /**
     * Accepts GET and POST alike and ignores its arguments; it renders the integration services
     * view.
     */
    @RequestMapping(value = "/apps/integrationservices.html", method = {RequestMethod.GET, RequestMethod.POST})
    public String loadMFIntegrationServices(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T,"Inside loadIntegrationServices for Integration Services");

        return "integrationServices";
    }

    /**
     * Like the routes above, it touches no data and only names the shared services view.
     */
    @RequestMapping(value = "/apps/sharedservices.html", method = {RequestMethod.GET, RequestMethod.POST})
    public String loadMFSharedServices(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T,"Insdie loadSharedServices for Shared Services");

        return "sharedServices";
    }

    /**
     * Renders the object services view; any data the page shows must come from the JSON endpoints
     * below.
     */
    @RequestMapping(value = "/apps/objectservices.html", method = {RequestMethod.GET, RequestMethod.POST})
    public String loadObjectServices(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T,"In the process of loading the Object Services");

        return "objectServices";
    }

    /**
     * Renders the rules services view with an empty model.
     */
    @RequestMapping(value = "/apps/rulesservices.html", method = {RequestMethod.GET, RequestMethod.POST})
    public String loadRulesServices(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T, "In the process of loading the Rules Services");

        return "rulesServices";
    }

    /**
     * Sort parameters are optional: with no query string the list is sorted by "appId" in
     * ascending order.
     */
    @RequestMapping(value = "/apps/getServicesMetaData/{category}", method = RequestMethod.GET)
    @ResponseBody
    public List<AppInfo> getServicesMetaData(@RequestParam(defaultValue = "appId") String headerToSort,
    		@RequestParam(defaultValue = "true") Boolean isSortingOrderAsc, @PathVariable("category") String category, 
    		HttpServletRequest request, HttpServletResponse response,ModelMap model) {

    	LOGGER.D().debugLog(Logger.T, "Inside getServicesMetaData category: {}", new Object[] { category });
    	// The list is serialized to JSON by Spring because of @ResponseBody.
    	return servicesHandler.getServicesMetaData(category, headerToSort, isSortingOrderAsc);
    	
    }

    /**
     * Lists the operations of one service version in a category, e.g. appID, version and category
     * taken straight from the three path segments.
     */
    @RequestMapping(value = "/apps/getServiceOperationsList/{appID}/{version}/{category}", method = RequestMethod.GET)
    @ResponseBody
    public List<DisplayServiceView> getServiceOperationsList(@PathVariable("appID") String appID, @PathVariable("version") String version,
            @PathVariable("category") String category, HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T, "Inside getServiceOperationsList appID: {} version {} category: {}", new Object[] { appID, version, category });

        return servicesHandler.getServiceOperationsList(appID, version, category);
    }

    /**
     * The path keeps the spelling "Stroage", so clients must call it exactly as written.
     */
    @RequestMapping(value = "/apps/isStroageExportSupported", method = RequestMethod.GET)
    @ResponseBody
    public Boolean isStroageExportSupported(HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        LOGGER.D().debugLog(Logger.T, "Inside isStroageExportSupported ");

        // The Boolean comes from the handler; this method adds only a debug log.
        return servicesHandler.isStorageExportSupported();
    }

    /**
     * Reads the services context path from server configuration rather than from this request's
     * context.
     */
    @RequestMapping(value = "/apps/getServerServicesContextPath", method = RequestMethod.GET)
    @ResponseBody
    public String getServerServicesContextPath(HttpServletRequest request, HttpServletResponse response) {

        LOGGER.D().debugLog(Logger.T,"Inside getServerServicesContextPath ");

        String servicesContextPath = (String) ServerProperties.SERVICES_CONTEXT_PATH.getFromConfig();

        // The JSON is built by string concatenation, e.g. a configured path "services" gives
        // {"ServerServicesContextPath":"services"}.
        return "{\"ServerServicesContextPath\":\"" + servicesContextPath + "\"}";
    }

    /**
     * The RunTimeConfig is bound from the JSON request body before the handler is called.
     */
    @RequestMapping(value = "/apps/saveRuntimeDetails", method = RequestMethod.POST)
    @ResponseBody
    public JsonResponse saveRuntimeDetails(HttpServletRequest request, HttpServletResponse response,ModelMap model,
					@RequestBody RunTimeConfig runTimeConfig) {

        LOGGER.D().debugLog(Logger.T, "In the process of loading the saveRuntimeDetails");

        // Any exception from the update propagates, so the SUCCESS reply below is sent only when
        // it returns normally.
        servicesHandler.updateRunTimeConfiguration(runTimeConfig);

        JsonResponse json = new JsonResponse();
        json.setStatus("SUCCESS");

        return json;
    }

    /**
     * Returns the service names in the given category as a JSON array of strings.
     */
    @RequestMapping(value = "/apps/getServiceNames/{category}", method = RequestMethod.GET)
    @ResponseBody
    public List<String> getServiceNamesByCategory(@PathVariable("category") String category,HttpServletRequest request, HttpServletResponse response,ModelMap model) {
        return servicesHandler.getServiceNamesByCategory(category);
    }

    /**
     * Lists the versions of one named service within a category.
     */
    @RequestMapping(value = "/apps/getServiceVersions/{category}/{serviceName}", method = RequestMethod.GET)
    @ResponseBody
    public List<String> getServiceVersionsByCategoryAndServiceName(@PathVariable("category") String category,
                                                                   @PathVariable("serviceName") String serviceName,
                                                                   HttpServletRequest request, HttpServletResponse response,ModelMap model) {

        return servicesHandler.getServiceVersionsByCategoryAndServiceName(category, serviceName);
    }

    @RequestMapping(value = "/apps/getServiceOperationNames/{serviceName}/{version}/{category}", method = RequestMethod.GET)
    @ResponseBody
    public List<String> getServiceOperationNames(@PathVariable("serviceName") String serviceName,
                                                 @PathVariable("version") String version, @PathVariable("category") String category,
                                                 HttpServletRequest request, HttpServletResponse response,ModelMap model) {
        // The handler takes category first, while the URL places it last, so the order here must
        // not be copied from the path.
        return servicesHandler.getServiceOperationNames(category, serviceName, version);
    }

    /**
     * Same lookup as above, narrowed to the operations of one object within an object service.
     */
    @RequestMapping(value = "/apps/getObjectServiceOperationNames/{serviceName}/{version}/{category}/{objectName}", method = RequestMethod.GET)
    @ResponseBody
    public List<String> getObjectServiceOperationNames(@PathVariable("serviceName") String serviceName,
                                                       @PathVariable("version") String version,
                                                       @PathVariable("category") String category,
                                                       @PathVariable("objectName") String objectName,
                                                       HttpServletRequest request, HttpServletResponse response,ModelMap model) {
        return servicesHandler.getObjectServiceOperationNames(category, serviceName, version, objectName);
    }

    /**
     * serviceType is bound from the path but not forwarded; only name, version and operation reach
     * the handler.
     */
    @RequestMapping(value = "/apps/getOperationSecurityLevel/{serviceType}/{serviceName}/{version}/{operationName}", method = RequestMethod.GET)
    @ResponseBody
    public String getOperationSecurityLevelJson(@PathVariable("serviceType") String serviceType,
                                                @PathVariable("serviceName") String serviceName,
                                                @PathVariable("version") String version,
                                                @PathVariable("operationName") String operationName,
                                                HttpServletRequest request, HttpServletResponse response,ModelMap model) {
        // The handler returns a prebuilt JSON string, which is sent as the body unchanged.
        return servicesHandler.getOperationSecurityLevelJson(serviceName, version, operationName);
    }

    /**
     * As above, serviceType is accepted for the URL shape only; objectName is passed on to narrow
     * the lookup.
     */
    @RequestMapping(value = "/apps/getObjectServiceOperationSecurityLevel/{serviceType}/{serviceName}/{version}/{objectName}/{operationName}", method = RequestMethod.GET)
    @ResponseBody
    public String getObjectServiceOperationSecurityJson(@PathVariable("serviceType") String serviceType,
                                                        @PathVariable("serviceName") String serviceName,
                                                        @PathVariable("version") String version,
                                                        @PathVariable("objectName") String objectName,
                                                        @PathVariable("operationName") String operationName,
                                                        HttpServletRequest request, HttpServletResponse response,ModelMap model) {
        return servicesHandler.getObjectServiceOperationSecurityJson(serviceName, version, objectName, operationName);
    }

    /**
     * Needs the request itself, so the handler can act for the current caller; a GatewayException
     * leads to the logout redirect below.
     */
    @RequestMapping(value = "/apps/getProvidersOfApp/{appId}", method = RequestMethod.GET)
    @ResponseBody
    public String getProvidersOfApp(@PathVariable("appId") String appId, HttpServletRequest request, HttpServletResponse response,ModelMap model)
																									throws GatewayException {
        return servicesHandler.getProvidersOfApp(request, appId);
    }

    /**
     * Path variables are declared in a different order from the URL, but binding is by name, so
     * either order works.
     */
    @RequestMapping(value = "/apps/getAppAuthInfoFromServiceName/{serviceType}/{serviceName}", method = RequestMethod.GET)
    @ResponseBody
    public String getAppAuthInfoFromServiceName(@PathVariable("serviceName") String serviceName,
                                                @PathVariable("serviceType") String serviceType,
                                                HttpServletRequest request, HttpServletResponse response,
                                                ModelMap model) throws GatewayException {
        return servicesHandler.getAppAuthInfoFromServiceName(request, serviceType, serviceName);
    }

    /**
     * Calls ServiceJob statically rather than going through the handler.
     */
    @RequestMapping(value = "/apps/doesJobsQueueExist", method = RequestMethod.GET)
    @ResponseBody
    public boolean doesJobsQueueExist(HttpServletRequest request, HttpServletResponse response) {
        return ServiceJob.doesJobsQueueExist();
    }
    
    /**
     * Catches GatewayException from this controller's handlers, such as the provider and auth info
     * lookups, and sends the user to logout.
     */
    @ExceptionHandler(GatewayException.class)
    @ResponseBody
    public void handleGatewayException(HttpServletRequest request, HttpServletResponse response) {
		try {
			// The target is built from the base URI, the app's context path and "/logout.htm",
			// e.g. context "/console" gives .../console/logout.htm.
			response.sendRedirect(GeneralUtils.getBaseURI(request) + request.getContextPath() + "/logout.htm");
		} catch (IOException e) {
			// A failed redirect is only logged at debug level; no other response is written.
			LOGGER.D().debugLog(Logger.T, "Exception while redirecting to login page", e);
		}
    }
    
	/**
	 * A GET that deletes by app name, then returns the refreshed list using the same optional sort
	 * parameters as getServicesMetaData.
	 */
	@RequestMapping(value = "/apps/deleteunpublishedstorageapp/{appName}/{category}", method = RequestMethod.GET)
	@ResponseBody
	public List<AppInfo> deleteUnpublishedStorageApp(@RequestParam(defaultValue = "appId") String headerToSort,
			@RequestParam(defaultValue = "true") Boolean isSortingOrderAsc, @PathVariable("appName") String appName,
			@PathVariable("category") String category, HttpServletRequest request) {

		// Deletion runs first, so the list returned below no longer contains the removed app.
		servicesHandler.deleteUnpublishedAppByAppName(request, appName);
		LOGGER.D().debugLog(Logger.T, "Unpublished app deleted.");
		// category is used only for this re-listing, not for the deletion itself.
		return servicesHandler.getServicesMetaData(category, headerToSort, isSortingOrderAsc);

	}
}
