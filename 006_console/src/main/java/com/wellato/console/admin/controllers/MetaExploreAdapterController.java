/*
 * Forwards metadata-explorer calls for a data adapter to MetaExploreAdapterHandler over POST
 * endpoints under /v1/metaexplore/{dataAdapterId}. Each method passes the adapter id from the path
 * and the JSON body as a map, and returns the handler's JsonResponse for Spring to serialize.
 * Nothing is caught here, so handler exceptions reach Spring's own error handling.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.utilities.JsonResponse;
import com.solvavo.middleware.utilities.TenantUtilities;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/v1/metaexplore")
public class MetaExploreAdapterController {

	@Autowired
	private MetaExploreAdapterHandler metadataExplorerHandler;

	/**
	 * The tenant is resolved from the request on each call and passed with the payload, as in the
	 * explore and fetch endpoints below.
	 */
	@RequestMapping(value = "/{dataAdapterId}/testconnection", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse testConnection(@PathVariable("dataAdapterId") String dataAdapterId, @RequestBody Map<String, Object> requestPayload,
			HttpServletRequest request) {

		JsonResponse jsonResponse = metadataExplorerHandler.testConnection(dataAdapterId, requestPayload,
				TenantUtilities.getTenantBeanFromRequest(request));

		return jsonResponse;

	}

	@RequestMapping(value = "/{dataAdapterId}/exploremetadata", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse metaExplore(@PathVariable("dataAdapterId") String dataAdapterId, @RequestBody Map<String, Object> requestPayload,
			HttpServletRequest request) {
		JsonResponse jsonResponse = metadataExplorerHandler.metaExplore(dataAdapterId, requestPayload,
				TenantUtilities.getTenantBeanFromRequest(request));

		return jsonResponse;

	}

	@RequestMapping(value = "/{dataAdapterId}/fetchmetadata", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse fetchMetaData(@PathVariable("dataAdapterId") String dataAdapterId, @RequestBody Map<String, Object> requestPayload,
			HttpServletRequest request) {
		JsonResponse jsonResponse = metadataExplorerHandler.fetchMetaData(dataAdapterId, requestPayload,
				TenantUtilities.getTenantBeanFromRequest(request));

		return jsonResponse;

	}

	/**
	 * Unlike the other three endpoints, this one takes no HttpServletRequest and sends no tenant
	 * bean to the handler.
	 */
	@RequestMapping(value = "/{dataAdapterId}/login", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse authenticate(@PathVariable("dataAdapterId") String dataAdapterId, @RequestBody Map<String, Object> requestPayload) {

		JsonResponse jsonResponse = metadataExplorerHandler.authenticate(dataAdapterId, requestPayload);

		return jsonResponse;

	}

}
