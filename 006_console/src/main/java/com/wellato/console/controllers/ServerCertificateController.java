/*
 * Exposes the SSL server certificate endpoints under /servercertificate: a page view, a multipart
 * upload, a list, a lookup by id and a delete. Reads go straight to ServerCertificateService. Save
 * and delete go through ServerCertificateHandler, which also gets the servlet request so it can
 * resolve the tenant and send a node notification.
 */
package com.wellato.console.controllers;

import com.wellato.console.admin.domain.ServerCertificate;
import com.wellato.console.admin.service.ServerCertificateService;
import com.wellato.console.utilities.JsonResponse;
import com.wellato.mobilefabric.fendenor.Logger;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class ServerCertificateController {
	private static final Logger LOGGER = Logger.getLogger(ServerCertificateController.class);
	@Autowired
	private ServerCertificateHandler serverCertificateHandler;
	@Autowired
	private ServerCertificateService serverCertificateService;

	/**
	 * Returns only the logical view name "sslcertificates", which the view resolver maps to a
	 * page.
	 */
	@RequestMapping(value = "/servercertificate/sslcertificates.html", method = RequestMethod.GET)
	public String showServerCertificates() {
		return "sslcertificates";
	}

	/**
	 * The metadata is a JSON string that the handler binds to ServerCertificate. The public
	 * certificate part is required, and the private key is optional and arrives as null when
	 * absent. Errors raised inside the handler come back as a FAIL status in the JsonResponse, not
	 * as HTTP errors.
	 */
	@RequestMapping(value = "/servercertificate/save", method = RequestMethod.POST, consumes = "multipart/form-data")
	@ResponseBody
	public JsonResponse saveServerCertificates(HttpServletRequest request,
			@RequestParam(name = "serverCertificateMetaData", required = true) String serverCertificateMetaData,
			@RequestParam(name = "publicCert", required = true) MultipartFile publicCert,
			@RequestParam(name = "privateKey", required = false) MultipartFile privateKey) {
		LOGGER.D().debugLog(Logger.T, "Saving certificate  details");
		return serverCertificateHandler.saveServerCertificate(request, serverCertificateMetaData, publicCert,
				privateKey);
	}

	/**
	 * Returns the service's full list as it stands; this method does no filtering of its own.
	 */
	@RequestMapping(value = "/servercertificate/all", method = RequestMethod.GET)
	@ResponseBody
	public List<ServerCertificate> getServerCertificates() {
		return serverCertificateService.getAllServerCerts();
	}

	/**
	 * The certId segment must parse as a long, or Spring rejects the request before this method
	 * runs.
	 */
	@RequestMapping(value = "/servercertificate/{certId}", method = RequestMethod.GET)
	@ResponseBody
	public ServerCertificate getServerCertificate(@PathVariable("certId") long certId) {
		LOGGER.D().debugLog(Logger.T, "Fetching cert details by id :{}", certId);
		return serverCertificateService.getServerCertficate(certId);
	}

	/**
	 * Deletion is a POST to a /delete suffix. The handler reads the certificate before removing it
	 * so the notification can still describe it.
	 */
	@RequestMapping(value = "/servercertificate/{certId}/delete", method = RequestMethod.POST)
	@ResponseBody
	public JsonResponse deleteServerCertById(HttpServletRequest request, @PathVariable("certId") long certId) {
		LOGGER.D().debugLog(Logger.T, "Deleting cert details by id : {}", certId);
		return serverCertificateHandler.deleteServerCert(request, certId);
	}
}
