/*
 * Spring MVC controller under /realtimemetrics that serves the metrics page, reads and switches
 * the monitoring flags through the configuration service, and forwards time-range queries to the
 * metrics service, whose lists Spring returns as JSON. The CSV download uses the same service
 * query as the table view, but with errors included and no instance or search filter. It then
 * writes a pipe-separated file to the servlet response. The controller keeps no state of its own
 * besides the two injected services.
 */
package com.wellato.console.admin.controllers;

import com.wellato.console.admin.domain.GraphData;
import com.wellato.console.admin.domain.RealTimeMetrics;
import com.wellato.console.admin.service.MobFabConfigurationService;
import com.wellato.console.admin.service.RealTimeMetricsService;
import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.monitoring.MonitoringProperties;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/realtimemetrics")
public class RealTimeMetricsController {

    private static final Logger LOGGER = Logger.getLogger(RealTimeMetricsController.class);
    /**
     * Used only for the download file name, so it avoids colons and spaces;
     * SimpleDateFormat.format accepts the Long epoch millis directly and renders them in the
     * server's default time zone.
     */
    private static final String DATE_FORMATTER_PATTERN = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Column labels for the CSV, joined with the same pipe used as the declared separator; the
     * data rows come from RealTimeMetrics.toString, so adding or reordering a name here shifts the
     * labels against those rows.
     */
    private static final String HEADER = String.join("|",
            Arrays.asList("Service name", "Operation name", "Service Version", "Verb/Method", "Type",
                    "Parent Service Name", "Total Request Count", "Error Count", "Error Percentage", "TotalDurMin",
                    "TotalDurMax", "TotalDurAvg", "TotalDurP90", "TotalDurP95", "PreProcessorMin",
                    "PreProcessorMax", "PreProcessorAvg", "PreProcessorP90", "PreProcessorP95", "PostProcessorMin",
                    "PostProcessorMax", "PostProcessorAvg", "PostProcessorP90", "PostProcessorP95", "InternalDurMin",
                    "InternalDurMax", "InternalDurAvg", "InternalDurP90", "InternalDurP95", "ExternalDurMin",
                    "ExternalDurMax", "ExternalDurAvg", "ExternalDurP90", "ExternalDurP95", "TransformationMin",
                    "TransformationMax", "TransformationAvg", "TransformationP90", "TransformationP95",
                    "RequestMapDurMin", "RequestMapDurMax", "RequestMapDurAvg", "RequestMapDurP90",
                    "RequestMapDurP95", "ResponseMapDurMin", "ResponseMapDurMax", "ResponseMapDurAvg",
                    "ResponseMapDurP90", "ResponseMapDurP95", "URLProviderProcessingDurMin",
                    "URLProviderProcessingDurMax", "URLProviderProcessingDurAvg", "URLProviderProcessingDurP90",
                    "URLProviderProcessingDurP95"));

    @Autowired
    private MobFabConfigurationService mobFabConfigurationService;

    @Autowired
    private RealTimeMetricsService realTimeMetricsService;

    @RequestMapping(value = "/realTimeMetrics.html", method = RequestMethod.GET)
    public String getRealTimeMetricsView() {
        // No @ResponseBody, so this string is a logical view name resolved by the configured view
        // resolver rather than a response body.
        return "realTimeMetrics";
    }

    @RequestMapping(value = "/servicemonitoringstatus", method = RequestMethod.GET)
    public @ResponseBody Map<String, Boolean> getServiceMonitoringStatus() {
        // Boolean.valueOf yields true only for the text "true" in any letter case; any other
        // stored value, including null, reports false, so only the performance measurement
        // property decides the reported status.
        return Collections.singletonMap("status", Boolean.valueOf(mobFabConfigurationService
                .getConfigurationByPropName(MonitoringProperties.ENABLE_PERF_MEASUREMENT.getName()).getProp_value()));
    }

    @RequestMapping(value = "/servicemonitoringstatus", method = RequestMethod.POST)
    public @ResponseBody void serviceMonitoringStatus(@RequestBody Map<String, Boolean> map) {
        // A body without an "enabled" key, or with null, leaves both settings untouched.
        Boolean enabled = map.get("enabled");
        if (enabled != null) {
            // Both properties always receive the same value, so the GET status, which reads only
            // the first one, also stands for environment monitoring.
            mobFabConfigurationService.createOrUpdate(MonitoringProperties.ENABLE_PERF_MEASUREMENT.getName(),
                    String.valueOf(enabled));
            mobFabConfigurationService.createOrUpdate(MonitoringProperties.ENABLE_ENVIRONMENT_MONITORING.getName(),
                    String.valueOf(enabled));
        }
    }

    @RequestMapping(value = "/getDataForTimePeriod", method = RequestMethod.GET)
    public @ResponseBody List<RealTimeMetrics> getDataForGivenTimePeriod(
            @RequestParam(value = "from", required = false) Long from,
            @RequestParam(value = "to", required = false) Long to,
            @RequestParam(value = "instanceID", required = false) String instanceID,
            @RequestParam(value = "errorFilter", required = true) String errorFilter,
            @RequestParam(value = "searchFilter", required = false) String searchFilter) {
        // errorFilter is required here, so a request without it is rejected by Spring before this
        // line runs; the other filters may arrive as null and are passed through unchanged.
        return realTimeMetricsService.getDataBetween(from, to, instanceID, errorFilter, searchFilter);
    }

    @RequestMapping(value = "/downloadCSV", method = RequestMethod.GET)
    public void downloadCSV(HttpServletResponse response, @RequestParam(value = "from", required = false) Long from,
            @RequestParam(value = "to", required = false) Long to) {
        // Empty instance and search filters plus INCLUDE_ERRORS ask the service for every row in
        // the range, so the export is not limited by what the page currently shows.
        List<RealTimeMetrics> realTimeMetrics = realTimeMetricsService.getDataBetween(from, to, "",
                ErrorFilter.INCLUDE_ERRORS.name(), "");
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMATTER_PATTERN);
        // With neither bound given the file is named "start-to-end.csv"; with both given it
        // becomes two formatted timestamps joined by "-to-".
        response.setHeader("Content-Disposition", "attachment; filename="
                + (from != null ? dateFormat.format(from) : "start") + "-to-"
                + (to != null ? dateFormat.format(to) : "end") + ".csv");
        response.setContentType("text/csv");
        // The header goes first so it ends up directly under the separator line, followed by one
        // row per metric in service order.
        List<String> result = new ArrayList<>();
        result.add(HEADER);
        for (RealTimeMetrics metrics : realTimeMetrics) {
            result.add(metrics.toString());
        }
        try {
            // Produces "sep=|", a newline, the header, then the rows; the leading line tells
            // spreadsheet programs such as Excel to split on the pipe. With no metrics the body is
            // just those first two lines.
            String responseBody = String.join("\n", "sep=|", String.join("\n", result));
            response.getWriter().write(responseBody);
        } catch (IOException e) {
            // Only logged; no error status is set, and the client may receive a partly written
            // file.
            LOGGER.E().errorLog(Logger.T, "Exception occurred while writing CSV data to response.", e);
        }
    }

    @RequestMapping(value = "/getGraphData", method = RequestMethod.GET)
    public @ResponseBody List<GraphData> getGraphData(@RequestParam(value = "from", required = false) Long from,
            @RequestParam(value = "to", required = false) Long to,
            @RequestParam(value = "instanceID", required = false) String instanceID,
            @RequestParam(value = "errorFilter", required = false) String errorFilter,
            @RequestParam(value = "searchFilter", required = false) String searchFilter) {
        // Unlike the table query, errorFilter is optional here, so the service may receive null
        // for it.
        return realTimeMetricsService.getGraphData(from, to, instanceID, errorFilter, searchFilter);
    }

    @RequestMapping(value = "/getGraphDataForService", method = RequestMethod.GET)
    public @ResponseBody List<GraphData> getGraphDataForService(
            @RequestParam(value = "serviceName", required = false) String serviceName,
            @RequestParam(value = "operationName", required = false) String operationName,
            @RequestParam(value = "serviceVersion", required = false) String serviceVersion,
            @RequestParam(value = "serviceCategory", required = false) String serviceCategory,
            @RequestParam(value = "parentServiceName", required = false) String parentServiceName,
            @RequestParam(value = "verb", required = false) String verb,
            @RequestParam(value = "from", required = false) Long from,
            @RequestParam(value = "to", required = false) Long to,
            @RequestParam(value = "instanceID", required = false) String instanceID,
            @RequestParam(value = "errorFilter", required = false) String errorFilter) {
        // All ten filters are optional and handed on unchanged, so any of them may be null.
        return realTimeMetricsService.getGraphDataForService(serviceName, operationName, serviceVersion,
                serviceCategory, parentServiceName, verb, from, to, instanceID, errorFilter);
    }

    @RequestMapping(value = "/getNodeslist", method = RequestMethod.GET)
    public @ResponseBody List<String> getNodeslist() {
        return realTimeMetricsService.getNodeslist();
    }
}
