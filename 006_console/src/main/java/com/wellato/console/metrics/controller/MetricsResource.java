package com.wellato.console.metrics.controller;

import com.wellato.console.utilities.JsonResponse;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class MetricsResource {
	@Autowired
	private MetricsResourceHandler metricsResourceHandler;

	/**
	 * REST call to generate and return report for given report type, sort
	 * column and sort order. Example of a filter string: [{ "field" :
	 * "auditmetrics.service_id", "data" : "3024424752299711947", "op": "=" }]
	 * where: field name will be exactly the same as the column name on which
	 * value can be one of ["ALL", "BlackBerry", "iPad", "iPod", "iPhone",
	 * "Android", "WebOS", "Symbian", "SymbOS", "J2ME", "Windows"], op - current
	 * supported operator "=".
	 * 
	 * @param reportType
	 *            type of the report
	 * @param sortCol
	 *            sort column
	 * @param sortDir
	 *            sort direction. Can be one of [ASC, DESC]
	 * @param filters
	 *            filters on different dimensions. Can be null
	 * @param aggType
	 *            aggregate type. Can be one of CYEAR, WEEK, HOUR etc.
	 * @return returns the report in JSON format
	 */
	@RequestMapping(value = "/report/{reportType}", method = RequestMethod.GET)
	@ResponseBody
	public String getReport(@PathVariable("reportType") String reportType,
			@RequestParam(value = "sortCol", required = false) String sortCol,
			@RequestParam(value = "orderBy", required = false) String sortDir,
			@RequestParam(value = "filters", required = false) String filters,
			@RequestParam(value = "aggType", required = false) String aggType) {
		return metricsResourceHandler.getReport(reportType, sortCol, sortDir, filters, aggType);
	}

	/**
	 * Basic Reports.
	 * 
	 * @return returns the view of Basic Reports page.
	 */
	@RequestMapping(value = "/reports/basicreports.html", method = { RequestMethod.GET, RequestMethod.POST })
	public ModelAndView loadBasicReports(HttpServletResponse response) {
		if (metricsResourceHandler.isCloudMode()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return metricsResourceHandler.loadBasicReports();
	}

	/**
	 * Get List Of services Id And Names By AppId.
	 *
	 * @param appID
	 *            Application ID.
	 * @return returns the List of Service Ids and Names
	 */
	@RequestMapping(value = "/report/getAllServices/{appID}", method = RequestMethod.GET)
	@ResponseBody
	public JsonResponse getAllServiceForAppId(@PathVariable("appID") String appID, HttpServletResponse response) {
		if (metricsResourceHandler.isCloudMode()) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return null;
		}
		return metricsResourceHandler.getAllServiceForAppId(appID);
	}

}
