/*
 * Serves the event monitoring page and its data under /eventmonitoring. The page handler returns a
 * view name, while the other handlers pass request parameters straight to EventMonitoringService
 * and return its results as response bodies. Optional parameters that are absent arrive as null,
 * and from and to are Long values. downloadCSV instead writes a CSV attachment built by the
 * service directly to the servlet response.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.EventMonitoringBean;
import com.wellato.console.admin.domain.EventMonitoringGraphData;
import com.wellato.console.admin.service.EventMonitoringService;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/eventmonitoring")
public class EventsMonitoringController {

	private static final Logger LOGGER = Logger.getLogger(EventsMonitoringController.class);

	@Autowired
	private EventMonitoringService eventMonitoringService;

	@RequestMapping(value = "/eventMonitoring.html", method = RequestMethod.GET)
	public String getEventView() {
		return "eventMonitoring";
	}
	
    @RequestMapping(value = "/getNodeslist", method = RequestMethod.GET)
    @ResponseBody
    public List<String> getNodeslist() {
        return eventMonitoringService.getNodeslist();
    }

	/**
	 * errorFilter is required here, so Spring rejects a request without it with a 400 before the
	 * service is called. from, to, instanceID and searchFilter may be missing and are then passed
	 * as null.
	 */
	@RequestMapping(value = "/getDataForTimePeriod", method = RequestMethod.GET)
	@ResponseBody
	public List<EventMonitoringBean> getDataForGivenTimePeriod(@RequestParam(value = "from", required = false) Long from,
			@RequestParam(value = "to", required = false) Long to, @RequestParam(value="instanceID",required=false) String instanceID,@RequestParam("errorFilter") String errorFilter,@RequestParam(value="searchFilter",required=false) String searchFilter) {

		return eventMonitoringService.getDataForGivenTimePeriod(from, to, instanceID,errorFilter,searchFilter);
	}

	/**
	 * Takes the same parameters as getDataForTimePeriod, except that errorFilter is optional here
	 * and may reach the service as null.
	 */
	@RequestMapping(value = "/getGraphData", method = RequestMethod.GET)
	@ResponseBody
	public List<EventMonitoringGraphData> getGraphDataForGivenTimePeriod(
			@RequestParam(value = "from", required = false) Long from,
			@RequestParam(value = "to", required = false) Long to, @RequestParam(value="instanceID",required=false) String instanceID,@RequestParam(value="errorFilter",required=false) String errorFilter,@RequestParam(value="searchFilter",required=false) String searchFilter) {

		return eventMonitoringService.getGraphDataForGivenTimePeriod(from, to, instanceID,errorFilter,searchFilter);
	}

	/**
	 * Only eventName is required, and unlike the other data endpoints this one takes no
	 * searchFilter.
	 */
	@RequestMapping(value = "/getGraphDataForEvent", method = RequestMethod.GET)
	@ResponseBody
	public List<EventMonitoringGraphData> getGraphDataForEvent(@RequestParam(value = "eventName", required = true) String eventName,
		   @RequestParam(value="eventType",required=false) String eventType,@RequestParam(value="eventSource",required=false) String eventSource,@RequestParam(value="appName",required=false) String appName,
                                    @RequestParam (value = "from", required = false) Long from, @RequestParam(value = "to", required = false) Long to,@RequestParam(value="instanceID",required=false) String instanceID,@RequestParam(value="errorFilter",required=false)String errorFilter) {

                return eventMonitoringService.getGraphDataForEvent(eventName,eventType,eventSource,appName,from, to, instanceID,errorFilter);
        }

	@RequestMapping(value = "/downloadCSV", method = RequestMethod.GET)
	public void downloadCSV(HttpServletResponse response, @RequestParam(value = "from", required = false) Long from,
			@RequestParam(value = "to", required = false) Long to) {

		try {
			// The service returns the file name as the pair's key and the CSV text as its value.
			ImmutablePair<String, String> fileNameAndDataPair = eventMonitoringService.downloadCSV(from, to);
			// Headers are set before the body is written, because they can no longer change once
			// the response has been committed.
			response.setHeader("Content-Disposition", "attachment; filename=" + fileNameAndDataPair.getKey());
			response.setContentType("text/csv");
			response.getWriter().write(fileNameAndDataPair.getValue());
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "Error occurred while exporting event monitoring CSV file.", e);
		}
	}

}
