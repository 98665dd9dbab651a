/*
 * Maps the /logs URLs of the console to log and configuration actions, and each method only passes
 * its request data on to LogHandler or ConfigControllerHandler and returns what they give back.
 * Paging endpoints fall back to page 1 and 20 rows when those parameters are absent. Archived and
 * snapshot listings share LogHandler.getLogs and differ only by the folder argument, and the two
 * view pages likewise share viewLogs with a different label. Trace log listing, export, clearing
 * and compressed body download are also delegated, so the behavior of every endpoint lives in the
 * handlers rather than here.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.controllers.ConfigControllerHandler;
import com.wellato.console.admin.domain.MobFabConfiguration;
import com.wellato.console.admin.ui.bean.TraceLogData;
import com.wellato.console.common.Page;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.cloudlogs.CloudLogsUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Produces;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/logs")
public class LogController {
	/**
	 * Injected by Spring; no method below checks it for null, so every log endpoint depends on
	 * injection having succeeded.
	 */
	@Autowired
	private LogHandler logHandler;
	/**
	 * Used only by the two /configs endpoints.
	 */
	@Autowired
	private ConfigControllerHandler configControllerHandler;
	
	@RequestMapping(value = "/configs/{configtype}", method = RequestMethod.GET)
	public @ResponseBody
	String loadConfigByConfigType(@PathVariable("configtype") String configType) {
		return configControllerHandler.loadConfigByConfigType(configType);
	}

	/**
	 * Accepts a JSON array of configurations in the request body and saves them together in one
	 * handler call; the JsonResponse it returns is serialized back to the client.
	 */
	@RequestMapping(value = "/configs", method = RequestMethod.POST)
	public @ResponseBody
	JsonResponse updateConfigInDB(@RequestBody MobFabConfiguration[] configJsonList) {
		return configControllerHandler.saveConfigInBulk(configJsonList);
	}

	/**
	 * page and rows fall back to 1 and 20, so a bare request to CloudInstance.htm asks for the
	 * first 20 instances.
	 */
	@RequestMapping(value = "CloudInstance.htm", method = RequestMethod.GET)
	public @ResponseBody ModelAndView listCloudInstances(
			@RequestParam(value = "page", required = false, defaultValue = "1") int page,
			@RequestParam(value = "rows", required = false, defaultValue = "20") int rows,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return logHandler.getListOfCloudInstances(page, rows, request, response);
	}

	/**
	 * Passes the literal folder name "publish", which is the only thing that separates the
	 * archived listing from the snapshot listing below.
	 */
	@RequestMapping(value = "ArchivedLogs.htm", method = RequestMethod.GET)
	public @ResponseBody ModelAndView listArchivedLogs(
			@RequestParam(value = "page", required = false, defaultValue = "1") int page,
			@RequestParam(value = "rows", required = false, defaultValue = "20") int rows, HttpServletRequest request,
			HttpServletResponse response, ModelMap model) throws Exception {
		return logHandler.getLogs(page, rows, request, response, model, "publish");
	}

	@RequestMapping(value = "SnapshotLogs.htm", method = RequestMethod.GET)
	public @ResponseBody ModelAndView listSnapshotLogs(
			@RequestParam(value = "page", required = false, defaultValue = "1") int page,
			@RequestParam(value = "rows", required = false, defaultValue = "20") int rows, HttpServletRequest request,
			HttpServletResponse response, ModelMap model) throws Exception {
		// Same call as the archived listing except that the folder comes from
		// CloudLogsUtil.SNAPSHOT_LOGS_FOLDER.
		return logHandler.getLogs(page, rows, request, response, model, CloudLogsUtil.SNAPSHOT_LOGS_FOLDER);
	}

	/**
	 * Returns a view name rather than a body; the label "ArchivedLogs" tells viewLogs which kind
	 * of logs the page shows.
	 */
	@RequestMapping(value = "ViewArchivedLogs.htm", method = { RequestMethod.GET, RequestMethod.POST })
	public String viewArchivedLogs(HttpServletRequest request, HttpServletResponse response, ModelMap model)
			throws Exception {
		return logHandler.viewLogs(request, response, model, "ArchivedLogs");
	}

	@RequestMapping(value = "ViewSnapshotLogs.htm", method = { RequestMethod.GET, RequestMethod.POST })
	public String viewSnapshotLogs(HttpServletRequest request, HttpServletResponse response, ModelMap model)
			throws Exception {
		// Identical to viewArchivedLogs apart from the "SnapshotLogs" label.
		return logHandler.viewLogs(request, response, model, "SnapshotLogs");
	}

	/**
	 * No method is given in the mapping, so this endpoint answers any HTTP method.
	 */
	@RequestMapping(value = "GetLatestLogs.htm")
	public @ResponseBody ModelAndView getLatestSnapshotLogs(HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return logHandler.getLatestLogs(request, response);
	}

	/**
	 * Returns void because the handler writes the file straight to the response.
	 */
	@RequestMapping(value = "DownloadLog.htm", method = { RequestMethod.GET, RequestMethod.POST })
	public void downloadLog(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logHandler.downloadLog(request, response);
	}

	@RequestMapping(value = "DownloadAllLogs.htm", method = { RequestMethod.GET, RequestMethod.POST })
	public void downloadAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		logHandler.downloadAllLogs(request, response);
	}

	@RequestMapping(value = "DownloadSelectedLogs.htm", method = { RequestMethod.GET, RequestMethod.POST })
	public void downloadSelectedLogs(HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Calls the same downloadAllLogs method as downloadAll, passing request and response
		// through unchanged.
		logHandler.downloadAllLogs(request, response);
	}

	/**
	 * Only resolves the standardlogs view; the request and response are not used.
	 */
	@RequestMapping(value = "/standardlogs.html", method = { RequestMethod.GET, RequestMethod.POST })
	public String viewCloudLogs(HttpServletRequest request, HttpServletResponse response) {
		return "standardlogs";
	}

	@RequestMapping(value = "/tracelogs.html", method = { RequestMethod.GET, RequestMethod.POST })
	public String loadTraceLogs(HttpServletRequest request, HttpServletResponse response) {
		return "tracelogs";
	}

	/**
	 * filters is optional and may arrive as null, and errorOnly defaults to false, so a request
	 * with no parameters asks for page 1 of 20 rows of trace logs of every outcome.
	 */
	@RequestMapping(value = "GetTraceLogs",method = { RequestMethod.GET, RequestMethod.POST })
	public @ResponseBody Page<TraceLogData> getAllTraceLogs(
		   @RequestParam(value = "filters", required = false) String filters,
		   @RequestParam(value = "page", required = false, defaultValue = "1") int page,
		   @RequestParam(value = "rows", required = false, defaultValue = "20") int rows,
		   @RequestParam(value = "errorOnly", required = false, defaultValue = "false") Boolean errorOnly){
	    return logHandler.getTraceLogs(page, rows, errorOnly, filters);
	}

	/**
	 * All three parameters are required, so Spring rejects a request missing any of them before
	 * the handler runs; the handler writes the body straight to the response.
	 */
	@RequestMapping(value = "getCompressedReqOrResBody",method = { RequestMethod.GET, RequestMethod.POST })
	@Produces("application/octet-stream")
	public void getCompressedBody(HttpServletResponse response ,@RequestParam("requestId")
        String requestId,@RequestParam("eventType") String eventType,@RequestParam("id") String id) {
		logHandler.getCompressedReqOrResBody(response, requestId, eventType, id);
	}

	/**
	 * POST only; daysSelected defaults to 0 when not supplied, and that value is passed on
	 * unchanged to clearTraceLog.
	 */
	@RequestMapping(value = "ClearTraceLogs", method = RequestMethod.POST)
	public @ResponseBody JsonResponse clearTraceLog(@RequestParam(value = "daysSelected", required = false,
			   defaultValue = "0") int daysSelected){
	    return logHandler.clearTraceLog(daysSelected);

	}

	/**
	 * Takes the same paging, filter and errorOnly parameters as GetTraceLogs, so an export can
	 * match the list being viewed; the handler writes the output to the response itself.
	 */
	@RequestMapping(value="ExportTraceLogs")
	public void exportTraceLogs(HttpServletResponse response,
			  @RequestParam(value = "page", required = false, defaultValue = "1") int page,
			  @RequestParam(value = "rows", required = false, defaultValue = "20") int rows,
			  @RequestParam(value = "filters", required = false) String filters,
			  @RequestParam(value = "errorOnly", required = false, defaultValue = "false") Boolean errorOnly) {

		logHandler.exportTraceLogs(response, page, rows, filters,errorOnly);

	}

}
