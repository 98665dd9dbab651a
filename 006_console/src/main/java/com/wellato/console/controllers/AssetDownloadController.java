/*
 * Serves one download endpoint by passing the path values, along with the raw request and
 * response, to PublishValidationService. Validation failures are logged and turned into the HTTP
 * status that the exception carries. Database and I/O failures are rethrown as DownloadException,
 * so handling outside this controller decides that reply.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.exception.DownloadException;
import com.wellato.console.admin.exception.PublishValidationException;
import com.wellato.console.admin.service.PublishValidationService;
import com.wellato.mobilefabric.fendenor.Logger;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class AssetDownloadController {

	private static final Logger LOGGER = Logger.getLogger(AssetDownloadController.class);

	@Autowired
	private PublishValidationService publishValidationService;

	// Downloads an individual asset of a service version in an environment.

	@RequestMapping(value = "/v1/environments/{envid}/services/{serviceid}/{serviceversion}/{type}/{assettype}",
			method = { RequestMethod.GET, RequestMethod.POST })
	public void downloadClientAsets(HttpServletResponse response, HttpServletRequest request, @PathVariable("envid") String envid,
			@PathVariable("serviceid") String serviceid, @PathVariable("serviceversion") String serviceversion, @PathVariable("type") String type,
			@PathVariable("assettype") String assettype) throws Exception {
		try {
			// The service gets the response itself because this method returns nothing and writes
			// no body of its own.
			publishValidationService.downloadAssets(request , response, envid, serviceid, serviceversion, type,
					assettype);
		} catch (PublishValidationException e) {
			LOGGER.E().errorLog(Logger.T, "Asset not found to download", e);
			// No body is written here, so the client sees only the status code taken from the
			// exception.
			response.setStatus(e.getHttpStatusCode());
		} catch (SQLException | IOException e) {
			// Both checked failure kinds collapse into one DownloadException built with no
			// arguments.
			throw new DownloadException();
		}
	}
}
